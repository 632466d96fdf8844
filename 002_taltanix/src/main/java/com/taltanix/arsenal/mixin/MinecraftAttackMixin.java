/*
 * Cancels class_310's method_1536 at its start whenever ArsenalClient.swingRiposte() returns true,
 * making the call return false instead of running its own body.
 */
package com.taltanix.arsenal.mixin;

import com.taltanix.arsenal.client.ArsenalClient;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Client-side attack input hook for riposte swings. */
@Mixin(value = class_310.class, priority = 900)
public abstract class MinecraftAttackMixin {
    @Inject(method = "method_1536", at = @At("HEAD"), cancellable = true)
    private void taltanixArsenal$riposte(CallbackInfoReturnable<Boolean> cir) {
        // In a cancellable injection, setReturnValue also cancels, so none of the original method
        // runs; when swingRiposte() is false, it runs unchanged.
        if (ArsenalClient.swingRiposte()) cir.setReturnValue(false);
    }
}
