// Stand-in for Minecraft 1.20.1 net.minecraft.client.texture.TextureStitcher (intermediary class_1055):
// only its Stitchable interface is used.
package net.minecraft;

public final class class_1055 {
    private class_1055() {}

    public interface class_7769 {
        class_2960 method_45816();
    }
}
