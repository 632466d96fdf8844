/*
 * Converts points between world space and ship-local space, and emits square tube geometry.
 * toWorld finds the ship from the point itself. toLocal finds it from the block origin and returns
 * the result relative to that origin. tube builds a square cross-section for each segment of a
 * point list and sends four quads per segment through vertex.
 */
package com.taltanix.striders.client;

import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3d;
import org.valkyrienskies.core.api.ships.ClientShip;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/**
 * Shared ship-aware tube math. Converts between world space and the local space of the ship a
 * block sits on (double precision) and builds four-sided tube segments.
 */
final class Tubes {
    private Tubes() {
    }

    /** Maps a ship-local double point to world space, falling back to the input when not in a ship. */
    static Vector3d toWorld(class_1937 level, Vector3d p) {
        Ship s = VSGameUtilsKt.getShipManagingPos(level, class_2338.method_49637(p.x, p.y, p.z));
        // ClientShip is tested first because it is also a Ship, so it gets its render transform.
        // Every branch transforms a copy, since JOML's transformPosition writes into its argument.
        if (s instanceof ClientShip cs) {
            return cs.getRenderTransform().getShipToWorld().transformPosition(new Vector3d(p));
        }
        if (s != null) {
            return s.getShipToWorld().transformPosition(new Vector3d(p));
        }
        return new Vector3d(p);
    }

    /** Maps a world point into the ship-local space of the block we are rendering on, relative to {@code origin}. */
    static Vector3d toLocal(class_1937 level, class_2338 origin, Vector3d world) {
        Ship s = VSGameUtilsKt.getShipManagingPos(level, origin);
        Vector3d p = new Vector3d(world);
        if (s instanceof ClientShip cs) {
            cs.getRenderTransform().getWorldToShip().transformPosition(p);
        } else if (s != null) {
            s.getWorldToShip().transformPosition(p);
        }
        // For example, a ship-local point (10.5, 65, -2.5) with origin coordinates (10, 64, -3)
        // gives (0.5, 1, 0.5).
        return p.sub(origin.method_10263(), origin.method_10264(), origin.method_10260());
    }

    /** A 4-sided tube of {@code width} through {@code points}, colored {@code r,g,b}. */
    static void tube(class_4587 poses, class_4588 out, List<Vector3d> points, double width, int light,
            float r, float g, float b) {
        Matrix4f m = poses.method_23760().method_23761();
        Matrix3f n = poses.method_23760().method_23762();
        double h = width / 2;
        double v = 0;
        // Each pair of neighbouring points is one segment, so a list with fewer than two points
        // draws nothing.
        for (int i = 0; i + 1 < points.size(); i++) {
            Vector3d from = points.get(i);
            Vector3d to = points.get(i + 1);
            Vector3d dir = new Vector3d(to).sub(from);
            double len = dir.length();
            // Near-zero segments are skipped before dir.div(len) can divide by almost nothing, and
            // they add nothing to v.
            if (len < 1e-6) {
                continue;
            }
            dir.div(len);
            // Crossing with straight up gives a vector too short to normalize when dir is nearly
            // vertical (|y| of 0.9 or more), so the x axis is used there instead.
            Vector3d s = Math.abs(dir.y) < 0.9 ? new Vector3d(0, 1, 0).cross(dir) : new Vector3d(1, 0, 0).cross(dir);
            s.normalize(h);
            // s and t are perpendicular to dir and to each other, each of length h. The corners
            // s±t therefore form a square of side width around the segment.
            Vector3d t = new Vector3d(dir).cross(s).normalize(h);
            Vector3d[] ring = {
                new Vector3d(s).add(t), new Vector3d(s).sub(t),
                new Vector3d(s).negate().sub(t), new Vector3d(s).negate().add(t)
            };
            float v0 = (float) v;
            // v grows by len / (width * 4) and carries over between segments: a 2-long segment of
            // width 0.25 adds 2.
            float v1 = (float) (v + len / (width * 4));
            v += len / (width * 4);
            for (int k = 0; k < 4; k++) {
                Vector3d c0 = ring[k];
                Vector3d c1 = ring[(k + 1) % 4];
                // Each side's normal is the sum of its two corners. For example, ring[0] + ring[1]
                // = 2s, which points straight out of that face.
                Vector3d nrm = new Vector3d(c0).add(c1).normalize();
                float u0 = k * 0.25f;
                float u1 = (k + 1) * 0.25f;
                vertex(out, m, n, from.x + c0.x, from.y + c0.y, from.z + c0.z, u0, v0, light, nrm, r, g, b);
                vertex(out, m, n, from.x + c1.x, from.y + c1.y, from.z + c1.z, u1, v0, light, nrm, r, g, b);
                vertex(out, m, n, to.x + c1.x, to.y + c1.y, to.z + c1.z, u1, v1, light, nrm, r, g, b);
                vertex(out, m, n, to.x + c0.x, to.y + c0.y, to.z + c0.z, u0, v1, light, nrm, r, g, b);
            }
        }
    }

    private static void vertex(class_4588 out, Matrix4f m, Matrix3f n, double x, double y, double z,
            float u, float v, int light, Vector3d nrm, float r, float g, float b) {
        out.method_22918(m, (float) x, (float) y, (float) z)
                .method_22915(r, g, b, 1f)
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_22916(light)
                .method_23763(n, (float) nrm.x, (float) nrm.y, (float) nrm.z)
                .method_1344();
    }
}
