// Stand-in for Minecraft 1.20.1 net.minecraft.util.math.Direction (intermediary class_2350): the six block faces.
package net.minecraft;

import java.util.Arrays;
import java.util.Iterator;
import org.joml.Quaternionf;

public enum class_2350 implements class_3542 {
    field_11033("down", class_2351.field_11052, class_2352.field_11060, -1, new class_2382(0, -1, 0)),
    field_11036("up", class_2351.field_11052, class_2352.field_11056, -1, new class_2382(0, 1, 0)),
    field_11043("north", class_2351.field_11051, class_2352.field_11060, 2, new class_2382(0, 0, -1)),
    field_11035("south", class_2351.field_11051, class_2352.field_11056, 0, new class_2382(0, 0, 1)),
    field_11039("west", class_2351.field_11048, class_2352.field_11060, 1, new class_2382(-1, 0, 0)),
    field_11034("east", class_2351.field_11048, class_2352.field_11056, 3, new class_2382(1, 0, 0));

    private final String name;
    private final class_2351 axis;
    private final class_2352 axisDirection;
    private final int horizontal;
    private final class_2382 vector;

    class_2350(String name, class_2351 axis, class_2352 axisDirection, int horizontal, class_2382 vector) {
        this.name = name; this.axis = axis; this.axisDirection = axisDirection;
        this.horizontal = horizontal; this.vector = vector;
    }

    public int method_10148() { return vector.method_10263(); }
    public int method_10164() { return vector.method_10264(); }
    public int method_10165() { return vector.method_10260(); }
    public class_2382 method_10163() { return vector; }
    public class_2351 method_10166() { return axis; }
    public class_2352 method_10171() { return axisDirection; }
    public int method_10146() { return ordinal(); }
    public int method_10161() { return horizontal; }
    public String method_10151() { return name; }
    @Override public String method_15434() { return name; }
    @Override public String toString() { return name; }

    public class_2350 method_10153() {
        return switch (this) {
            case field_11033 -> field_11036; case field_11036 -> field_11033;
            case field_11043 -> field_11035; case field_11035 -> field_11043;
            case field_11039 -> field_11034; case field_11034 -> field_11039;
        };
    }

    public class_2350 method_10170() {
        return switch (this) {
            case field_11043 -> field_11034; case field_11034 -> field_11035;
            case field_11035 -> field_11039; case field_11039 -> field_11043;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public class_2350 method_10160() {
        return switch (this) {
            case field_11043 -> field_11039; case field_11039 -> field_11035;
            case field_11035 -> field_11034; case field_11034 -> field_11043;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }

    // yaw in degrees: south 0, west 90, north 180, east 270
    public float method_10144() { return (float) ((horizontal & 3) * 90); }

    // rotation that turns "up" (0,1,0) into this direction
    public Quaternionf method_23224() {
        float h = (float) (Math.PI / 2);
        return switch (this) {
            case field_11033 -> new Quaternionf().rotationX((float) Math.PI);
            case field_11036 -> new Quaternionf();
            case field_11043 -> new Quaternionf().rotationXYZ(h, 0, (float) Math.PI);
            case field_11035 -> new Quaternionf().rotationX(h);
            case field_11039 -> new Quaternionf().rotationXYZ(h, 0, h);
            case field_11034 -> new Quaternionf().rotationXYZ(h, 0, -h);
        };
    }

    public static class_2350 method_10143(int id) { return values()[Math.abs(id % 6)]; }

    // the direction closest to the given vector; north for a zero vector
    public static class_2350 method_10142(double x, double y, double z) { return method_10147((float) x, (float) y, (float) z); }
    public static class_2350 method_10147(float x, float y, float z) {
        class_2350 best = field_11043;
        float bestDot = Float.MIN_VALUE;
        for (class_2350 d : values()) {
            float dot = x * d.method_10148() + y * d.method_10164() + z * d.method_10165();
            if (dot > bestDot) { bestDot = dot; best = d; }
        }
        return best;
    }

    public enum class_2351 implements class_3542 {
        field_11048("x"), field_11052("y"), field_11051("z");

        private final String name;
        class_2351(String name) { this.name = name; }

        public boolean method_10178() { return this == field_11052; }
        public boolean method_10179() { return this != field_11052; }
        @Override public String method_15434() { return name; }
        @Override public String toString() { return name; }
    }

    public enum class_2352 {
        field_11056(1), field_11060(-1);

        private final int offset;
        class_2352(int offset) { this.offset = offset; }
        public int method_10181() { return offset; }
    }

    public enum class_2353 implements Iterable<class_2350> {
        field_11062(field_11043, field_11034, field_11035, field_11039),
        field_11064(field_11036, field_11033);

        private final class_2350[] facings;
        class_2353(class_2350... facings) { this.facings = facings; }
        @Override public Iterator<class_2350> iterator() { return Arrays.asList(facings).iterator(); }
    }
}
