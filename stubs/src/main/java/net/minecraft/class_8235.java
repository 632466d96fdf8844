// Stand-in for Minecraft 1.20.1 net.minecraft.world.RedstoneView (intermediary class_8235): redstone power queries
// computed from the blocks' weak power.
package net.minecraft;

public interface class_8235 extends class_1922 {
    // Power the block at pos sends out toward dir (its weak power seen from the opposite face). None of the blocks
    // here emit strong power, so solid blocks pass none on.
    default int method_49808(class_2338 pos, class_2350 dir) {
        class_2680 state = method_8320(pos);
        return state.method_26204().method_9524(state, this, pos, dir);
    }

    default boolean method_49803(class_2338 pos) {
        return method_49804(pos) > 0;
    }

    // The strongest power any neighbour sends toward pos.
    default int method_49804(class_2338 pos) {
        int power = 0;
        for (class_2350 dir : class_2350.values()) power = Math.max(power, method_49808(pos.method_10093(dir), dir));
        return power;
    }
}
