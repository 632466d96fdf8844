// Stand-in for Minecraft 1.20.1 net.minecraft.particle.ParticleTypes (intermediary class_2398): vanilla particle types.
package net.minecraft;

public final class class_2398 {
    private class_2398() {}

    /**
     * Built without registration, unlike Minecraft, which registers each particle type.
     */
    private static class_2400 of(String id) { return new class_2400(new class_2960(id)); }

    public static final class_2400 field_11240 = of("flame");
    public static final class_2400 field_11251 = of("smoke");
    public static final class_2400 field_11237 = of("large_smoke");
    public static final class_2400 field_11202 = of("splash");
    public static final class_2400 field_11204 = of("cloud");
    public static final class_2400 field_29644 = of("electric_spark");
}
