// Stand-in for Minecraft 1.20.1 net.minecraft.entity.ItemEntity (intermediary class_1542): an item stack lying in the
// world; it falls, and after its pickup delay a player touching it takes it into the inventory.
package net.minecraft;

public class class_1542 extends class_1297 {
    private static final int DESPAWN_AGE = 6000;

    private class_1799 stack;
    private int pickupDelay;

    public class_1542(class_1299<? extends class_1542> type, class_1937 world) {
        super(type, world);
        this.stack = class_1799.field_8037;
    }

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        this(class_1299.field_6052, world);
        method_5814(x, y, z);
        this.stack = stack;
        method_18800(world.field_9229.method_43058() * 0.2 - 0.1, 0.2, world.field_9229.method_43058() * 0.2 - 0.1);
    }

    public class_1799 method_6983() { return stack; }
    public void method_6988() { pickupDelay = 10; }

    @Override protected boolean hasGravity() { return true; }

    /**
     * Unlike Minecraft, this stub never merges the item with nearby item entities.
     */
    @Override
    public void method_5773() {
        if (stack.method_7960()) {
            method_31472();
            return;
        }
        super.method_5773();
        if (pickupDelay > 0) pickupDelay--;
        if (method_37908().field_9236 || method_31481()) return;
        if (age >= DESPAWN_AGE) {
            method_31472();
            return;
        }
        if (pickupDelay == 0) {
            for (class_1657 player : method_37908().method_8390(class_1657.class, method_5829().method_1009(1.0, 0.5, 1.0), p -> !p.method_7325())) {
                player.method_31548().method_7394(stack);
                if (stack.method_7960()) {
                    method_31472();
                    return;
                }
            }
        }
    }
}
