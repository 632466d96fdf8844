// Stand-in for Minecraft 1.20.1 net.minecraft.client.option.GameOptions (intermediary class_315):
// the key bindings with their default keys, the perspective and a few plain settings.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_315 {
    private static final String MOVEMENT = "key.categories.movement";
    private static final String GAMEPLAY = "key.categories.gameplay";
    private static final String INVENTORY = "key.categories.inventory";
    private static final String MULTIPLAYER = "key.categories.multiplayer";
    private static final class_3675.class_307 KEY = class_3675.class_307.field_1668;
    private static final class_3675.class_307 MOUSE = class_3675.class_307.field_1672;

    public final class_304 field_1894 = new class_304("key.forward", KEY, GLFW.GLFW_KEY_W, MOVEMENT);
    public final class_304 field_1913 = new class_304("key.left", KEY, GLFW.GLFW_KEY_A, MOVEMENT);
    public final class_304 field_1881 = new class_304("key.back", KEY, GLFW.GLFW_KEY_S, MOVEMENT);
    public final class_304 field_1849 = new class_304("key.right", KEY, GLFW.GLFW_KEY_D, MOVEMENT);
    public final class_304 field_1903 = new class_304("key.jump", KEY, GLFW.GLFW_KEY_SPACE, MOVEMENT);
    public final class_304 field_1832 = new class_304("key.sneak", KEY, GLFW.GLFW_KEY_LEFT_SHIFT, MOVEMENT);
    public final class_304 field_1867 = new class_304("key.sprint", KEY, GLFW.GLFW_KEY_LEFT_CONTROL, MOVEMENT);
    public final class_304 field_1822 = new class_304("key.inventory", KEY, GLFW.GLFW_KEY_E, INVENTORY);
    public final class_304 field_1831 = new class_304("key.swapOffhand", KEY, GLFW.GLFW_KEY_F, INVENTORY);
    public final class_304 field_1869 = new class_304("key.drop", KEY, GLFW.GLFW_KEY_Q, INVENTORY);
    public final class_304 field_1904 = new class_304("key.use", MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GAMEPLAY);
    public final class_304 field_1886 = new class_304("key.attack", MOUSE, GLFW.GLFW_MOUSE_BUTTON_LEFT, GAMEPLAY);
    public final class_304 field_1907 = new class_304("key.playerlist", KEY, GLFW.GLFW_KEY_TAB, MULTIPLAYER);
    public final class_304[] field_1852 = new class_304[9];

    public boolean field_1842;         // hudHidden
    public boolean field_1837 = true;  // pauseOnLostFocus
    private final class_7172<Double> mouseSensitivity = new class_7172<>("options.sensitivity", 0.5);
    private class_5498 perspective = class_5498.field_26664;

    /**
     * Takes no arguments and reads no options file, unlike Minecraft's GameOptions, whose
     * constructor takes the client and a directory and loads options.txt from it, so every setting
     * here starts at its default.
     */
    public class_315() {
        for (int i = 0; i < 9; i++) {
            field_1852[i] = new class_304("key.hotbar." + (i + 1), KEY, GLFW.GLFW_KEY_1 + i, INVENTORY);
        }
    }

    public class_5498 method_31044() { return perspective; }

    public void method_31043(class_5498 perspective) { this.perspective = perspective; }

    public class_7172<Double> method_42495() { return mouseSensitivity; }
}
