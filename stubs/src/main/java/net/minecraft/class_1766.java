// Stand-in for Minecraft 1.20.1 net.minecraft.item.MiningToolItem (intermediary class_1766): a tool made for mining
// blocks (pickaxes, axes, shovels, hoes), the items digging enchantments fit.
package net.minecraft;

public class class_1766 extends class_1792 {
    public class_1766(class_1792.class_1793 settings) {
        super(settings);
    }
}
