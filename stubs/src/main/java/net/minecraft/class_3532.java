// Stand-in for Minecraft 1.20.1 net.minecraft.util.math.MathHelper (intermediary class_3532): small math helpers.
package net.minecraft;

public final class class_3532 {
    private class_3532() {}

    public static int method_15357(double v) { return (int) Math.floor(v); }
    public static float method_15363(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static float method_16439(float t, float a, float b) { return a + t * (b - a); }
}
