// Stand-in for Minecraft 1.20.1 net.minecraft.world.BlockRenderView (intermediary class_1920):
// a block view that rendering reads (the world is one).
package net.minecraft;

public interface class_1920 extends class_1922 {
}
