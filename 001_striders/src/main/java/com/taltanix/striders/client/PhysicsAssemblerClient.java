package com.taltanix.striders.client;

import com.taltanix.striders.liw.PhysicsAssemblerBlock;
import com.taltanix.striders.liw.PhysicsAssembly;

import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_746;

import org.valkyrienskies.mod.common.VSGameUtilsKt;

/**
 * Holding use on a Physics Assembler shows a meter beside the crosshair,
 * moved by the mouse. Letting go with the meter at the far end from where it
 * started sends the assemble or disassemble request; letting go anywhere else
 * does nothing.
 */
public final class PhysicsAssemblerClient {
    /**
     * null means no hold is in progress; every path that ends a hold sets it back to null.
     */
    private static class_2338 holding;
    private static float value, lastValue;
    private static float start; // where this press began: 0 to assemble, 1 to disassemble
    private static int lastNotch; // detent index last ticked, to click on crossing

    private PhysicsAssemblerClient() {}

    public static void register() {
        PhysicsAssemblerBlock.clientStart = (player, pos) -> {
            // Only the local player starts a hold, and only one at a time.
            if (!(player instanceof class_746) || holding != null) return;
            holding = pos.method_10062();
            // Start full on a ship (to disassemble), empty otherwise (to assemble).
            start = onStructure(pos) ? 1f : 0f;
            value = lastValue = start;
            // The start already sits on a detent, so it is not a crossing.
            lastNotch = Math.round(value * 4);
        };
        ClientTickEvents.END_CLIENT_TICK.register(PhysicsAssemblerClient::tick);
        HudRenderCallback.EVENT.register(PhysicsAssemblerClient::render);
    }

    private static boolean onStructure(class_2338 pos) {
        var mc = class_310.method_1551();
        return mc.field_1687 != null
                && VSGameUtilsKt.getShipManagingPos(mc.field_1687, pos) != null;
    }

    /**
     * Raw mouse movement while holding; only the vertical part moves the meter.
     * Returns whether it took the movement, so the view does not also turn.
     */
    public static boolean onMouseMove(double dx, double dy) {
        if (holding == null) return false;
        // Moves slowest near either end.
        float scalar = 0.5f - Math.abs(0.5f - value) + .05f;
        // Clamped to 0..1. At mid-meter, 80 units of dy move the value by 0.55.
        value = class_3532.method_15363(value + (float) (dy / 80.0 * scalar), 0f, 1f);

        // A click for every detent crossed, louder at the ends.
        int notch = Math.round(value * 4);
        if (notch != lastNotch) {
            lastNotch = notch;
            var mc = class_310.method_1551();
            if (mc.field_1724 != null) {
                boolean end = notch == 0 || notch == 4;
                mc.field_1724.method_5783(end ? class_3417.field_14962 : class_3417.field_14699,
                        end ? .5f : .3f, 0.8f + value * .3f);
            }
        }
        // Returns true whenever a hold is active, even with no change.
        return true;
    }

    private static void tick(class_310 mc) {
        class_746 player = mc.field_1724;
        if (holding == null) return;
        // Losing the player or level ends the hold silently.
        if (player == null || mc.field_1687 == null) { holding = null; return; }
        // Snapshotted every held tick so render can interpolate between ticks.
        lastValue = value;

        class_2680 state = mc.field_1687.method_8320(holding);
        boolean near = VSGameUtilsKt.squaredDistanceBetweenInclShips(mc.field_1687,
                player.method_23317(), player.method_23320(), player.method_23321(),
                holding.method_10263() + .5, holding.method_10264() + .5, holding.method_10260() + .5) < 6 * 6;
        if (!(state.method_26204() instanceof PhysicsAssemblerBlock) || !near) {
            holding = null;
            return;
        }

        // Still held: wait for the release.
        if (mc.field_1690.field_1904.method_1434()) return;

        // Released: send the request only if the meter reached the far end
        // from where it started.
        float target = 1f - start;
        // Same 0.02 tolerance as the lit mark in render, so a lit mark always sends.
        if (Math.abs(value - target) < 0.02f) {
            class_2540 buf = new class_2540(Unpooled.buffer());
            buf.method_10807(holding);
            ClientPlayNetworking.send(PhysicsAssembly.CHANNEL, buf);
            player.method_5783(class_3417.field_15134, 0.5f, start > 0.5f ? 0.6f : 0.8f);
        } else if (Math.abs(value - start) > 0.05f) {
            player.method_5783(class_3417.field_14962, 0.4f, 0.5f);
        }
        holding = null;
    }

    private static void render(class_332 g, float partial) {
        class_310 mc = class_310.method_1551();
        if (holding == null || mc.field_1690.field_1842) return;
        // Interpolated between the last tick's value and now by the frame's partial tick.
        float v = class_3532.method_16439(partial, lastValue, value);
        int cx = g.method_51421() / 2;
        int cy = g.method_51443() / 2;

        // A vertical meter to the right of the crosshair; the handle moves
        // down as the value rises.
        final int w = 14, h = 72;
        int x = cx + 12, y = cy - h / 2;
        g.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF1A1410);
        g.method_25294(x, y, x + w, y + h, 0xFF6B4A2A);
        g.method_25294(x + 1, y + 1, x + w - 1, y + 2, 0xFFA87A48);

        // The track.
        g.method_25294(x + 5, y + 5, x + w - 5, y + h - 5, 0xFF1E1A16);
        for (int i = 0; i <= 4; i++) { // quarter ticks
            // h − 12 = 60 spread over four steps puts the marks at y+6, +21, +36, +51, +66.
            int ty = y + 6 + i * (h - 12) / 4;
            g.method_25294(x + 2, ty, x + 4, ty + 1, 0xFFD8B070);
            g.method_25294(x + w - 4, ty, x + w - 2, ty + 1, 0xFFD8B070);
        }

        // The target mark at the far end from the start, lit once reached.
        float target = 1f - start;
        boolean home = Math.abs(v - target) < 0.02f;
        // Target 1 sits at the bottom, because the handle moves down as the value rises.
        int zy = target > 0.5f ? y + h - 6 : y + 2;
        g.method_25294(x + 3, zy, x + w - 3, zy + 4, home ? 0xFF7CFF8A : 0xFF3A5A40);

        // The handle.
        int fy = y + 4 + Math.round(v * (h - 20));

        g.method_25294(x - 3, fy - 1, x + w + 3, fy + 13, 0xFF1A1410);
        g.method_25294(x - 2, fy, x + w + 2, fy + 12, 0xFFC9963F);
        g.method_25294(x - 2, fy, x + w + 2, fy + 2, 0xFFF0C878);
        g.method_25294(x - 2, fy + 10, x + w + 2, fy + 12, 0xFF8A5F22);

        class_327 font = mc.field_1772;
        class_2561 label = class_2561.method_43471(home ? "taltanix_striders.physics_assembler.let_go"
                : start > 0.5f ? "taltanix_striders.physics_assembler.pull_disassemble"
                : "taltanix_striders.physics_assembler.pull_assemble");
        g.method_51439(font, label, x + w + 6, cy - 4, home ? 0x7CFF8A : 0xE0E0E0, true);
    }
}
