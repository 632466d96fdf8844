// Stand-in for Minecraft 1.20.1 net.minecraft.client.util.Window (intermediary class_1041):
// no real window: a handle number, a framebuffer size and a GUI scale factor.
package net.minecraft;

public final class class_1041 {
    private final long handle;
    private final int framebufferWidth;
    private final int framebufferHeight;
    private final double scaleFactor;

    public class_1041(long handle, int framebufferWidth, int framebufferHeight, double scaleFactor) {
        this.handle = handle;
        this.framebufferWidth = framebufferWidth;
        this.framebufferHeight = framebufferHeight;
        this.scaleFactor = scaleFactor;
    }

    public long method_4490() { return handle; }

    public double method_4495() { return scaleFactor; }

    public int method_4506() { return framebufferHeight; }

    public int method_4486() { return (int) Math.ceil(framebufferWidth / scaleFactor); }

    public int method_4502() { return (int) Math.ceil(framebufferHeight / scaleFactor); }
}
