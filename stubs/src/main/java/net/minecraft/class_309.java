// Stand-in for Minecraft 1.20.1 net.minecraft.client.Keyboard (intermediary class_309): key events from the host.
// A key goes to the open screen, or else drives the key bindings; typed characters go to the open screen.
package net.minecraft;

public class class_309 {
    private final class_310 client;

    public class_309(class_310 client) {
        this.client = client;
    }

    /** action: 0 release, 1 press, 2 repeat (GLFW). */
    public void method_1466(long window, int key, int scancode, int action, int mods) {
        if (window != client.method_22683().method_4490()) return;
        if (action == 0) class_3675.PRESSED.remove(key);
        else class_3675.PRESSED.add(key);
        class_437 screen = client.field_1755;
        if (screen != null) {
            if (action != 0) screen.method_25404(key, scancode, mods);
            return;
        }
        class_3675.class_306 k = class_3675.class_307.field_1668.method_1447(key);
        class_304.method_1416(k, action != 0);
        if (action == 1) class_304.method_1420(k);
    }

    public void charTyped(long window, int codePoint, int mods) {
        if (window != client.method_22683().method_4490() || client.field_1755 == null) return;
        for (char c : Character.toChars(codePoint)) client.field_1755.method_25400(c, mods);
    }
}
