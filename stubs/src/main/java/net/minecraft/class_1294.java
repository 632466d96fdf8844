// Stand-in for Minecraft 1.20.1 net.minecraft.entity.effect.StatusEffects (intermediary class_1294): the effects the
// code applies.
package net.minecraft;

public final class class_1294 {
    public static final class_1291 field_5909 = new class_1291("slowness");
    public static final class_1291 field_5901 = new class_1291("mining_fatigue");
    public static final class_1291 field_5913 = new class_1291("jump_boost");

    private class_1294() { }
}
