// Stand-in for Create 6 com.simibubi.create.foundation.gui.AllIcons: a 16x16 icon cell of Create's icon atlas, drawn into GUIs or into a world render buffer.
package com.simibubi.create.foundation.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import org.joml.Matrix4f;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

public class AllIcons {
    public static final class_2960 ICON_ATLAS = new class_2960("create", "textures/gui/icons.png");
    public static final int ICON_ATLAS_SIZE = 256;

    public static final AllIcons I_CONFIRM = new AllIcons(0, 1);
    public static final AllIcons I_TRASH = new AllIcons(1, 1);

    private final int iconX;
    private final int iconY;

    /** The icon in column x, row y of the atlas. */
    public AllIcons(int x, int y) {
        this.iconX = x * 16;
        this.iconY = y * 16;
    }

    public void bind() {
        RenderSystem.setShaderTexture(0, ICON_ATLAS);
    }

    public void render(class_332 graphics, int x, int y) {
        graphics.method_25291(ICON_ATLAS, x, y, 0, iconX, iconY, 16, 16, ICON_ATLAS_SIZE, ICON_ATLAS_SIZE);
    }

    /** A full-bright unit quad with this icon, tinted by the RGB color. */
    public void render(class_4587 ms, class_4597 buffer, int color) {
        class_4588 builder = buffer.getBuffer(class_1921.method_23028(ICON_ATLAS));
        Matrix4f matrix = ms.method_23760().method_23761();
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        float u1 = iconX / (float) ICON_ATLAS_SIZE;
        float u2 = (iconX + 16) / (float) ICON_ATLAS_SIZE;
        float v1 = iconY / (float) ICON_ATLAS_SIZE;
        float v2 = (iconY + 16) / (float) ICON_ATLAS_SIZE;
        vertex(builder, matrix, 0, 0, r, g, b, u1, v1);
        vertex(builder, matrix, 0, 1, r, g, b, u1, v2);
        vertex(builder, matrix, 1, 1, r, g, b, u2, v2);
        vertex(builder, matrix, 1, 0, r, g, b, u2, v1);
    }

    private static void vertex(class_4588 builder, Matrix4f matrix, float x, float y, int r, int g, int b, float u, float v) {
        builder.method_22918(matrix, x, y, 0).method_1336(r, g, b, 255).method_22913(u, v).method_22916(0xF000F0).method_1344();
    }
}
