// Stand-in for Minecraft 1.20.1 net.minecraft.client.font.TextRenderer (intermediary class_327):
// every character is CHAR_WIDTH pixels wide; drawing records the text, where and how it was asked to appear.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;

public class class_327 {
    public static final int CHAR_WIDTH = 6;

    /** Every text drawn into the world (signs, name plates) so far. */
    public final List<Drawn> drawn = new ArrayList<>();

    public record Drawn(String text, float x, float y, int color, boolean shadow, Integer outlineColor,
            Matrix4f matrix, int light) {}

    public int method_1727(String text) { return text.codePointCount(0, text.length()) * CHAR_WIDTH; }

    public int method_27525(class_2561 text) { return method_1727(text.getString()); }

    public int method_30880(class_5481 text) { return method_1727(string(text)); }

    public int method_22942(class_5481 text, float x, float y, int color, boolean shadow, Matrix4f matrix,
            class_4597 vertexConsumers, class_6415 layerType, int backgroundColor, int light) {
        String s = string(text);
        drawn.add(new Drawn(s, x, y, color, shadow, null, new Matrix4f(matrix), light));
        return (int) x + method_1727(s) + (shadow ? 1 : 0);
    }

    public void method_37296(class_5481 text, float x, float y, int color, int outlineColor, Matrix4f matrix,
            class_4597 vertexConsumers, int light) {
        drawn.add(new Drawn(string(text), x, y, color, false, outlineColor, new Matrix4f(matrix), light));
    }

    static String string(class_5481 text) {
        StringBuilder out = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }

    public enum class_6415 {
        field_33995 // polygon offset: drawn just in front of the surface it sits on
    }
}
