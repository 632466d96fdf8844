// Stand-in for Minecraft 1.20.1 net.minecraft.block.ShapeContext (intermediary class_3726): who asks for a shape; the
// absent context stands for "no entity".
package net.minecraft;

public interface class_3726 {
    class_3726 ABSENT = new class_3726() {
    };

    static class_3726 method_16194() {
        return ABSENT;
    }
}
