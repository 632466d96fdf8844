// Stand-in for Minecraft 1.20.1 net.minecraft.item.Items (intermediary class_1802): the vanilla items the code uses,
// registered in the item registry under their ids, with the block item of every vanilla block, the sixteen dyes and
// the coal fuels.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = register("air", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8868 = register("shears", new class_1792(new class_1792.class_1793().method_7895(238)));
    public static final class_1792 field_8794 = register("ink_sac", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_28410 = register("glow_ink_sac", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_20414 = register("honeycomb", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_22024 = register("netherite_pickaxe",
            new class_1766(new class_1792.class_1793().method_7895(class_1834.field_22033.durability).method_24359()));

    static {
        class_2248 air = class_2246.field_10124;
        for (class_2248 block : class_7923.field_41175) {
            class_2960 id = class_7923.field_41175.method_10221(block);
            // Air has its own item and the fluids have none.
            if (block != air && !(block instanceof class_2404) && id.method_12836().equals("minecraft")) {
                register(id.method_12832(), new class_1747(block, new class_1792.class_1793()));
            }
        }
        for (class_1767 color : class_1767.values()) register(color.method_7792() + "_dye", new class_1769(color, new class_1792.class_1793()));
        register("coal", new class_1792(new class_1792.class_1793()));
        register("charcoal", new class_1792(new class_1792.class_1793()));
    }

    private class_1802() { }

    private static class_1792 register(String id, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, new class_2960(id), item);
    }
}
