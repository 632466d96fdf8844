// Stand-in for LWJGL 3 org.lwjgl.glfw.GLFW: there is no native GLFW and no window here. The key and button
// codes the code uses; a mouse button reads as held when the client's mouse handler (class_312) recorded it
// pressed on its button callback; the other calls do what they would on a window that does not exist: nothing.
package org.lwjgl.glfw;

import net.minecraft.class_310;

public final class GLFW {
    public static final int GLFW_RELEASE = 0;
    public static final int GLFW_PRESS = 1;

    public static final int GLFW_MOUSE_BUTTON_LEFT = 0;
    public static final int GLFW_MOUSE_BUTTON_RIGHT = 1;

    public static final int GLFW_KEY_SPACE = 32;
    public static final int GLFW_KEY_1 = 49;
    public static final int GLFW_KEY_A = 65;
    public static final int GLFW_KEY_D = 68;
    public static final int GLFW_KEY_E = 69;
    public static final int GLFW_KEY_F = 70;
    public static final int GLFW_KEY_G = 71;
    public static final int GLFW_KEY_N = 78;
    public static final int GLFW_KEY_Q = 81;
    public static final int GLFW_KEY_R = 82;
    public static final int GLFW_KEY_S = 83;
    public static final int GLFW_KEY_V = 86;
    public static final int GLFW_KEY_W = 87;
    public static final int GLFW_KEY_X = 88;
    public static final int GLFW_KEY_Z = 90;
    public static final int GLFW_KEY_ESCAPE = 256;
    public static final int GLFW_KEY_TAB = 258;
    public static final int GLFW_KEY_LEFT_SHIFT = 340;
    public static final int GLFW_KEY_LEFT_CONTROL = 341;
    public static final int GLFW_KEY_LEFT_ALT = 342;

    private GLFW() {}

    public static int glfwGetMouseButton(long window, int button) {
        class_310 client = class_310.method_1551();
        boolean held = client != null && window == client.method_22683().method_4490() && client.field_1729.held.contains(button);
        return held ? GLFW_PRESS : GLFW_RELEASE;
    }

    public static void glfwSetWindowPos(long window, int xpos, int ypos) { }
}
