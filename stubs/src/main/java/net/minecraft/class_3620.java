// Stand-in for Minecraft 1.20.1 net.minecraft.block.MapColor (intermediary class_3620): the map colours a block's
// settings name (clear, white-gray, oak tan, orange, iron gray, light blue, cyan).
package net.minecraft;

public enum class_3620 {
    field_16008, field_15979, field_15996, field_15987, field_16005, field_16024, field_16026
}
