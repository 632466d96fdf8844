// Stand-in for Minecraft 1.20.1 net.minecraft.world.gen.WorldPreset (intermediary class_7145):
// a named choice of world generation, reduced to the dimensions it makes.
package net.minecraft;

import java.util.List;

public class class_7145 {
    private final List<class_2960> dimensions;

    public class_7145(List<class_2960> dimensions) {
        this.dimensions = List.copyOf(dimensions);
    }

    public class_7723 method_45546() { return new class_7723(dimensions); }
}
