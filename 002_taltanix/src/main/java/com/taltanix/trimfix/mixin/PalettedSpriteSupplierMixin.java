package com.taltanix.trimfix.mixin;

import java.io.IOException;
import java.util.function.IntUnaryOperator;

import net.minecraft.class_1011;
import net.minecraft.class_7958;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "net.minecraft.client.renderer.texture.atlas.sources.PalettedPermutations$PalettedSpriteSupplier")
public abstract class PalettedSpriteSupplierMixin {
    @Shadow @Final private class_7958 comp_1216;

    /*
      Replaces the mappedCopy call: the palette image is fetched again and
      copied while holding the lazy image's lock, so the copy cannot overlap
      the locked release() that closes that image.
    */
    @Redirect(
            method = "get",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/platform/NativeImage;mappedCopy(Ljava/util/function/IntUnaryOperator;)Lcom/mojang/blaze3d/platform/NativeImage;"
            )
    )
    private class_1011 taltanix_trimfix$copyLocked(class_1011 fetched, IntUnaryOperator palette) throws IOException {
        // Locking this object matches the synchronized (this) in the merged release(), so the
        // fetch and copy here cannot interleave with the decrement and close.
        synchronized (this.comp_1216) {
            // The fetched argument is ignored because it was obtained before this lock was taken.
            return this.comp_1216.method_47697().method_48462(palette);
        }
    }
}
