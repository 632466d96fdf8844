// Stand-in for Minecraft 1.20.1 net.minecraft.world.BlockView (intermediary class_1922): read access to blocks, block
// entities and fluids, and a block raycast over them.
package net.minecraft;

public interface class_1922 extends class_5539 {
    class_2350[] FACES = {class_2350.field_11033, class_2350.field_11036, class_2350.field_11043,
            class_2350.field_11035, class_2350.field_11039, class_2350.field_11034};

    class_2586 method_8321(class_2338 pos);

    class_2680 method_8320(class_2338 pos);

    class_3610 method_8316(class_2338 pos);

    // Walks the blocks along the segment (voxel traversal) and returns the first hit on a block's shape
    // (the context picks outline or collision shape and whether fluids count), else a miss at the end.
    default class_3965 method_17742(class_3959 context) {
        // When start equals end, the game returns the miss at once, but this stub still tests the
        // start's block and can report an inside hit.
        class_243 start = context.method_17750();
        class_243 end = context.method_17747();
        double dx = end.field_1352 - start.field_1352, dy = end.field_1351 - start.field_1351, dz = end.field_1350 - start.field_1350;
        int x = (int) Math.floor(start.field_1352), y = (int) Math.floor(start.field_1351), z = (int) Math.floor(start.field_1350);
        int ex = (int) Math.floor(end.field_1352), ey = (int) Math.floor(end.field_1351), ez = (int) Math.floor(end.field_1350);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : sx / dx, tdy = sy == 0 ? Double.MAX_VALUE : sy / dy, tdz = sz == 0 ? Double.MAX_VALUE : sz / dz;
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? 1 - (start.field_1352 - x) : start.field_1352 - x);
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? 1 - (start.field_1351 - y) : start.field_1351 - y);
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? 1 - (start.field_1350 - z) : start.field_1350 - z);
        // This stub stops after 1024 cells and reports the miss at the end; the game walks every
        // cell up to the end point.
        for (int steps = 0; steps < 1024; steps++) {
            class_2338 pos = new class_2338(x, y, z);
            class_3965 hit = hitInBlock(context, pos, start, end);
            if (hit != null) return hit;
            if (x == ex && y == ey && z == ez) break;
            if (tx <= ty && tx <= tz) { x += sx; tx += tdx; }
            else if (ty <= tz) { y += sy; ty += tdy; }
            else { z += sz; tz += tdz; }
        }
        class_2350 side = class_2350.method_10142(-dx, -dy, -dz);
        return class_3965.method_17778(end, side, class_2338.method_49638(end));
    }

    private class_3965 hitInBlock(class_3959 context, class_2338 pos, class_243 start, class_243 end) {
        class_2680 state = method_8320(pos);
        class_3965 best = null;
        double bestT = Double.MAX_VALUE;
        for (class_265 shape : new class_265[]{context.method_17748(state, this, pos), context.method_17749(method_8316(pos), this, pos)}) {
            if (shape == null) continue;
            for (class_238 box : shape.method_1090()) {
                class_238 b = box.method_996(pos);
                double[] hit = clip(b, start, end);
                if (hit != null && hit[0] < bestT) {
                    bestT = hit[0];
                    class_243 at = new class_243(start.field_1352 + (end.field_1352 - start.field_1352) * hit[0],
                            start.field_1351 + (end.field_1351 - start.field_1351) * hit[0],
                            start.field_1350 + (end.field_1350 - start.field_1350) * hit[0]);
                    best = new class_3965(at, FACES[(int) hit[1]], pos, hit[0] == 0);
                }
            }
        }
        return best;
    }

    // Slab test of the segment against a box: {t in [0,1], index of the entered face in Direction.values()}.
    private static double[] clip(class_238 b, class_243 s, class_243 e) {
        double[] min = {b.field_1323, b.field_1322, b.field_1321}, max = {b.field_1320, b.field_1325, b.field_1324};
        double[] o = {s.field_1352, s.field_1351, s.field_1350}, d = {e.field_1352 - s.field_1352, e.field_1351 - s.field_1351, e.field_1350 - s.field_1350};
        // Indexes into FACES; entering an axis' min face means hitting the side that looks toward negative.
        int[][] faces = {{4, 5}, {0, 1}, {2, 3}};
        double t0 = 0, t1 = 1;
        int face = -1;
        for (int i = 0; i < 3; i++) {
            if (d[i] == 0) {
                if (o[i] < min[i] || o[i] > max[i]) return null;
                continue;
            }
            double a = (min[i] - o[i]) / d[i], c = (max[i] - o[i]) / d[i];
            int enter = d[i] > 0 ? faces[i][0] : faces[i][1];
            if (a > c) { double t = a; a = c; c = t; }
            if (a > t0) { t0 = a; face = enter; }
            if (c < t1) t1 = c;
            if (t0 > t1) return null;
        }
        if (face < 0) face = java.util.List.of(FACES).indexOf(class_2350.method_10142(-d[0], -d[1], -d[2]));
        return new double[]{t0, face};
    }
}
