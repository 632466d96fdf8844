package com.taltanix.striders.mixin;

import com.taltanix.striders.DismountGuard;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * When DismountGuard picks a spot for an entity leaving its vehicle,
 * move the entity there instead of the default dismount.
 */
@Mixin(class_1309.class)
public abstract class LivingEntityDismountMixin {

    /**
     * Runs at HEAD and can cancel. When spot gives a position, the entity is moved there and the
     * default dismount never runs.
     */
    @Inject(method = "dismountVehicle", at = @At("HEAD"), cancellable = true)
    private void taltanix_striders$offTheStructure(class_1297 vehicle, CallbackInfo ci) {
        class_1309 self = (class_1309) (Object) this;
        class_243 drop = DismountGuard.spot(self, vehicle);
        // A null spot means the default dismount runs unchanged.
        if (drop == null) return;

        self.method_33567(drop.field_1352, drop.field_1351, drop.field_1350);
        ci.cancel();
    }
}
