// Stand-in for Minecraft 1.20.1 net.minecraft.world.gen.WorldPresets (intermediary class_5317):
// registry keys of the world presets.
package net.minecraft;

public final class class_5317 {
    public static final class_5321<class_7145> field_25050 =
            class_5321.method_29179(class_7924.field_41250, new class_2960("minecraft", "normal"));
    public static final class_5321<class_7145> field_25054 =
            class_5321.method_29179(class_7924.field_41250, new class_2960("minecraft", "flat"));

    private class_5317() {}
}
