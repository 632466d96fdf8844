/*
 * Lists the two limb choices shown in a Create scroll-option picker. Each choice pairs a
 * translation key built from its lowercased name with an icon cut from one shared 32×16 atlas. The
 * nested icon type keeps only a horizontal pixel offset per cell, and draws that 16×16 cell either
 * flat in a GUI or as a tinted unit quad through a vertex buffer.
 */
package com.taltanix.striders.liw;

import com.taltanix.striders.Striders;
import com.mojang.blaze3d.systems.RenderSystem;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.INamedIconOptions;
import com.simibubi.create.foundation.gui.AllIcons;

import java.util.Locale;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.joml.Matrix4f;

public enum LimbMode implements INamedIconOptions {
    LEG(Icon.LEG),
    ARM(Icon.ARM),
    ;

    private final Icon icon;

    LimbMode(Icon icon) {
        this.icon = icon;
    }

    @Override
    public AllIcons getIcon() {
        return icon;
    }

    @Override
    public String getTranslationKey() {
        // Locale.ROOT keeps the lowercasing independent of the system locale, so LEG always yields
        // a key ending in "leg".
        return "taltanix_striders.limb_mode." + name().toLowerCase(Locale.ROOT);
    }

    public static final class Icon extends AllIcons {
        public static final class_2960 ATLAS = Striders.id("textures/gui/limb_icons.png");
        public static final Icon LEG = new Icon(0);
        public static final Icon ARM = new Icon(1);
        private final int u;

        private Icon(int index) {
            // The parent's grid coordinates are left at zero; every drawing method here reads this
            // class's own atlas through u instead.
            super(0, 0);
            // Cells sit side by side, 16 pixels apart: LEG gets u 0 and ARM gets u 16, which is
            // why the atlas is 32 wide.
            this.u = index * 16;
        }

        @Override
        public void bind() {
            RenderSystem.setShaderTexture(0, ATLAS);
        }

        @Override
        public void render(class_332 graphics, int x, int y) {
            graphics.method_25291(ATLAS, x, y, 0, u, 0f, 16, 16, 32, 16);
        }

        @Override
        public void render(class_4587 ms, class_4597 buffer, int color) {
            class_4588 builder = buffer.getBuffer(class_1921.method_23028(ATLAS));
            Matrix4f matrix = ms.method_23760().method_23761();
            // Only the low 24 bits are taken as RGB; any alpha in color is dropped and the vertex
            // alpha is always 255.
            int r = (color >> 16) & 0xFF;
            int g = (color >> 8) & 0xFF;
            int b = color & 0xFF;
            // Texture coordinates are normalised by the 32-pixel atlas width: for ARM, u1 = 16/32
            // = 0.5 and u2 = 32/32 = 1.0, so the quad shows the right half.
            float u1 = u / 32f;
            float u2 = (u + 16) / 32f;
            vertex(builder, matrix, 0, 0, r, g, b, u1, 0);
            vertex(builder, matrix, 0, 1, r, g, b, u1, 1);
            vertex(builder, matrix, 1, 1, r, g, b, u2, 1);
            vertex(builder, matrix, 1, 0, r, g, b, u2, 0);
        }

        // Full-bright vertex with opaque tint
        private static void vertex(class_4588 builder, Matrix4f matrix, float x, float y, int r, int g, int b, float u, float v) {
            builder.method_22918(matrix, x, y, 0).method_1336(r, g, b, 255).method_22913(u, v).method_22916(0xF000F0).method_1344();
        }
    }
}
