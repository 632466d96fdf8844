package com.taltanix.striders.client;

import com.taltanix.striders.Striders;
import com.taltanix.striders.liw.RopeConnectorBlock;
import com.taltanix.striders.liw.RopeConnectorBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_827;

import org.joml.Vector3d;

/** Draws a {@link RopeConnectorBlockEntity}'s ropes sagging between the two knots.
 *
 *  Only the owning side draws each rope, so the pair is not doubled. Exempt from render culling
 *  because the rope can stretch far from its block. */
public class RopeRenderer implements class_827<RopeConnectorBlockEntity> {

    private static final class_2960 TEXTURE = Striders.id("textures/entity/rope.png");
    private static final int SEGMENTS = 20;

    public RopeRenderer(class_5614.class_5615 context) {}

    @Override
    public void method_3569(RopeConnectorBlockEntity be, float partial, class_4587 poses,
                            class_4597 buffers, int light, int overlay) {
        class_1937 level = be.method_10997();
        if (level == null || be.ropes.isEmpty()) return;
        class_4588 out = buffers.getBuffer(class_1921.method_23578(TEXTURE));
        // The near knot is the same for every rope of this block, so it is resolved once.
        Vector3d a = Tubes.toWorld(level, RopeConnectorBlock.knot(be.method_11016(), be.method_11010()));
        for (RopeConnectorBlockEntity.Rope rope : be.ropes) {
            // Each rope is stored at both ends, and only the owner end draws it.
            if (!rope.owner) continue;
            class_2680 other = level.method_8320(rope.other);
            Vector3d b = Tubes.toWorld(level, RopeConnectorBlock.knot(rope.other, other));
            // For a shallow parabola the arc length is about d + 8s²/(3d), and solving for s gives
            // the sag below. E.g. d 4 and length 5 give sqrt(12/8) ≈ 1.22, capped at half the rope
            // length. d is floored at 0.1 so coincident knots still hang.
            double d = a.distance(b);
            // Sag grows with how much spare rope there is; a taut rope is a straight line.
            double sag = d < rope.length
                    ? Math.min(rope.length / 2, Math.sqrt(3 * Math.max(d, 0.1) * (rope.length - d) / 8))
                    : 0;
            List<Vector3d> pts = new ArrayList<>(SEGMENTS + 1);
            for (int i = 0; i <= SEGMENTS; i++) {
                double t = i / (double) SEGMENTS;
                // 4·sag·t(1−t) is zero at both knots and exactly sag at the middle (t 0.5).
                Vector3d w = new Vector3d(a).lerp(b, t).sub(0, 4 * sag * t * (1 - t), 0);
                pts.add(Tubes.toLocal(level, be.method_11016(), w));
            }
            Tubes.tube(poses, out, pts, 0.09, light, 1, 1, 1);
        }
    }

    @Override public boolean method_3563(RopeConnectorBlockEntity be) { return true; }
    public int method_33893() { return 128; }
}
