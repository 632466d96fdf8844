// Stand-in for Minecraft 1.20.1 net.minecraft.util.ItemScatterer (intermediary class_1264): drops a stack as item entities.
package net.minecraft;

public final class class_1264 {
    private class_1264() {}

    // splits the stack into piles of 10 to 30 items, each an item entity at a random spot of the block containing (x, y, z)
    public static void method_5449(class_1937 world, double x, double y, double z, class_1799 stack) {
        class_5819 random = world.field_9229;
        double size = 0.25, room = 1.0 - size;
        double px = Math.floor(x) + random.method_43058() * room + size / 2;
        double py = Math.floor(y) + random.method_43058() * room;
        double pz = Math.floor(z) + random.method_43058() * room + size / 2;
        while (!stack.method_7960()) {
            class_1542 item = new class_1542(world, px, py, pz, stack.method_7971(random.method_43048(21) + 10));
            world.method_8649(item);
        }
    }
}
