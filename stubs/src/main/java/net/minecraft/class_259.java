// Stand-in for Minecraft 1.20.1 net.minecraft.util.shape.VoxelShapes (intermediary class_259): makes and combines shapes.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_259 {
    private class_259() {}

    private static final class_265 EMPTY = new class_265(List.of());
    private static final class_265 FULL = new class_265(List.of(new class_238(0, 0, 0, 1, 1, 1)));

    public static class_265 method_1073() { return EMPTY; }
    public static class_265 method_1077() { return FULL; }

    public static class_265 method_1081(double x0, double y0, double z0, double x1, double y1, double z1) {
        if (x0 > x1 || y0 > y1 || z0 > z1) throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        if (x0 == x1 || y0 == y1 || z0 == z1) return EMPTY;
        return new class_265(List.of(new class_238(x0, y0, z0, x1, y1, z1)));
    }

    /**
     * Box lists are only concatenated, not merged and simplified as Minecraft's union does, so
     * overlapping boxes stay separate.
     */
    public static class_265 method_1084(class_265 a, class_265 b) {
        if (a.method_1110()) return b;
        if (b.method_1110()) return a;
        List<class_238> all = new ArrayList<>(a.method_1090());
        all.addAll(b.method_1090());
        return new class_265(all);
    }

    @FunctionalInterface
    public interface class_260 {
        void consume(double minX, double minY, double minZ, double maxX, double maxY, double maxZ);
    }
}
