// Stand-in for Minecraft 1.20.1 net.minecraft.client.gl.Framebuffer (intermediary class_276):
// no GL: only the size of the frame the client would draw.
package net.minecraft;

public class class_276 {
    public final int field_1482; // textureWidth
    public final int field_1481; // textureHeight

    public class_276(int width, int height) {
        this.field_1482 = width;
        this.field_1481 = height;
    }
}
