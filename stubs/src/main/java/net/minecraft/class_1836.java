// Stand-in for Minecraft 1.20.1 net.minecraft.client.item.TooltipContext (intermediary class_1836):
// whether tooltips show advanced details.
package net.minecraft;

@FunctionalInterface
public interface class_1836 {
    class_1836 field_41070 = () -> false; // basic

    boolean method_8035();
}
