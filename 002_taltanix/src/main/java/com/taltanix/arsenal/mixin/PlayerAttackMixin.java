/*
 * Injects at the start of class_1657's method_7324 and, for class_3222 instances only, cancels
 * that call whenever Parry.tryRiposte accepts the player.
 */
package com.taltanix.arsenal.mixin;

import com.taltanix.arsenal.Parry;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Intercepts a server-side attack and performs riposte if eligible. */
@Mixin(class_1657.class)
public abstract class PlayerAttackMixin {
    @Inject(method = "method_7324", at = @At("HEAD"), cancellable = true)
    private void taltanixArsenal$riposte(class_1297 target, CallbackInfo ci) {
        // The pattern match comes first, so tryRiposte never runs for other class_1657 types; a
        // true result stops the whole original method.
        if ((Object) this instanceof class_3222 sp && Parry.tryRiposte(sp)) ci.cancel();
    }
}
