// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.widget.ClickableWidget (intermediary class_339):
// a rectangle with a message that can be active, visible, hovered, focused and clicked.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364 {
    protected int field_22758; // width
    protected int field_22759; // height
    private final int x;
    private final int y;
    private class_2561 message;
    public boolean field_22763 = true; // active
    public boolean field_22764 = true; // visible
    protected boolean field_22762;     // hovered
    private boolean focused;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    public int method_46426() { return x; }

    public int method_46427() { return y; }

    public class_2561 method_25369() { return message; }

    public void method_25355(class_2561 message) { this.message = message; }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        field_22762 = mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
        method_48579(context, mouseX, mouseY, delta);
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    public void method_25348(double mouseX, double mouseY) {}

    @Override public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0 || !method_25405(mouseX, mouseY)) return false;
        // No click sound is played here; Minecraft's ClickableWidget plays its down sound before
        // calling onClick.
        method_25348(mouseX, mouseY);
        return true;
    }

    @Override public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && mouseX >= x && mouseY >= y
                && mouseX < x + field_22758 && mouseY < y + field_22759;
    }

    @Override public void method_25365(boolean focused) { this.focused = focused; }

    @Override public boolean method_25370() { return focused; }
}
