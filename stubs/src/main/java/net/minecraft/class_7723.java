// Stand-in for Minecraft 1.20.1 net.minecraft.world.dimension.DimensionOptionsRegistryHolder (intermediary class_7723):
// the dimensions a new world is made with.
package net.minecraft;

import java.util.List;

public record class_7723(List<class_2960> dimensions) {}
