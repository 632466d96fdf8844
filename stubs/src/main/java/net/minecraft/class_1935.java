// Stand-in for Minecraft 1.20.1 net.minecraft.item.ItemConvertible (intermediary class_1935): anything that has an
// item form (items and blocks).
package net.minecraft;

public interface class_1935 {
    class_1792 method_8389();
}
