// Stand-in for Mojang blaze3d com.mojang.blaze3d.systems.RenderSystem: there is no GL here, so each
// call only records the render state it sets, readable through the getters.
package com.mojang.blaze3d.systems;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;

/**
 * Real RenderSystem asserts the render thread and calls GL, and its getShaderTexture returns an
 * int id; these calls only store state, and the is- and getScissor getters exist only here.
 */
public final class RenderSystem {
    private static boolean blend;
    private static boolean defaultBlendFunc;
    private static boolean depthTest;
    private static int[] scissor;
    private static final float[] SHADER_COLOR = {1, 1, 1, 1};
    private static final Map<Integer, class_2960> SHADER_TEXTURES = new ConcurrentHashMap<>();

    private RenderSystem() {}

    public static void enableBlend() { blend = true; }

    public static void disableBlend() { blend = false; }

    public static void defaultBlendFunc() { defaultBlendFunc = true; }

    public static void enableDepthTest() { depthTest = true; }

    public static void disableDepthTest() { depthTest = false; }

    public static void enableScissor(int x, int y, int width, int height) { scissor = new int[] {x, y, width, height}; }

    public static void disableScissor() { scissor = null; }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        SHADER_COLOR[0] = red;
        SHADER_COLOR[1] = green;
        SHADER_COLOR[2] = blue;
        SHADER_COLOR[3] = alpha;
    }

    public static void setShaderTexture(int slot, class_2960 texture) { SHADER_TEXTURES.put(slot, texture); }

    public static boolean isBlendEnabled() { return blend; }

    public static boolean isDefaultBlendFunc() { return defaultBlendFunc; }

    public static boolean isDepthTestEnabled() { return depthTest; }

    /** {x, y, width, height} of the active scissor box, or null when none. */
    public static int[] getScissor() { return scissor == null ? null : scissor.clone(); }

    public static float[] getShaderColor() { return SHADER_COLOR.clone(); }

    public static class_2960 getShaderTexture(int slot) { return SHADER_TEXTURES.get(slot); }
}
