// Stand-in for Minecraft 1.20.1 net.minecraft.fluid.Fluids (intermediary class_3612): empty, water and lava (still and
// flowing), registered under their vanilla ids in the fluid registry.
package net.minecraft;

public final class class_3612 {
    private class_3612() {
    }

    public static final class_3611 field_15906 = register("empty", new class_3611(null, true));
    public static final class_3609 field_15909 = register("flowing_water", new class_3609("water", false, () -> class_2246.field_10382));
    public static final class_3609 field_15910 = register("water", new class_3609("water", true, () -> class_2246.field_10382));
    public static final class_3609 field_15907 = register("flowing_lava", new class_3609("lava", false, () -> class_2246.field_10164));
    public static final class_3609 field_15908 = register("lava", new class_3609("lava", true, () -> class_2246.field_10164));

    static {
        field_15909.pair(() -> field_15910);
        field_15910.pair(() -> field_15909);
        field_15907.pair(() -> field_15908);
        field_15908.pair(() -> field_15907);
    }

    private static <F extends class_3611> F register(String id, F fluid) {
        return class_2378.method_10230(class_7923.field_41173, new class_2960(id), fluid);
    }
}
