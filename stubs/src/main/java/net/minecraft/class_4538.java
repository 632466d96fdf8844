// Stand-in for Minecraft 1.20.1 net.minecraft.world.WorldView (intermediary class_4538): a readable world with chunks,
// heightmaps, redstone and its registries.
package net.minecraft;

public interface class_4538 extends class_1920, class_8235 {
    boolean method_8393(int chunkX, int chunkZ);

    int method_8624(class_2902.class_2903 type, int x, int z);

    class_5455 method_30349();

    default class_2338 method_8598(class_2902.class_2903 type, class_2338 pos) {
        return new class_2338(pos.method_10263(), method_8624(type, pos.method_10263(), pos.method_10260()), pos.method_10260());
    }
}
