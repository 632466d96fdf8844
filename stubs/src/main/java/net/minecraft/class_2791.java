// Stand-in for Minecraft 1.20.1 net.minecraft.world.chunk.Chunk (intermediary class_2791): a 16-wide column of the
// level, seen through the level's block map.
package net.minecraft;

public abstract class class_2791 implements class_5539 {
    protected final class_1937 world;
    protected final int chunkX, chunkZ;

    protected class_2791(class_1937 world, int chunkX, int chunkZ) {
        this.world = world;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    @Override
    public int method_31605() {
        return world.method_31605();
    }

    @Override
    public int method_31607() {
        return world.method_31607();
    }

    public class_2826 method_38259(int index) {
        return new class_2826(world, chunkX, method_32891() + index, chunkZ);
    }
}
