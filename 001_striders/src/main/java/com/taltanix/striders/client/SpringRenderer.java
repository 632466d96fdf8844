package com.taltanix.striders.client;

import com.taltanix.striders.Striders;
import com.taltanix.striders.liw.SpringBlock;
import com.taltanix.striders.liw.SpringBlockEntity;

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

/** Draws each {@link SpringBlockEntity} pair's coil as a helix between its two endpoints.
 *
 *  The rest length is shown by how many turns fill the gap; only the controller end of the pair
 *  draws. Exempt from render culling because the coil spans blocks. */
public class SpringRenderer implements class_827<SpringBlockEntity> {

    private static final class_2960 TEXTURE = Striders.id("textures/entity/spring_coil.png");
    private static final int PER_TURN = 12;

    public SpringRenderer(class_5614.class_5615 context) {}

    @Override
    public void method_3569(SpringBlockEntity be, float partial, class_4587 poses,
                            class_4597 buffers, int light, int overlay) {
        class_1937 level = be.method_10997();
        if (level == null || !be.controller || be.partner == null) return;
        class_2680 state = be.method_11010();
        class_2680 other = level.method_8320(be.partner);
        // The partner's state is needed for its tip, so a partner that is no longer a spring draws
        // nothing.
        if (!(other.method_26204() instanceof SpringBlock)) return;

        SpringBlock.Size size = state.method_11654(SpringBlock.SIZE);
        // Both tips go through world space and back into this block's frame, so the partner's tip
        // lands relative to this block.
        Vector3d a = Tubes.toLocal(level, be.method_11016(),
                Tubes.toWorld(level, SpringBlock.tip(be.method_11016(), state)));
        Vector3d b = Tubes.toLocal(level, be.method_11016(),
                Tubes.toWorld(level, SpringBlock.tip(be.partner, other)));

        Vector3d axis = new Vector3d(b).sub(a);
        double len = axis.length();
        // Coincident tips give no axis to build the coil around.
        if (len < 1e-4) return;
        axis.div(len);
        // The reference must not be parallel to the axis, so X replaces up when the axis is near
        // vertical. u, v and the axis then form an orthonormal frame.
        Vector3d u = Math.abs(axis.y) < 0.9
                ? new Vector3d(0, 1, 0).cross(axis).normalize()
                : new Vector3d(1, 0, 0).cross(axis).normalize();
        Vector3d v = new Vector3d(axis).cross(u);

        // The coil gets about 2.5 turns per unit of rest length, never fewer than 3. E.g. length 2
        // gives 5 turns and 60 helix points.
        int turns = Math.max(3, (int) Math.round(be.length * 2.5));
        int n = turns * PER_TURN;
        // The list has room for the start tip, n + 1 helix points and the end tip.
        List<Vector3d> pts = new ArrayList<>(n + 3);
        pts.add(new Vector3d(a));   // start exactly on the tip
        for (int i = 0; i <= n; i++) {
            double t = i / (double) n;
            double th = t * turns * Math.PI * 2;
            // Fade the swell at each end, so the coil seats on the tips instead
            // of floating a full radius out from them.
            double ease = Math.min(1, Math.min(t, 1 - t) * PER_TURN);
            // Full radius is reached 1/12 of the length in from each end, whatever the turn count.
            double r = size.radius * ease;
            pts.add(new Vector3d(a).fma(t * len, axis)
                    .fma(r * Math.cos(th), u).fma(r * Math.sin(th), v));
        }
        pts.add(new Vector3d(b));

        // Thicker wire for larger springs.
        double wire = size == SpringBlock.Size.SMALL ? 0.04
                : size == SpringBlock.Size.MEDIUM ? 0.06 : 0.09;
        class_4588 out = buffers.getBuffer(class_1921.method_23578(TEXTURE));
        Tubes.tube(poses, out, pts, wire, light, 1, 1, 1);
    }

    @Override public boolean method_3563(SpringBlockEntity be) { return true; }
    public int method_33893() { return 96; }
}
