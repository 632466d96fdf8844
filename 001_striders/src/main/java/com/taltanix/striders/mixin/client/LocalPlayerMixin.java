package com.taltanix.striders.mixin.client;

import com.taltanix.striders.client.PilotInput;

import net.minecraft.class_744;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** While piloting, the movement keys steer the walker and do not walk the player. */
@Mixin(class_746.class)
public abstract class LocalPlayerMixin {

    @Shadow public class_744 field_3913;

    /**
     * Right after the keys are read into the movement input, before the player moves with it.
     */
    @Inject(method = "aiStep", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_744;tick(ZF)V",
            shift = At.Shift.AFTER))
    private void taltanix_striders$freeze(CallbackInfo ci) {
        PilotInput.freeze(field_3913);
    }
}
