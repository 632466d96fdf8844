// Stand-in for Minecraft 1.20.1 net.minecraft.client.texture.NativeImage (intermediary class_1011):
// a plain int pixel array; once closed it can no longer be read.
package net.minecraft;

import java.util.function.IntUnaryOperator;

public final class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    public class_1011(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** A new image with every pixel passed through the operator. */
    public class_1011 method_48462(IntUnaryOperator operator) {
        int[] from = allocated();
        class_1011 copy = new class_1011(width, height);
        for (int i = 0; i < from.length; i++) copy.pixels[i] = operator.applyAsInt(from[i]);
        return copy;
    }

    private int[] allocated() {
        int[] p = pixels;
        if (p == null) throw new IllegalStateException("Image is not allocated.");
        return p;
    }

    @Override public void close() { pixels = null; }
}
