package com.taltanix.striders.client;

import com.taltanix.striders.Pilots;
import com.taltanix.striders.Striders;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;
import org.valkyrienskies.mod.common.entity.ShipMountingEntity;

/**
 * Sends the pilot's keys to the server while seated in a strider seat; when not seated, sends
 * an all-released input.
 */
final class PilotKeys {

    private static final String CATEGORY = "key.categories.taltanix_striders";

    private static final class_304 GEAR =
            new class_304("key.taltanix_striders.gear", class_3675.class_307.field_1668, GLFW.GLFW_KEY_N, CATEGORY);

    private static Pilots.Input sent = Pilots.Input.NONE;
    /** Gear key presses counted so far, sent as a running count. */
    private static int gearPresses = 0;
    /** Ticks since the last send; while piloting an unchanged input is resent every 20 ticks. */
    private static int quiet = 0;

    private PilotKeys() {}

    static void register() {
        KeyBindingHelper.registerKeyBinding(GEAR);
        ClientTickEvents.END_CLIENT_TICK.register(PilotKeys::tick);
    }

    private static void tick(class_310 mc) {
        // Piloting only while riding a ship mount whose block is the strider seat.
        boolean piloting = mc.field_1724 != null && mc.field_1687 != null
                && mc.field_1724.method_5854() instanceof ShipMountingEntity seat
                && mc.field_1687.method_8320(seat.method_24515()).method_27852(Striders.SEAT);

        Pilots.Input input;
        // An open screen sends the released input.
        if (piloting && mc.field_1755 == null) {
            class_315 options = mc.field_1690;
            // The count is never reset; it keeps growing across sessions.
            while (GEAR.method_1436())
                gearPresses++;
            input = new Pilots.Input(
                        (options.field_1894.method_1434() ? 1 : 0) - (options.field_1881.method_1434() ? 1 : 0),
                        (options.field_1913.method_1434() ? 1 : 0) - (options.field_1849.method_1434() ? 1 : 0),
                        options.field_1867.method_1434(),
                        options.field_1903.method_1434(),
                        PilotInput.RAISE.method_1434(),
                        PilotInput.LOWER.method_1434(),
                        gearPresses);
        } else {
            // Gear presses outside the seat are dropped
            while (GEAR.method_1436()) {
            }
            input = new Pilots.Input(0, 0, false, false, false, false, gearPresses);
        }

        // With no connection, nothing is recorded as sent, so the input goes out once one exists.
        if (mc.method_1562() == null || !ClientPlayNetworking.canSend(Pilots.CHANNEL))
            return;
        // Unchanged input is only resent while piloting, every 20 ticks
        if (input.equals(sent) && (++quiet < 20 || !piloting))
            return;
        quiet = 0;
        sent = input;

        class_2540 buf = PacketByteBufs.create();
        input.write(buf);
        ClientPlayNetworking.send(Pilots.CHANNEL, buf);
    }
}
