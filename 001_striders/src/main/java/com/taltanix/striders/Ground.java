package com.taltanix.striders;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2397;
import net.minecraft.class_243;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_3965;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniondc;
import org.joml.Vector3d;

/** Reads what a leg can stand on: the column under a hip, picked out of its block shape. */
public final class Ground {
    private Ground() {
    }

    /** {@link #height} with the standard leg reach. */
    public static double height(class_1937 level, double x, double hipY, double z, double clearance) {
        return height(level, x, hipY, z, clearance, Gait.REACH);
    }

    /**
     * The highest standing surface in the block column under a hip, no higher than clearance and
     * no lower than reach below it; NaN if there is none or the chunk is not loaded.
     */
    public static double height(class_1937 level, double x, double hipY, double z, double clearance,
            double reach) {
        class_2338.class_2339 at = new class_2338.class_2339();
        int bx = class_3532.method_15357(x);
        int bz = class_3532.method_15357(z);
        // This is the chunk of the foot column (block >> 4). If it is not loaded the result is
        // NaN, so the chunk is never read.
        if (!level.method_8393(bx >> 4, bz >> 4)) {
            return Double.NaN;
        }
        double filter = hipY - clearance; // voxels full above this are overhead
        double floor = hipY - reach; // voxels full below this are a pit
        // The scan runs one block below the floor's block. With floor = 60.0, block 59 is checked,
        // and its top of 60.0 still counts.
        for (int y = class_3532.method_15357(filter); y >= class_3532.method_15357(floor) - 1; y--) {
            at.method_10103(bx, y, bz);
            class_265 shape = shape(level, at);
            if (shape.method_1110()) {
                continue;
            }
            double top = Double.NaN;
            for (class_238 box : shape.method_1090()) {
                // These are the foot offsets inside the block, 0..1, the same frame as the shape
                // boxes.
                double fx = x - bx;
                double fz = z - bz;
                // The edges are inclusive: a foot exactly on a box edge stands on it.
                if (fx < box.field_1323 || fx > box.field_1320 || fz < box.field_1321 || fz > box.field_1324) {
                    continue; // the foot is not over this sliver
                }
                if (Double.isNaN(top) || y + box.field_1325 > top) {
                    top = y + box.field_1325;
                }
            }
            // The first block with a box under the foot ends the scan. If that top pokes above the
            // clearance line, the result is NaN even if ground exists lower down.
            if (!Double.isNaN(top)) {
                return top > filter || top < floor ? Double.NaN : top;
            }
        }
        return Double.NaN;
    }

    /** {@link #height} in a rotated frame: casts from the hip down along the surface's down axis.
     * NaN if the hip is inside a block or nothing is hit within reach. */
    public static double height(class_1937 level, Quaterniondc toSurface, double x, double hipY, double z,
            double clearance, double reach) {
        // A near-identity rotation uses the plain column scan instead of a ray cast.
        if (isWorld(toSurface)) {
            return height(level, x, hipY, z, clearance, reach);
        }
        double high = hipY - clearance;
        double low = hipY - reach;
        Vector3d a = toSurface.transformInverse(new Vector3d(x, high, z));
        // The ray goes one block past the reach, matching the extra block in the column scan.
        Vector3d b = toSurface.transformInverse(new Vector3d(x, low - 1, z));
        class_243 from = new class_243(a.x, a.y, a.z);
        class_243 to = new class_243(b.x, b.y, b.z);
        class_2338 start = class_2338.method_49638(from);
        // Only the starting block is tested, against the exact hip point.
        if (!shape(level, start).method_1110()) {
            for (class_238 box : shape(level, start).method_1090()) {
                if (box.method_996(start).method_1006(from)) {
                    return Double.NaN; // the hip is inside a voxel: buried
                }
            }
        }
        class_3965 hit = clip(level, from, to);
        if (hit == null) {
            return Double.NaN;
        }
        // The hit is taken back to the surface frame. Only the lower bound is checked, because the
        // cast starts at the clearance line.
        double y = toSurface.transform(new Vector3d(hit.method_17784().field_1352, hit.method_17784().field_1351,
                hit.method_17784().field_1350)).y;
        return y < low ? Double.NaN : y;
    }

