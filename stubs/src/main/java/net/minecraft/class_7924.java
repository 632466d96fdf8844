// Stand-in for Minecraft 1.20.1 net.minecraft.registry.RegistryKeys (intermediary class_7924): keys of the registries.
package net.minecraft;

/**
 * Only three keys exist here; Minecraft's RegistryKeys defines many more.
 */
public final class class_7924 {
    private class_7924() {}

    public static final class_5321<class_2378<class_2248>> field_41254 = class_5321.method_29180(new class_2960("block"));
    public static final class_5321<class_2378<class_7145>> field_41250 = class_5321.method_29180(new class_2960("worldgen/world_preset"));
    public static final class_5321<class_2378<class_1761>> field_44688 = class_5321.method_29180(new class_2960("item_group"));
}
