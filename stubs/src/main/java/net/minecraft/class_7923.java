// Stand-in for Minecraft 1.20.1 net.minecraft.registry.Registries (intermediary class_7923): the static game registries.
package net.minecraft;

/**
 * This stub has only nine registries; Minecraft's class also holds entity types, status effects
 * and many others.
 */
public final class class_7923 {
    private class_7923() {}

    private static <T> class_5321<class_2378<T>> key(String id) { return class_5321.method_29180(new class_2960(id)); }

    public static final class_7922<class_2248> field_41175 = new class_7922<>("air", class_7924.field_41254);
    public static final class_7922<class_1792> field_41178 = new class_7922<>("air", key("item"));
    public static final class_7922<class_3611> field_41173 = new class_7922<>("empty", key("fluid"));
    public static final class_2378<class_1887> field_41176 = new class_2378<>(key("enchantment"));
    public static final class_2378<class_2591<?>> field_41181 = new class_2378<>(key("block_entity_type"));
    public static final class_2378<class_3414> field_41172 = new class_2378<>(key("sound_event"));
    public static final class_2378<class_3917<?>> field_41187 = new class_2378<>(key("menu"));
    public static final class_2378<class_1320> field_41190 = new class_2378<>(key("attribute"));
    public static final class_2378<class_1761> field_44687 = new class_2378<>(class_7924.field_44688);
}
