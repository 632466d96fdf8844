// Stand-in for Minecraft 1.20.1 net.minecraft.client.util.math.Rect2i (intermediary class_768):
// an integer rectangle.
package net.minecraft;

public record class_768(int x, int y, int width, int height) {}
