// Stand-in for Minecraft 1.20.1 net.minecraft.util.math.BlockPos (intermediary class_2338): plain integer block position.
package net.minecraft;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class class_2338 extends class_2382 {
    public static final class_2338 field_10980 = new class_2338(0, 0, 0);

    // asLong packing: 26 bits x, 26 bits z, 12 bits y
    private static final int XZ_BITS = 26, Y_BITS = 12;
    private static final long XZ_MASK = (1L << XZ_BITS) - 1, Y_MASK = (1L << Y_BITS) - 1;

    public class_2338(int x, int y, int z) { super(x, y, z); }

    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
    public static class_2338 method_49638(class_2374 p) { return method_49637(p.method_10216(), p.method_10214(), p.method_10215()); }

    public long method_10063() { return method_10064(x, y, z); }
    public static long method_10064(int x, int y, int z) {
        return ((x & XZ_MASK) << (XZ_BITS + Y_BITS)) | ((z & XZ_MASK) << Y_BITS) | (y & Y_MASK);
    }
    public static class_2338 method_10092(long l) {
        int x = (int) (l << 0 >> (XZ_BITS + Y_BITS));
        int z = (int) (l << XZ_BITS >> (XZ_BITS + Y_BITS));
        int y = (int) (l << (64 - Y_BITS) >> (64 - Y_BITS));
        return new class_2338(x, y, z);
    }

    public class_2338 method_10069(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new class_2338(x + dx, y + dy, z + dz);
    }
    public class_2338 method_10081(class_2382 v) { return method_10069(v.method_10263(), v.method_10264(), v.method_10260()); }
    public class_2338 method_10059(class_2382 v) { return method_10069(-v.method_10263(), -v.method_10264(), -v.method_10260()); }
    public class_2338 method_10093(class_2350 d) { return method_10079(d, 1); }
    public class_2338 method_10079(class_2350 d, int n) {
        return method_10069(d.method_10148() * n, d.method_10164() * n, d.method_10165() * n);
    }
    public class_2338 method_10084() { return method_10079(class_2350.field_11036, 1); }
    public class_2338 method_10086(int n) { return method_10079(class_2350.field_11036, n); }
    public class_2338 method_10074() { return method_10079(class_2350.field_11033, 1); }
    public class_2338 method_10095() { return method_10079(class_2350.field_11043, 1); }
    public class_2338 method_10072() { return method_10079(class_2350.field_11035, 1); }
    public class_2338 method_10067() { return method_10079(class_2350.field_11039, 1); }
    public class_2338 method_10078() { return method_10079(class_2350.field_11034, 1); }

    // rotation around the block origin, as the game rotates structures
    public class_2338 method_10070(class_2470 r) {
        return switch (r) {
            case field_11467 -> this;
            case field_11463 -> new class_2338(-z, y, x);
            case field_11464 -> new class_2338(-x, y, -z);
            case field_11465 -> new class_2338(z, y, -x);
        };
    }

    public class_2338 method_10062() { return this; }

    // every position of the box spanned by the two corners, inclusive
    public static Iterable<class_2338> method_10097(class_2338 a, class_2338 b) {
        int x0 = Math.min(a.x, b.x), y0 = Math.min(a.y, b.y), z0 = Math.min(a.z, b.z);
        int x1 = Math.max(a.x, b.x), y1 = Math.max(a.y, b.y), z1 = Math.max(a.z, b.z);
        // Makes a new position at each step, unlike Minecraft, which hands back one mutable
        // position changed in place, so callers there copy it before keeping it.
        return () -> new Iterator<>() {
            int cx = x0, cy = y0, cz = z0;
            boolean done = false;
            public boolean hasNext() { return !done; }
            public class_2338 next() {
                if (done) throw new NoSuchElementException();
                class_2338 p = new class_2338(cx, cy, cz);
                if (++cx > x1) { cx = x0; if (++cy > y1) { cy = y0; if (++cz > z1) done = true; } }
                return p;
            }
        };
    }

    /**
     * Inherits offset and rotate unchanged, so a zero offset or no rotation returns this mutable
     * object itself; Minecraft's mutable position returns an immutable copy from those methods.
     */
    public static class class_2339 extends class_2338 {
        public class_2339() { super(0, 0, 0); }
        public class_2339(int x, int y, int z) { super(x, y, z); }

        public class_2339 method_10103(int x, int y, int z) { this.x = x; this.y = y; this.z = z; return this; }
        @Override public class_2338 method_10062() { return new class_2338(x, y, z); }
    }
}
