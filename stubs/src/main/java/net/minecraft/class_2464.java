// Stand-in for Minecraft 1.20.1 net.minecraft.block.BlockRenderType (intermediary class_2464): how a block is drawn.
package net.minecraft;

public enum class_2464 {
    field_11455, field_11456, field_11458
}
