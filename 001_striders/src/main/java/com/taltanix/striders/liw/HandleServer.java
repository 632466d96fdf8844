package com.taltanix.striders.liw;

import com.taltanix.striders.mixin.ServerGamePacketListenerAccessor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.joml.Vector3d;
import org.joml.primitives.AABBdc;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/**
 * Server side of the handle block: which players grab which handle. The hold is sent on every
 * change and TTL-renewed by the client, so packet loss can't leave a grab stuck on.
 */
public final class HandleServer {
    /**
     * Client packets on this channel carry a block position, a float range and a remove flag, in
     * that order.
     */
    public static final class_2960 CHANNEL = new class_2960("taltanix_striders", "handle_hold");

    /**
     * A positive range is clamped to 2–2.5 blocks from the eye, so a range of 10 pulls to 2.5.
     */
    private static final double DRAG_MIN = 2.0;
    private static final double DRAG_MAX = 2.5;
    /**
     * Ticks a hold survives without renewal. A fresh hold at 5 acts for five ticks and is dropped
     * on the sixth.
     */
    private static final int TTL = 5;

    private record Hold(class_3218 level, class_2338 pos, float range, int ttl) {
        /** Tells the handle's neighbours, so a comparator reads the hold's start or end. */
        void refresh() {
            level.method_8455(pos, level.method_8320(pos).method_26204());
        }
    }

    /**
     * Only touched on the server thread: the receiver hands its work over through server.execute.
     */
    private static final Map<UUID, Hold> HOLDS = new HashMap<>();

    private HandleServer() {}

    public static void register() {
        ServerPlayNetworking.registerGlobalReceiver(CHANNEL, (server, player, handler, buf, sender) -> {
            class_2338 pos = buf.method_10811();
            float range = buf.readFloat();
            boolean remove = buf.readBoolean();
            // Runs on the server thread, not the network thread, so HOLDS and the level aren't
            // touched concurrently.
            server.execute(() -> update(player, pos, range, remove));
        });
        ServerTickEvents.END_SERVER_TICK.register(HandleServer::tick);
    }

    public static boolean held(class_1937 level, class_2338 pos) {
        for (Hold hold : HOLDS.values()) {
            if (hold.level == level && hold.pos.equals(pos)) return true;
        }
        return false;
    }

    private static void update(class_3222 player, class_2338 pos, float range, boolean remove) {
        class_3218 level = player.method_51469();
        Hold before = HOLDS.get(player.method_5667());
        // A hold is refused or ended on request, when the player is more than 10 blocks away
        // (squared distance 100, ships included; checked before the block is read), when the block
        // is no longer a handle, or when canHold fails.
        if (remove
                || VSGameUtilsKt.squaredDistanceBetweenInclShips(level, player.method_23317(), player.method_23320(), player.method_23321(),
                        pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5) > 100
                || !(level.method_8320(pos).method_26204() instanceof HandleBlock)
                || !HandleBlock.canHold(player)) {
            if (before != null) {
                HOLDS.remove(player.method_5667());
                // The released handle's block is refreshed, as on every hold that ends.
                before.refresh();
            }
            return;
        }
        Hold hold = new Hold(level, pos.method_10062(), range, TTL);
        HOLDS.put(player.method_5667(), hold);
        // A renewal of the same handle only resets the TTL. Only a new or moved grab refreshes the
        // block, and a moved grab refreshes the handle it left too.
        if (before == null || !before.pos.equals(pos)) {
            hold.refresh();
            if (before != null) before.refresh();
        }
    }

    private static void tick(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Hold>> it = HOLDS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Hold> entry = it.next();
            Hold hold = entry.getValue();
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            // Players who left, died, changed level or stopped renewing are dropped, and their
            // handle refreshed.
            if (player == null || player.method_29504() || player.method_51469() != hold.level || hold.ttl <= 0) {
                it.remove();
                hold.refresh();
                continue;
            }
            // Hold is a record, so the countdown swaps in a new value. setValue is allowed
            // mid-iteration.
            entry.setValue(new Hold(hold.level, hold.pos, hold.range, hold.ttl - 1));
            if (hold.range < 0) {
                // Negative range: no drag, just reset landing and the flight-kick counter.
                player.method_38785();
                ((ServerGamePacketListenerAccessor) player.field_13987).taltanix_striders$setAboveGroundTickCount(0);
                continue;
            }
            drag(player, hold);
        }
    }

    private static void drag(class_3222 player, Hold hold) {
        LoadedServerShip ship = VSGameUtilsKt.getShipObjectManagingPos(hold.level, hold.pos);
        if (ship == null) return;
        boolean light = HandleBlock.onLightStructure(hold.level, hold.pos);
        // A heavy build is only dragged while one of these player checks holds; a light one is
        // dragged either way.
        if (!light && !player.method_24828() && !player.method_5799() && !player.method_31549().field_7479 && !player.method_6101()) return;
        AABBdc box = ship.getWorldAABB();
        class_243 feet = player.method_19538();
        // Feet inside the ship's world box, with 0.1 below and 0.6 above added, count as standing
        // on it.
        if (box != null && feet.field_1352 > box.minX() && feet.field_1352 < box.maxX()
                && feet.field_1350 > box.minZ() && feet.field_1350 < box.maxZ()
                && feet.field_1351 > box.minY() - 0.1 && feet.field_1351 < box.maxY() + 0.6) {
            return; // standing on it; don't launch their feet out from under them
        }
        class_2680 state = hold.level.method_8320(hold.pos);
        if (!(state.method_26204() instanceof HandleBlock)) return;
        double reach = Math.max(DRAG_MIN, Math.min(hold.range, DRAG_MAX));
        class_243 eye = player.method_33571();
        class_243 look = player.method_5720();
        // The target sits reach blocks along the look direction from the eye.
        Vector3d target = new Vector3d(eye.field_1352 + look.field_1352 * reach,
                eye.field_1351 + look.field_1351 * reach,
                eye.field_1350 + look.field_1350 * reach);
        HandlePull pull = HandlePull.on(ship);
        // pull is null when Valkyrien Skies couldn't take the attachment. The grab then does
        // nothing.
        if (pull != null) pull.hold(HandleBlock.grabCenter(hold.pos, state), target, light);
    }
}
