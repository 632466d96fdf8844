// Stand-in for Minecraft 1.20.1 net.minecraft.enchantment.Enchantments (intermediary class_1893): the enchantments the
// code reads, registered in the enchantment registry.
package net.minecraft;

public final class class_1893 {
    public static final class_1887 field_9131 = register("efficiency", new class_1887(class_1886.field_9069)); // EFFICIENCY

    private class_1893() { }

    private static class_1887 register(String id, class_1887 enchantment) {
        return class_2378.method_10230(class_7923.field_41176, new class_2960(id), enchantment);
    }
}
