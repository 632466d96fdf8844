package com.taltanix.striders.client;

import com.taltanix.striders.Striders;

import java.util.List;

import net.fabricmc.fabric.api.client.model.BakedModelManagerHelper;
import net.minecraft.class_1087;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_7833;

/** Draws the spiked foot's moving spikes: a static part and a pad, plus four copies of a
 *  three-bone spike chain whose last piece drops out as the cycle runs. */
public final class SpikeModel {

    public static final class_2960 STATIC = Striders.id("block/spiked_foot_static");
    public static final class_2960 PAD = Striders.id("block/spiked_foot_pad");
    public static final class_2960[] SPIKE = {
            Striders.id("block/spiked_foot_spike0"),
            Striders.id("block/spiked_foot_spike1"),
            Striders.id("block/spiked_foot_spike2"),
            Striders.id("block/spiked_foot_spike3")};
    /** Every model id the spike set draws. */
    public static final List<class_2960> PARTS = List.of(STATIC, PAD,
            SPIKE[0], SPIKE[1], SPIKE[2], SPIKE[3]);

    // Bone pivots, in model pixels.
    private static final float[] P0 = {8, 3, 11};
    private static final float[] P1 = {8, 11, 13};
    private static final float[] P2 = {8, 11, 13};

    private SpikeModel() {}

    /** One spike set. {@code t} is the cycle phase, 0..1. */
    public static void draw(class_4587 ps, class_4597 buffers, int light, float t) {
        part(ps, buffers, light, STATIC);
        part(ps, buffers, light, PAD);

        // The windows are: a0 0–0.208, a1 0.208–0.375, a2 0–0.375, and the drop 0.375–0.5. Past
        // 0.5 all hold their end values.
        float a0 = key(t, 0.0F, 0.20833F, 0.0F, 22.5F),
              a1 = key(t, 0.20833F, 0.375F, 0.0F, -10.0F),
              a2 = key(t, 0.0F, 0.375F, 0.0F, -12.5F),
              drop = key(t, 0.375F, 0.5F, 0.0F, -7.0F);

        // Four copies, turned about the block centre.
        for (int side = 0; side < 4; side++) {
            // Each copy is pushed and popped so one side's rotations don't carry into the next.
            ps.method_22903();
            ps.method_22904(0.5D, 0, 0.5D);
            ps.method_22907(class_7833.field_40716.rotationDegrees(90 * side));
            ps.method_22904(-0.5D, 0, -0.5D);

            // The bones chain because each rotation stays on the stack, so spike 1 also turns by
            // a0, and spike 2 by a0 and a1.
            bone(ps, P0, a0);
            part(ps, buffers, light, SPIKE[0]);
            bone(ps, P1, a1);
            part(ps, buffers, light, SPIKE[1]);
            bone(ps, P2, a2);
            part(ps, buffers, light, SPIKE[2]);
            // The drop is in model pixels, so at -7 the last piece moves down 0.4375 of a block.
            ps.method_46416(0, drop * 0.0625F, 0);
            part(ps, buffers, light, SPIKE[3]);

            ps.method_22909();
        }
    }

    private static void part(class_4587 ps, class_4597 buffers, int light, class_2960 id) {
        class_1087 model = BakedModelManagerHelper.getModel(
                class_310.method_1551().method_1554(), id);
        if (model == null) return;   // skip parts whose model is missing
        class_310.method_1551().method_1541().method_3350().method_3367(
                ps.method_23760(), buffers.getBuffer(class_1921.method_23581()), null,
                model, 1, 1, 1, light, class_4608.field_21444);
    }

    /** Rotates about a bone's pivot (model px). */
    private static void bone(class_4587 ps, float[] pivot, float degrees) {
        // There are 16 pixels per block, so pivot y 11 becomes 0.6875.
        ps.method_46416(pivot[0] * 0.0625F, pivot[1] * 0.0625F, pivot[2] * 0.0625F);
        ps.method_22907(class_7833.field_40714.rotationDegrees(degrees));
        ps.method_46416(-pivot[0] * 0.0625F, -pivot[1] * 0.0625F, -pivot[2] * 0.0625F);
    }

    /** A smoothstep between two timed values, held outside its window. */
    private static float key(float t, float t0, float t1, float from, float to) {
        if (t <= t0) return from;
        if (t >= t1) return to;
        // t0 equal to t1 never reaches here, since one of the two checks above always returns.
        float f = (t - t0) / (t1 - t0);
        // This is smoothstep: f 0.25 gives 0.156 and f 0.5 gives 0.5, with zero slope at both
        // ends.
        return from + (to - from) * f * f * (3 - 2 * f);
    }
}
