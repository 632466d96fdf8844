// Stand-in for Create 6 com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer: the static helpers that turn a kinetic block's model by its speed.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

public final class KineticBlockEntityRenderer {
    private KineticBlockEntityRenderer() {}

    /** Draws the given state turned about the block entity's rotation axis. */
    public static void renderRotatingKineticBlock(KineticBlockEntity be, class_2680 renderedState, class_4587 ms,
            class_4588 buffer, int light) {
        standardKineticRotationTransform(CachedBuffers.block(renderedState), be, light).renderInto(ms, buffer);
    }

    /** Lights the buffer and turns it about the block's rotation axis by the current angle. */
    public static SuperByteBuffer standardKineticRotationTransform(SuperByteBuffer buffer, KineticBlockEntity be, int light) {
        class_2350.class_2351 axis = getRotationAxisOf(be);
        float angle = getAngleForBe(be, be.method_11016(), axis);
        return buffer.light(light).rotateCentered(angle, positive(axis));
    }

    /**
     * The angle in radians at the current render time: speed RPM turns 6 * speed degrees per second
     * (0.3 * speed per tick). Neighbouring blocks along other axes are offset half a tooth (22.5 degrees)
     * so their models mesh.
     */
    public static float getAngleForBe(KineticBlockEntity be, class_2338 pos, class_2350.class_2351 axis) {
        float time = AnimationTickHolder.getRenderTime();
        int parity = Math.floorMod((axis == class_2350.class_2351.field_11048 ? 0 : pos.method_10263())
                + (axis == class_2350.class_2351.field_11052 ? 0 : pos.method_10264())
                + (axis == class_2350.class_2351.field_11051 ? 0 : pos.method_10260()), 2);
        float offset = parity == 0 ? 22.5f : 0;
        float degrees = (time * be.getSpeed() * 0.3f + offset) % 360;
        return (float) Math.toRadians(degrees);
    }

    public static class_2350.class_2351 getRotationAxisOf(KineticBlockEntity be) {
        class_2680 state = be.method_11010();
        return state.method_26204() instanceof IRotate rotate ? rotate.getRotationAxis(state) : class_2350.class_2351.field_11052;
    }

    /** A shaft block state along the given axis. */
    public static class_2680 shaft(class_2350.class_2351 axis) {
        return AllBlocks.SHAFT.method_9564().method_11657(ShaftBlock.AXIS, axis);
    }

    private static class_2350 positive(class_2350.class_2351 axis) {
        return axis == class_2350.class_2351.field_11048 ? class_2350.field_11034
                : axis == class_2350.class_2351.field_11052 ? class_2350.field_11036 : class_2350.field_11035;
    }
}
