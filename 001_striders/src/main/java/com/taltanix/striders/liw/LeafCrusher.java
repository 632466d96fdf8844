package com.taltanix.striders.liw;

import com.taltanix.striders.Ground;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.joml.primitives.AABBdc;
import org.valkyrienskies.core.api.ships.Ship;

/**
 * Breaks crushable blocks that a walker's hull or feet run into, so they don't
 * block its movement. Each check breaks at most {@link #MAX_PER_CHECK} blocks.
 */
public final class LeafCrusher {
    // how many blocks one ship may break in one check
    private static final int MAX_PER_CHECK = 48;

    private LeafCrusher() {
    }

    public static void crush(class_3218 level, Ship ship, List<Vector3dc> feet) {
        // Array so breakLeaf can spend one budget shared by the hull and feet passes.
        int[] budget = {MAX_PER_CHECK};
        AABBdc box = ship.getWorldAABB();
        var pos = new class_2338.class_2339();

        // the hull: crushable world blocks within a 1-block margin of the ship's bounds
        // that sit next to a ship block. Too large a box skips the whole check.
        int x0 = (int) Math.floor(box.minX() - 1), x1 = (int) Math.floor(box.maxX() + 1);
        int y0 = (int) Math.floor(box.minY() - 1), y1 = (int) Math.floor(box.maxY() + 1);
        int z0 = (int) Math.floor(box.minZ() - 1), z1 = (int) Math.floor(box.maxZ() + 1);
        // Computed in long to avoid int overflow. Example: a 30×10×30 hull scans 33×13×33 = 14,157
        // blocks, under the limit.
        if ((long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1) > 40_000) {
            return;
        }
        Vector3d local = new Vector3d();
        var inShip = new class_2338.class_2339();
        for (int x = x0; x <= x1 && budget[0] > 0; x++) {
            for (int z = z0; z <= z1 && budget[0] > 0; z++) {
                // Unloaded chunks are skipped so the scan never loads them.
                if (!level.method_8393(x >> 4, z >> 4)) continue;
                for (int y = y0; y <= y1 && budget[0] > 0; y++) {
                    pos.method_10103(x, y, z);
                    class_2680 state = level.method_8320(pos);
                    if (!Ground.crushable(state)) continue;
                    // Maps the world block's centre into ship space for the hull test.
                    ship.getWorldToShip().transformPosition(local.set(x + 0.5, y + 0.5, z + 0.5));
                    if (nearHull(level, local, inShip)) breakLeaf(level, pos, budget);
                }
            }
        }

        // the feet: a 3x3 column three blocks high from each foot
        for (Vector3dc f : feet) {
            int fx = (int) Math.floor(f.x()), fy = (int) Math.floor(f.y()), fz = (int) Math.floor(f.z());
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    for (int dy = 0; dy <= 2; dy++) {
                        // The feet pass only gets what the hull pass left. An empty budget ends
                        // the whole check.
                        if (budget[0] <= 0) return;
                        pos.method_10103(fx + dx, fy + dy, fz + dz);
                        if (Ground.crushable(level.method_8320(pos))) breakLeaf(level, pos, budget);
                    }
                }
            }
        }
    }

    /**
     * p is in ship space, so these lookups see the ship's own blocks. Any non-air block in the
     * surrounding 3×3×3 counts.
     */
    private static boolean nearHull(class_3218 level, Vector3d p, class_2338.class_2339 at) {
        int cx = (int) Math.floor(p.x), cy = (int) Math.floor(p.y), cz = (int) Math.floor(p.z);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    at.method_10103(cx + dx, cy + dy, cz + dz);
                    if (!level.method_8320(at).method_26215()) return true;
                }
            }
        }
        return false;
    }

    private static void breakLeaf(class_3218 level, class_2338 pos, int[] budget) {
        class_2680 state = level.method_8320(pos); // re-read the state before breaking
        if (!Ground.crushable(state)) return;
        // Broken without drops.
        level.method_22352(pos, false);
        budget[0]--;
    }
}
