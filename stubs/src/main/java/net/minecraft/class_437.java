// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.screen.Screen (intermediary class_437):
// a titled screen sized by init, holding its widgets; Escape closes it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 implements class_4069, class_4068 {
    protected final class_2561 field_22785; // title
    protected class_310 field_22787;        // client
    protected class_327 field_22793;        // textRenderer
    public int field_22789;                 // width
    public int field_22790;                 // height
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;
    private boolean selfFocused;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Opens the screen at a size: clears the widgets and lets the screen add its own. */
    public void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        children.clear();
        drawables.clear();
        focused = null;
        method_25426();
    }

    protected void method_25426() {}

    public void method_25393() {}

    public boolean method_25421() { return true; }

    public void method_25419() { field_22787.method_1507(null); }

    /**
     * Checks only the Control keys; the real method checks the Command keys on macOS.
     */
    public static boolean method_25441() {
        return class_3675.PRESSED.contains(341) || class_3675.PRESSED.contains(345);
    }

    protected <T extends class_364 & class_4068> T method_37063(T widget) {
        drawables.add(widget);
        children.add(widget);
        return widget;
    }

    protected void method_48265(class_364 element) { method_25395(element); }

    /**
     * One flat fill; the real screen draws a gradient over a world, or dirt without one.
     */
    public void method_25420(class_332 context) {
        context.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
    }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_4068 drawable : drawables) drawable.method_25394(context, mouseX, mouseY, delta);
    }

    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape closes whatever method_25421 returns, unlike the real screen, and Tab moves no
        // focus.
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        return class_4069.super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override public boolean method_25402(double mouseX, double mouseY, int button) {
        return class_4069.super.method_25402(mouseX, mouseY, button);
    }

    @Override public List<? extends class_364> method_25396() { return children; }

    @Override public class_364 method_25399() { return focused; }

    @Override public void method_25395(class_364 element) {
        if (focused != null) focused.method_25365(false);
        focused = element;
        if (element != null) element.method_25365(true);
    }

    @Override public void method_25365(boolean focused) { selfFocused = focused; }

    @Override public boolean method_25370() { return selfFocused; }
}
