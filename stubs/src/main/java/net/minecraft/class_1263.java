// Stand-in for Minecraft 1.20.1 net.minecraft.inventory.Inventory (intermediary class_1263): numbered item slots.
package net.minecraft;

public interface class_1263 extends class_3829 {
    int method_5439();

    class_1799 method_5438(int slot);

    void method_5447(int slot, class_1799 stack);
}
