// Stand-in for Minecraft 1.20.1 net.minecraft.block.Blocks (intermediary class_2246): the vanilla blocks the mods and
// their jobs use, each registered under its vanilla id in the block registry.
package net.minecraft;

public final class class_2246 {
    private class_2246() {
    }

    public static final class_2248 field_10124 = register("air", new class_2248(settings().air()) {
        @Override
        public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
            return class_259.method_1073();
        }

        @Override
        public class_2464 method_9604(class_2680 state) {
            return class_2464.field_11455;
        }
    });
    public static final class_2248 field_10340 = register("stone", new class_2248(settings().method_9629(1.5f, 6f).method_29292()));
    /**
     * Minecraft's grass block is a spreading, randomly ticking block with a snowy property and
     * grass sounds; here it is a plain block with only its strength.
     */
    public static final class_2248 field_10219 = register("grass_block", new class_2248(settings().method_9632(0.6f)));
    public static final class_2248 field_10161 = register("oak_planks", new class_2248(settings().method_9629(2f, 3f).method_9626(class_2498.field_11547)));
    public static final class_2248 field_9987 = register("bedrock", new class_2248(settings().method_9629(-1f, 3600000f)));
    public static final class_2404 field_10382 = register("water", new class_2404(class_3612.field_15910, settings().method_9634().method_9632(100f).replaceable()));
    public static final class_2404 field_10164 = register("lava", new class_2404(class_3612.field_15908, settings().method_9634().method_9632(100f).replaceable().method_9631(s -> 15)));
    public static final class_2248 field_10205 = register("gold_block", new class_2248(settings().method_9629(3f, 6f).method_29292().method_9626(class_2498.field_11533)));
    public static final class_2248 field_10085 = register("iron_block", new class_2248(settings().method_9629(5f, 6f).method_29292().method_9626(class_2498.field_11533)));
    public static final class_2248 field_10136 = register("smooth_stone_slab", new class_2482(settings().method_9629(2f, 6f).method_29292()));
    public static final class_2248 field_10360 = register("smooth_stone", new class_2248(settings().method_9629(2f, 6f).method_29292()));
    // A full block of power: weak power 15 out of every face.
    public static final class_2248 field_10002 = register("redstone_block", new class_2248(settings().method_9629(5f, 6f).method_29292().method_9626(class_2498.field_11533)) {
        @Override
        public boolean method_9506(class_2680 state) {
            return true;
        }

        @Override
        public int method_9524(class_2680 state, class_1922 world, class_2338 pos, class_2350 direction) {
            return 15;
        }
    });

    private static class_4970.class_2251 settings() {
        return class_4970.class_2251.method_9637();
    }

    private static <B extends class_2248> B register(String id, B block) {
        return class_2378.method_10230(class_7923.field_41175, new class_2960(id), block);
    }
}
