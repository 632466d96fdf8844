// Stand-in for Minecraft 1.20.1 net.minecraft.item.Items (intermediary class_1802): the vanilla items the code uses,
// registered in the item registry under their ids.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = register("air", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8868 = register("shears", new class_1792(new class_1792.class_1793().method_7895(238)));
    public static final class_1792 field_8794 = register("ink_sac", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_28410 = register("glow_ink_sac", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_20414 = register("honeycomb", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_22024 = register("netherite_pickaxe",
            new class_1766(new class_1792.class_1793().method_7895(class_1834.field_22033.durability).method_24359()));

    private class_1802() { }

    private static class_1792 register(String id, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, new class_2960(id), item);
    }
}
