// Stand-in for Minecraft 1.20.1 net.minecraft.util.shape.VoxelShape (intermediary class_265): a shape made of boxes in block-local coordinates.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_265 {
    private final List<class_238> boxes;

    class_265(List<class_238> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean method_1110() { return boxes.isEmpty(); }
    public List<class_238> method_1090() { return boxes; }

    public void method_1089(class_259.class_260 consumer) {
        for (class_238 b : boxes) consumer.consume(b.field_1323, b.field_1322, b.field_1321, b.field_1320, b.field_1325, b.field_1324);
    }

    public double method_1105(class_2350.class_2351 axis) {
        double max = Double.NEGATIVE_INFINITY;
        for (class_238 b : boxes) max = Math.max(max, axis == class_2350.class_2351.field_11048 ? b.field_1320 : axis == class_2350.class_2351.field_11052 ? b.field_1325 : b.field_1324);
        return max;
    }



    // the same volume with repeated boxes and boxes inside another box left out
    public class_265 method_1097() {
        List<class_238> kept = new ArrayList<>();
        for (int i = 0; i < boxes.size(); i++) {
            class_238 b = boxes.get(i);
            boolean covered = false;
            for (int j = 0; j < boxes.size() && !covered; j++) {
                if (i == j) continue;
                class_238 o = boxes.get(j);
                boolean inside = o.field_1323 <= b.field_1323 && o.field_1322 <= b.field_1322 && o.field_1321 <= b.field_1321
                        && o.field_1320 >= b.field_1320 && o.field_1325 >= b.field_1325 && o.field_1324 >= b.field_1324;
                // of two equal boxes, the later one is kept
                covered = inside && (!o.equals(b) || j > i);
            }
            if (!covered) kept.add(b);
        }
        return new class_265(kept);
    }

    // first hit of the segment start->end on the boxes placed at pos; null when it misses
    public class_3965 method_1092(class_243 start, class_243 end, class_2338 pos) {
        if (boxes.isEmpty()) return null;
        class_243 d = end.method_1020(start);
        if (d.method_1027() < 1.0E-7) return null;
        class_3965 best = null;
        double bestT = Double.MAX_VALUE;
        for (class_238 local : boxes) {
            class_238 b = local.method_996(pos);
            // Minecraft tests and reports the start moved 0.001 of the way toward the end, not the
            // start itself, so a start lying exactly on a face is treated differently here.
            if (b.method_1006(start)) {
                // start inside: the game reports the point itself, facing the ray's direction
                return new class_3965(start, class_2350.method_10142(d.field_1352, d.field_1351, d.field_1350).method_10153(), pos, true);
            }
            double tMin = 0, tMax = 1;
            class_2350 face = null;
            double[] s = {start.field_1352, start.field_1351, start.field_1350}, v = {d.field_1352, d.field_1351, d.field_1350};
            double[] lo = {b.field_1323, b.field_1322, b.field_1321}, hi = {b.field_1320, b.field_1325, b.field_1324};
            class_2350[][] faces = {{class_2350.field_11039, class_2350.field_11034}, {class_2350.field_11033, class_2350.field_11036},
                    {class_2350.field_11043, class_2350.field_11035}};
            boolean miss = false;
            for (int a = 0; a < 3 && !miss; a++) {
                if (Math.abs(v[a]) < 1.0E-12) {
                    if (s[a] < lo[a] || s[a] > hi[a]) miss = true;
                    continue;
                }
                double t0 = (lo[a] - s[a]) / v[a], t1 = (hi[a] - s[a]) / v[a];
                class_2350 f = v[a] > 0 ? faces[a][0] : faces[a][1];
                if (t0 > t1) { double t = t0; t0 = t1; t1 = t; }
                if (t0 > tMin) { tMin = t0; face = f; }
                tMax = Math.min(tMax, t1);
                if (tMin > tMax) miss = true;
            }
            if (!miss && face != null && tMin < bestT) {
                bestT = tMin;
                best = new class_3965(start.method_1019(d.method_1021(tMin)), face, pos, false);
            }
        }
        return best;
    }

    @Override public String toString() { return "VoxelShape" + boxes; }
}
