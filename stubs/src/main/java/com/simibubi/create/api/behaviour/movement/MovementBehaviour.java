// Stand-in for Create 6 com.simibubi.create.api.behaviour.movement.MovementBehaviour: what a block does while it moves with a contraption.
package com.simibubi.create.api.behaviour.movement;

import com.simibubi.create.api.registry.SimpleRegistry;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.simibubi.create.content.contraptions.render.ContraptionMatrices;
import com.simibubi.create.foundation.virtualWorld.VirtualRenderWorld;

import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_4597;

public interface MovementBehaviour {
    SimpleRegistry<class_2248, MovementBehaviour> REGISTRY = new SimpleRegistry<>();

    default boolean isActive(MovementContext context) {
        return !context.disabled;
    }

    default void tick(MovementContext context) {
    }

    default void visitNewPosition(MovementContext context, class_2338 pos) {
    }

    default void stopMoving(MovementContext context) {
    }

    /** Where, relative to the block centre, this block acts. */
    default class_243 getActiveAreaOffset(MovementContext context) {
        return class_243.field_1353;
    }

    /** Drops an item where the moving block is, carried along with the contraption's motion. */
    default void dropItem(MovementContext context, class_1799 stack) {
        class_243 at = context.position;
        class_1542 item = new class_1542(context.world, at.field_1352, at.field_1351, at.field_1350, stack);
        item.method_18799(context.motion);
        context.world.method_8649(item);
    }

    default boolean disableBlockEntityRendering() {
        return false;
    }

    default void renderInContraption(MovementContext context, VirtualRenderWorld renderWorld, ContraptionMatrices matrices,
            class_4597 buffer) {
    }
}
