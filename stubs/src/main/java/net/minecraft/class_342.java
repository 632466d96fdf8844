// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.widget.TextFieldWidget (intermediary class_342):
// a one-line text box with a length limit; typing appends at the end, Backspace removes the last character.
package net.minecraft;

/**
 * Only Backspace is handled; the real widget also acts on Delete, the arrow keys, Home, End and
 * Ctrl shortcuts at its cursor.
 */
public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.textRenderer = textRenderer;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) text = text.substring(0, maxLength);
    }

    public void method_1852(String text) { this.text = text.length() > maxLength ? text.substring(0, maxLength) : text; }

    public String method_1882() { return text; }

    @Override public boolean method_25400(char chr, int modifiers) {
        if (!field_22763 || !method_25370() || chr < ' ' || chr == 127 || chr == '\u00a7') return false;
        if (text.length() < maxLength) text += chr;
        return true;
    }

    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22763 || !method_25370()) return false;
        if (keyCode == 259) {
            if (!text.isEmpty()) text = text.substring(0, text.length() - 1);
            return true;
        }
        return false;
    }

    @Override protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427();
        context.method_25294(x - 1, y - 1, x + field_22758 + 1, y + field_22759 + 1, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        context.method_25294(x, y, x + field_22758, y + field_22759, 0xFF000000);
        context.method_51433(textRenderer, text, x + 4, y + (field_22759 - 8) / 2, 0xE0E0E0, true);
    }
}
