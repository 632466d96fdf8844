package com.taltanix.trimfix.mixin;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.class_1011;
import net.minecraft.class_7958;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_7958.class)
public abstract class LazyLoadedImageMixin {
    @Shadow @Final private AtomicReference<class_1011> field_41418;
    @Shadow @Final private AtomicInteger field_41419;

    /*
      Replaces release() with a version that holds this object's lock
      while decrementing the reference count and closing the image, so
      only the releaser that takes the count to zero closes it, once.
    */
    @Inject(method = "release", at = @At("HEAD"), cancellable = true)
    private void taltanix_trimfix$releaseLocked(CallbackInfo ci) {
        // Cancelling first keeps the original release body from running, so only this locked path
        // touches the count and the image.
        ci.cancel();
        synchronized (this) {
            if (this.field_41419.decrementAndGet() > 0) {
                return;
            }
            // getAndSet(null) means a later release that also reaches zero or below finds null and
            // never closes twice.
            class_1011 closing = this.field_41418.getAndSet(null);
            if (closing != null) {
                closing.close();
            }
        }
    }
}
