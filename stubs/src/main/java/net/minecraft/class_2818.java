// Stand-in for Minecraft 1.20.1 net.minecraft.world.chunk.WorldChunk (intermediary class_2818): a chunk of a live
// level.
package net.minecraft;

public class class_2818 extends class_2791 {
    public class_2818(class_1937 world, int chunkX, int chunkZ) {
        super(world, chunkX, chunkZ);
    }
}
