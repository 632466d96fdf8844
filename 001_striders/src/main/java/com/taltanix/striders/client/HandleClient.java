package com.taltanix.striders.client;

import com.taltanix.striders.liw.HandleBlock;
import com.taltanix.striders.liw.HandleServer;

import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_746;

import org.joml.Vector3d;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/** Client side of {@link HandleBlock}: starts a hold on a targeted handle, keeps it alive while the key
 *  is held, and tells the server about it. */
public final class HandleClient {

    /** Furthest hold distance, in blocks. */
    private static final double MAX_RANGE = 5.0;
    /** How far the handle may get from the eyes before letting go, in blocks. */
    private static final double HOLD_REACH = 9.0;

    /** The handle being held, if any. */
    private static class_2338 holding;
    /** Hold distance, -1 when not holding. */
    private static float range = -1;
    /** When set, the held structure is pulled toward the player; otherwise the player is pulled toward
     *  the handle. */
    private static boolean dragging;

    private HandleClient() {}

    public static void register() {
        HandleBlock.clientStart = (player, pos) -> {
            if (player instanceof class_746 local) start(local, pos);
        };

        ClientTickEvents.END_CLIENT_TICK.register(HandleClient::tick);
    }

    /** The handle's grab point in world space, moved off the ship when it sits on one. */
    private static Vector3d center(class_1937 level, class_2338 pos, class_2680 state) {
        Vector3d c = HandleBlock.grabCenter(pos, state);
        Ship ship = VSGameUtilsKt.getShipManagingPos(level, pos);
        if (ship != null) ship.getShipToWorld().transformPosition(c);
        return c;
    }

    private static void start(class_746 player, class_2338 pos) {
        class_2680 state = player.method_37908().method_8320(pos);
        if (!(state.method_26204() instanceof HandleBlock)) return;

        Vector3d c = center(player.method_37908(), pos, state);

        class_243 eye = player.method_33571();
        double reach = class_310.method_1551().field_1761 == null ? 4.5
                : class_310.method_1551().field_1761.method_2904();

        range = (float) Math.min(c.distance(eye.field_1352, eye.field_1351, eye.field_1350), Math.min(MAX_RANGE, reach));
        // Sneaking, or holding a handle on a light structure, drags the structure instead.
        dragging = player.method_5715() || HandleBlock.onLightStructure(player.method_37908(), pos);

        holding = pos.method_10062();
        player.method_6104(class_1268.field_5808);
        send(holding, dragging ? range : -1, false);
    }

    private static void stop() {
        if (holding != null) send(holding, -1, true);
        holding = null;
        range = -1;
    }

    private static void tick(class_310 mc) {
        class_746 player = mc.field_1724;

        if (player == null || mc.field_1687 == null) {
            holding = null;
            return;
        }

        if (holding == null) {
            if (mc.field_1690.field_1904.method_1434() && !mc.field_1690.field_1832.method_1434()
                    && !player.method_6115() && HandleBlock.canHold(player)) {
                // Start a hold when the key is pressed while looking at a handle within reach.
                class_243 eye = player.method_33571();
                double reach = mc.field_1761 == null ? 4.5
                        : mc.field_1761.method_2904();
                class_3965 hit = mc.field_1687.method_17742(new class_3959(
                        eye, eye.method_1019(player.method_5720().method_1021(reach)),
                        class_3959.class_3960.field_17559,
                        class_3959.class_242.field_1348, player));
                if (mc.field_1687.method_8320(hit.method_17777()).method_26204() instanceof HandleBlock) {
                    start(player, hit.method_17777());
                }
            }
            return;
        }

        class_2680 state = mc.field_1687.method_8320(holding);
        if (!mc.field_1690.field_1904.method_1434() || !(state.method_26204() instanceof HandleBlock)
                || !HandleBlock.canHold(player) || player.method_29504() || player.method_7325()) {
            stop();
            return;
        }

        Vector3d c = center(mc.field_1687, holding, state);
        class_243 eye = player.method_33571();
        if (c.distance(eye.field_1352, eye.field_1351, eye.field_1350) > HOLD_REACH) {
            stop();
            return;
        }

        // Keep the arm raised in first person.
        if (!mc.field_1773.method_19418().method_19333()) {
            player.field_6279 = 0;
            player.field_6252 = true;
            player.field_6266 = class_1268.field_5808;
        }
        // Holding on ends elytra flight.
        if (player.method_6128()) player.method_23670();

        // Dragging, or flying, leaves the pulling to the server at the chosen range.
        if (dragging || player.method_31549().field_7479) {
            send(holding, range, false);
            return;
        }

        // Forward and back reel the hold distance in and out.
        if (player.field_3913.field_3910) range = (float) Math.max(1.0, Math.min(MAX_RANGE, range - 0.5f));
        if (player.field_3913.field_3909) range = (float) Math.max(1.0, Math.min(MAX_RANGE, range + 0.5f));

        send(holding, -1, false);

        class_243 look = player.method_5720();
        // Pull the player toward a point back along the look direction from the handle, further out when
        // looking down, at a capped speed.
        class_243 anchor = new class_243(c.x, c.y, c.z)
                .method_1019(look.method_1021(-(range * 0.4) - Math.max(-look.field_1351, 0.0)));
        class_243 pull = anchor.method_1020(eye);
        double len = pull.method_1033();
        if (len > 2.0) pull = pull.method_1021(2.0 / len);

        class_243 velocity = player.method_18798().method_1021(0.25).method_1019(pull.method_1021(0.3));
        player.method_18799(velocity);
        player.method_38785();
    }

    private static void send(class_2338 pos, float range, boolean remove) {
        class_2540 buf = new class_2540(Unpooled.buffer());
        buf.method_10807(pos);
        buf.writeFloat(range);
        buf.writeBoolean(remove);
        ClientPlayNetworking.send(HandleServer.CHANNEL, buf);
    }
}