    /**
     * {@link #height}, but when nothing is found in the world frame and the block at the clearance
     * line sticks up above it, climbs the stacked blocks above (up to 16) and returns their top if
     * it is no higher than ceiling.
     */
    public static double heightOrAbove(class_1937 level, Quaterniondc toSurface, double x, double hipY,
            double z, double clearance, double reach, double ceiling) {
        double g = height(level, toSurface, x, hipY, z, clearance, reach);
        if (!Double.isNaN(g) || !isWorld(toSurface)) {
            return g; // found, or tilted: nothing to climb
        }
        int bx = class_3532.method_15357(x);
        int bz = class_3532.method_15357(z);
        if (!level.method_8393(bx >> 4, bz >> 4)) {
            return Double.NaN;
        }
        class_2338.class_2339 at = new class_2338.class_2339();
        int y = class_3532.method_15357(hipY - clearance);
        double top = topAt(level, at.method_10103(bx, y, bz), x, z);
        // A climb is tried only when the block at the clearance line reaches above that line.
        if (Double.isNaN(top) || top <= hipY - clearance) {
            return Double.NaN;
        }
        // The climb stops at the first block above that has no box under the foot, after 16 steps,
        // or once the top is over the ceiling.
        for (int i = 0; i < 16 && top <= ceiling; i++) {
            double above = topAt(level, at.method_10103(bx, y + 1, bz), x, z);
            if (Double.isNaN(above)) {
                break;
            }
            top = above;
            y++;
        }
        return top <= ceiling ? top : Double.NaN; // never climb to somewhere it cannot stand
    }

    /** Highest standing surface of a single column at the foot position, or NaN. */
    private static double topAt(class_1937 level, class_2338 pos, double x, double z) {
        class_265 shape = shape(level, pos);
        if (shape.method_1110()) {
            return Double.NaN;
        }
        double fx = x - pos.method_10263();
        double fz = z - pos.method_10260();
        double top = Double.NaN;
        for (class_238 box : shape.method_1090()) {
            // This is the same inclusive edge test as in the column height.
            if (!(fx < box.field_1323) && !(fx > box.field_1320) && !(fz < box.field_1321) && !(fz > box.field_1324)
                    && (Double.isNaN(top) || pos.method_10264() + box.field_1325 > top)) {
                top = pos.method_10264() + box.field_1325;
            }
        }
        return top;
    }

    /** What a leg can stand on: a block's collision shape, except crushable leaves read as empty. */
    public static class_265 shape(class_1937 level, class_2338 pos) {
        class_2680 state = level.method_8320(pos);
        if (crushable(state)) {
            return class_259.method_1073();
        }
        return state.method_26220(level, pos);
    }

    /** Leaves give unless they are persistent: they are passed through, never stood on. */
    public static boolean crushable(class_2680 state) {
        // A leaves block is crushable when it lacks the property or has it set to false.
        return state.method_26164(class_3481.field_15503)
                && (!state.method_28498(class_2397.field_11200)
                        || !state.method_11654(class_2397.field_11200));
    }

    /** A rotation close enough to the identity that body and world frames can be taken as equal. */
    public static boolean isWorld(Quaterniondc q) {
        // q and -q are the same rotation, hence the abs. A w of 0.999999999 is a turn of about
        // 9e-5 rad.
        return Math.abs(q.w()) > 0.999999999;
    }

    /**
     * The nearest block face hit along a segment, stepping every 0.1 blocks and using
     * {@link #shape}, so crushable blocks are passed through.
     */
    @Nullable
    public static class_3965 clip(class_1937 level, class_243 from, class_243 to) {
        double length = from.method_1022(to);
        if (length < 1.0e-6) {
            return null;
        }
        class_3965 best = null;
        double bestDist = Double.MAX_VALUE;
        class_2338 last = null;
        // The extra step keeps sample spacing under 0.1. A 2-block segment gets 21 steps, about
        // 0.095 apart.
        int steps = (int) Math.ceil(length / 0.1) + 1;
        for (int i = 0; i <= steps; i++) {
            class_2338 here = class_2338.method_49638(from.method_35590(to, i / (double) steps));
            // Samples are denser than blocks, so each block is tested only once in a row.
            if (here.equals(last)) {
                continue;
            }
            last = here;
            // A position failing this check ends the cast with the best hit so far.
            if (!level.method_8477(here)) {
                return best;
            }
            class_265 shape = shape(level, here);
            if (shape.method_1110()) {
                continue;
            }
            class_3965 hit = shape.method_1092(from, to, here);
            if (hit == null) {
                continue;
            }
            // The distance is squared here, and sqrt is taken only for the early-exit test.
            double d = hit.method_17784().method_1025(from);
            if (d < bestDist) {
                bestDist = d;
                best = hit;
            }
            // A closer face must already have appeared by now: no later block can beat it.
            if (Math.sqrt(bestDist) < i * length / steps - 1.0) {
                return best;
            }
        }
        return best;
    }
}
