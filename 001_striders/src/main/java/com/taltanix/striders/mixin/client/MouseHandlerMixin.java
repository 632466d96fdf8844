/*
 * Routes the mouse wheel and mouse movement to the mod's controls before the normal handling runs.
 * Scroll is offered first to PilotInput and then to PositionerInput. Movement is offered first to
 * PilotInput and then to PhysicsAssemblerClient. Scroll that either one consumes is cancelled, and
 * consumed movement is zeroed.
 */
package com.taltanix.striders.mixin.client;

import com.taltanix.striders.client.PhysicsAssemblerClient;
import com.taltanix.striders.client.PilotInput;
import com.taltanix.striders.client.PositionerInput;

import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Mouse wheel and mouse movement taken over by piloting and positioning controls. */
@Mixin(class_312.class)
public abstract class MouseHandlerMixin {

    /**
     * These shadowed values are the movement passed to onMouseMove; turnPlayer reads them after
     * this hook.
     */
    @Shadow private double field_1789;
    @Shadow private double field_1787;

    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
    private void taltanix_striders$gearScroll(long window, double xOffset, double yOffset,
                                             CallbackInfo ci) {
        // The || short-circuits, so PositionerInput only sees the scroll when PilotInput returns
        // false.
        if (PilotInput.onScroll(yOffset) || PositionerInput.onScroll(yOffset)) ci.cancel();
    }

    @Inject(method = "turnPlayer", at = @At("HEAD"))
    private void taltanix_striders$lean(CallbackInfo ci) {
        // This hook is not cancellable, so turnPlayer still runs, but with zeroed values.
        // PhysicsAssemblerClient is asked only when PilotInput returns false.
        if (PilotInput.onMouseMove(field_1789, field_1787)
                || PhysicsAssemblerClient.onMouseMove(field_1789, field_1787)) {
            // Consumed movement must not also turn the camera
            field_1789 = 0;
            field_1787 = 0;
        }
    }
}
