// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.widget.PressableWidget (intermediary class_4264):
// a widget pressed by a click or by Enter/Space while focused; drawn as a box with its message.
package net.minecraft;

public abstract class class_4264 extends class_339 {
    public class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public abstract void method_25306();

    @Override public void method_25348(double mouseX, double mouseY) { method_25306(); }

    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22763 || !field_22764 || !method_25370()) return false;
        // No click sound is played here, unlike the real widget.
        if (keyCode == 257 || keyCode == 32 || keyCode == 335) {
            method_25306();
            return true;
        }
        return false;
    }

    /**
     * A flat box replaces the real button texture.
     */
    @Override protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427();
        context.method_25294(x, y, x + field_22758, y + field_22759,
                !field_22763 ? 0xFF404040 : field_22762 ? 0xFF8080A0 : 0xFF606060);
        class_327 font = class_310.method_1551().field_1772;
        context.method_27534(font, method_25369(), x + field_22758 / 2, y + (field_22759 - 8) / 2,
                field_22763 ? 0xFFFFFF : 0xA0A0A0);
    }
}
