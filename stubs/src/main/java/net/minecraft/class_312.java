// Stand-in for Minecraft 1.20.1 net.minecraft.client.Mouse (intermediary class_312): mouse events from the
// host. Cursor movement piles up in cursorDeltaX/Y until method_1606 turns the player with it; the wheel
// scrolls the open screen or the hotbar; buttons click the open screen or drive the mouse key bindings, and
// the buttons held are recorded, as GLFW keeps them for its window.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_312 {
    private final class_310 client;
    /** Host: the buttons held down on the client's window, read by GLFW's stand-in. */
    public final Set<Integer> held = new HashSet<>();
    private double field_1789; // cursorDeltaX
    private double field_1787; // cursorDeltaY
    private double x;
    private double y;

    public class_312(class_310 client) {
        this.client = client;
    }

    private boolean ours(long window) { return window == client.method_22683().method_4490(); }

    private double guiX() { return x / client.method_22683().method_4495(); }

    private double guiY() { return y / client.method_22683().method_4495(); }

    public double method_1603() { return x; }

    public double method_1604() { return y; }

    public void method_1600(long window, double x, double y) {
        if (!ours(window)) return;
        field_1789 += x - this.x;
        field_1787 += y - this.y;
        this.x = x;
        this.y = y;
    }

    public void method_1601(long window, int button, int action, int mods) {
        if (!ours(window)) return;
        if (action == 1) held.add(button);
        else held.remove(button);
        if (client.field_1755 != null) {
            if (action == 1) client.field_1755.method_25402(guiX(), guiY(), button);
            return;
        }
        class_3675.class_306 key = class_3675.class_307.field_1672.method_1447(button);
        class_304.method_1416(key, action == 1);
        if (action == 1) class_304.method_1420(key);
    }

    public void method_1598(long window, double horizontal, double vertical) {
        if (!ours(window) || vertical == 0) return;
        if (client.field_1755 != null) {
            client.field_1755.method_25401(guiX(), guiY(), vertical);
        } else if (client.field_1724 != null) {
            class_1661 inventory = client.field_1724.method_31548();
            inventory.field_7545 = Math.floorMod(inventory.field_7545 - (int) Math.signum(vertical), 9);
        }
    }

    /** Turns the player by the movement piled up since the last call, scaled by the mouse sensitivity. */
    public void method_1606() {
        double dx = field_1789, dy = field_1787;
        field_1789 = 0;
        field_1787 = 0;
        class_746 player = client.field_1724;
        if (player == null || client.field_1755 != null) return;
        double s = client.field_1690.method_42495().method_41753() * 0.6 + 0.2;
        double factor = s * s * s * 8.0 * 0.15;
        player.method_36456(player.method_36454() + (float) (dx * factor));
        player.method_36457(player.method_36455() + (float) (dy * factor));
    }
}
