// Stand-in for Minecraft 1.20.1 net.minecraft.world.chunk.ChunkSection (intermediary class_2826): a 16x16x16 cube of a
// chunk; empty when the level holds no non-air block in it.
package net.minecraft;

public class class_2826 {
    private final class_1937 world;
    private final int sectionX, sectionY, sectionZ;

    class_2826(class_1937 world, int sectionX, int sectionY, int sectionZ) {
        this.world = world;
        this.sectionX = sectionX;
        this.sectionY = sectionY;
        this.sectionZ = sectionZ;
    }

    public boolean method_38292() {
        return world.nonAirInSection(sectionX, sectionY, sectionZ) == 0;
    }
}
