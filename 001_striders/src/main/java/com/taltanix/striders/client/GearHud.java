package com.taltanix.striders.client;

import com.taltanix.striders.Striders;
import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/** Draws the pilot's gear bar above the hotbar with the gear number over it, or the jump charge while a
 *  jump is being held. */
public final class GearHud {

    private static final class_2960 BASE = Striders.id("textures/gui/sprites/hud/updated_hud_base.png");
    private static final class_2960 EMPTY = Striders.id("textures/gui/sprites/hud/updated_hud_empty.png");
    private static final class_2960 FULL = Striders.id("textures/gui/sprites/hud/updated_hud_full.png");

    /** The bar is drawn at its textures' own size. */
    private static final int WIDTH = 182;
    private static final int HEIGHT = 16;

    /** Where each gear ends on the bar, in pixels. */
    private static final int[] GEAR_END = {34, 69, 109, 144, 182};

    /** Label colour. */
    private static final int GEAR_TEXT = 0x8F94A0;

    /** Colour of the outline drawn behind the label. */
    private static final int OUTLINE = 0x212732;

    /** The fill currently drawn, eased toward the gear's end; -1 when not piloting. */
    private static float shown = -1;
    private static long lastNanos;

    /** How fast the bar eases toward its target, per second. */
    private static final float EASE = 12.0f;

    private GearHud() {}

    static void register() {
        HudRenderCallback.EVENT.register((graphics, partial) -> {
            if (!PilotInput.isActive()) { shown = -1; return; }
            // The bar textures are drawn with alpha blending.
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            render(graphics, partial);
            RenderSystem.disableBlend();
        });
    }

    private static void render(class_332 graphics, float partialTick) {
        class_310 mc = class_310.method_1551();

        // F1 hides the HUD, so the bar hides with it.
        if (mc.field_1690.field_1842) return;

        // While a jump is charging, the bar shows the charge instead of the gear.
        float charge = PilotInput.jumpCharge(partialTick);
        if (charge >= 0) {
            bar(graphics, WIDTH, Math.round(charge * WIDTH),
                    Math.round(charge * 100) + "%");
            return;
        }

        int gear = Math.max(0, Math.min(GEAR_END.length - 1, PilotInput.gear()));
        float target = GEAR_END[gear];

        long now = System.nanoTime();
        float dt = shown < 0 ? 1 : Math.min(0.25f, (now - lastNanos) / 1_000_000_000f);
        lastNanos = now;
        shown = shown < 0 ? target : shown + (target - shown) * (1 - (float) Math.exp(-EASE * dt));

        // The bar is only opened up as far as the top gear.
        int top = Math.max(0, Math.min(GEAR_END.length - 1, PilotInput.topGear()));
        bar(graphics, GEAR_END[top], Math.round(shown), String.valueOf(gear + 1));
    }

    /** Draws the base, the empty part up to {@code open}, the full part up to {@code filled}, and
     *  {@code label} outlined and centred above the bar. */
    private static void bar(class_332 graphics, int open, int filled, String label) {
        int x = graphics.method_51421() / 2 - WIDTH / 2;
        int y = graphics.method_51443() - 22 - HEIGHT;

        graphics.method_25290(BASE, x, y, 0, 0, WIDTH, HEIGHT, WIDTH, HEIGHT);

        int e = Math.max(0, Math.min(WIDTH, open));
        if (e > 0) graphics.method_25290(EMPTY, x, y, 0, 0, e, HEIGHT, WIDTH, HEIGHT);

        int w = Math.max(0, Math.min(WIDTH, filled));
        if (w > 0) graphics.method_25290(FULL, x, y, 0, 0, w, HEIGHT, WIDTH, HEIGHT);

        // Outline the label by drawing it offset one pixel each way first.
        class_327 font = class_310.method_1551().field_1772;
        int lx = (graphics.method_51421() - font.method_1727(label)) / 2;
        int ly = y - 9;
        graphics.method_51433(font, label, lx + 1, ly, OUTLINE, false);
        graphics.method_51433(font, label, lx - 1, ly, OUTLINE, false);
        graphics.method_51433(font, label, lx, ly + 1, OUTLINE, false);
        graphics.method_51433(font, label, lx, ly - 1, OUTLINE, false);
        graphics.method_51433(font, label, lx, ly, GEAR_TEXT, false);
    }
}
