/*
 * Hooks the return of the item's place method: once placement has finished, a result that passes
 * method_23665 on a level whose field_9236 flag is clear hands that level and the context's
 * position to JointPlacement.turnJointsTowards.
 */
package com.taltanix.striders.mixin;

import com.taltanix.striders.liw.JointPlacement;

import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_1750;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * After a block is placed on the server, turn adjacent joints
 * towards the placed block.
 */
@Mixin(class_1747.class)
public class BlockItemMixin {

    @Inject(method = "place", at = @At("RETURN"))
    private void taltanix_striders$turnJoints(class_1750 context, CallbackInfoReturnable<class_1269> cir) {
        // Running at RETURN means the outcome is already known, so a failed placement, or one
        // where field_9236 is set, leaves the joints alone.
        if (cir.getReturnValue().method_23665() && !context.method_8045().field_9236) {
            JointPlacement.turnJointsTowards(context.method_8045(), context.method_8037());
        }
    }
}
