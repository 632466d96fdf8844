/*
 * Draws TabBanners on the creative screen after its own render, only while the shadowed static tab
 * field holds Striders.TAB, passing the screen origin from ContainerScreenAccessor and the mouse
 * position.
 */
package com.taltanix.striders.mixin.client;

import com.taltanix.striders.Striders;
import com.taltanix.striders.client.TabBanners;

import net.minecraft.class_1761;
import net.minecraft.class_332;
import net.minecraft.class_481;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Section banners over the inventory while the mod's tab is open. */
@Mixin(class_481.class)
public abstract class CreativeScreenMixin {

    @Shadow private static class_1761 field_2896;

    /**
     * Injecting at TAIL draws the banners on top of everything the screen has already drawn this
     * frame.
     */
    @Inject(method = "render", at = @At("TAIL"))
    private void taltanix_striders$banners(class_332 graphics, int mouseX, int mouseY,
                                          float partialTick, CallbackInfo ci) {
        if (field_2896 == Striders.TAB) {
            // The cast relies on this screen also being a class_465, the class that
            // ContainerScreenAccessor is mixed into.
            ContainerScreenAccessor screen = (ContainerScreenAccessor) this;
            TabBanners.render(graphics, screen.taltanix_striders$left(),
                    screen.taltanix_striders$top(), mouseX, mouseY);
        }
    }
}
