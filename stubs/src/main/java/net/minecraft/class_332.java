// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.DrawContext (intermediary class_332):
// a 2D drawing surface that records each fill, text, texture, item and tooltip with the matrix current then.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;

public class class_332 {
    private final class_310 client;
    private final class_4587 matrices = new class_4587();
    public final List<Op> ops = new ArrayList<>();

    public interface Op { Matrix4f pose(); }

    public record Fill(int x1, int y1, int x2, int y2, int color, Matrix4f pose) implements Op {}

    public record Text(String text, int x, int y, int color, boolean shadow, Matrix4f pose) implements Op {}

    public record Texture(class_2960 texture, int x, int y, int z, float u, float v, int width, int height,
            int textureWidth, int textureHeight, Matrix4f pose) implements Op {}

    public record Item(class_1799 stack, int x, int y, Matrix4f pose) implements Op {}

    public record Tooltip(List<String> lines, int x, int y, Matrix4f pose) implements Op {}

    public class_332(class_310 client) {
        this.client = client;
    }

    public class_4587 method_51448() { return matrices; }

    public int method_51421() { return client.method_22683().method_4486(); }

    public int method_51443() { return client.method_22683().method_4502(); }

    private Matrix4f pose() { return new Matrix4f(matrices.method_23760().method_23761()); }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        ops.add(new Fill(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color, pose()));
    }

    /**
     * A null text is recorded and then throws when measured, unlike Minecraft's DrawContext, which
     * returns 0 for it.
     */
    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        ops.add(new Text(text, x, y, color, shadow, pose()));
        return x + font.method_1727(text) + (shadow ? 1 : 0);
    }

    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(font, text.getString(), x, y, color, shadow);
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        String s = text.getString();
        method_51433(font, s, centerX - font.method_1727(s) / 2, y, color, true);
    }

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        method_25291(texture, x, y, 0, u, v, width, height, textureWidth, textureHeight);
    }

    public void method_25291(class_2960 texture, int x, int y, int z, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        ops.add(new Texture(texture, x, y, z, u, v, width, height, textureWidth, textureHeight, pose()));
    }

    public void method_25302(class_2960 texture, int x, int y, int u, int v, int width, int height) {
        method_25291(texture, x, y, 0, u, v, width, height, 256, 256);
    }

    public void method_51427(class_1799 stack, int x, int y) {
        if (!stack.method_7960()) ops.add(new Item(stack.method_7972(), x, y, pose()));
    }

    public void method_51434(class_327 font, List<class_2561> lines, int x, int y) {
        if (lines.isEmpty()) return;
        ops.add(new Tooltip(lines.stream().map(class_2561::getString).toList(), x, y, pose()));
    }
}
