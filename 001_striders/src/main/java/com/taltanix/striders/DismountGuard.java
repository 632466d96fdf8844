package com.taltanix.striders;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/**
 * Picks a free dismount spot next to a seat on a ship and, for a few ticks afterwards, puts the
 * player back on it if something moves them too far away.
 */
public final class DismountGuard {
    /**
     * Dismount spots and corrections are logged under this name.
     */
    private static final Logger LOG = LoggerFactory.getLogger("taltanix_striders/dismount");
    /** How far a watched player may be from their spot before being put back. */
    private static final double STRAY = 4.0;
    /**
     * The countdown drops before it is checked, so a watch of 10 can put a player back on at most
     * 9 ticks.
     */
    private static final int WATCH_TICKS = 10;

    /** uuid -> { the spot we put them at, ticks left to watch }. */
    private static final Map<UUID, Object[]> WATCHED = new ConcurrentHashMap<>();

    private DismountGuard() {
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (WATCHED.isEmpty()) {
                return;
            }
            // A concurrent map lets spot() add entries while this loop runs. Removing through the
            // iterator is fine mid-walk.
            Iterator<Map.Entry<UUID, Object[]>> it = WATCHED.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Object[]> e = it.next();
                Object[] w = e.getValue();
                class_3222 p = server.method_3760().method_14602(e.getKey());
                // The count goes down before any other check, so every entry expires even if
                // nothing else happens to it.
                int left = (int) w[1] - 1;
                w[1] = left;
                // Entries end early when the player is gone from the player list or the guard on
                // this line fires.
                if (p == null || p.method_5765() || left <= 0) {
                    it.remove();
                    continue;
                }
                class_243 spot = (class_243) w[0];
                // This is a true distance, not a squared one, so it compares straight with STRAY
                // in blocks.
                double off = p.method_19538().method_1022(spot);
                if (off > STRAY) {
                    LOG.warn("{} was moved {} blocks off their dismount spot {}; putting them back",
                            p.method_7334().getName(), String.format("%.1f", off), spot);
                    // The entry stays in the map after this, so the player can be put back again
                    // on each tick until the count runs out.
                    p.method_5859(spot.field_1352, spot.field_1351, spot.field_1350);
                }
            }
        });
    }

    /**
     * Where a dismount should put the rider, in world space. Null on the client, for removed
     * entities, or when the vehicle is not on a ship.
     */
    @Nullable
    public static class_243 spot(class_1309 rider, class_1297 vehicle) {
        class_1937 level = rider.method_37908();
        // Only the server picks spots and registers watches.
        if (level.field_9236 || rider.method_31481() || vehicle.method_31481()) {
            return null;
        }
        Ship ship = VSGameUtilsKt.getShipManagingPos(level, vehicle.method_24515());
        if (ship == null) {
            return null;
        }
        class_2338 seat = vehicle.method_24515();
        class_243 local = null;
        // Candidates in order: straight above, then the four sides, then those sides one block up,
        // then two above. The first one with both feet and head space free wins.
        class_2338[] tries = {
                seat.method_10084(),
                seat.method_10095(), seat.method_10072(), seat.method_10078(), seat.method_10067(),
                seat.method_10084().method_10095(), seat.method_10084().method_10072(),
                seat.method_10084().method_10078(), seat.method_10084().method_10067(),
                seat.method_10086(2) };
        for (class_2338 p : tries) {
            if (free(level, p) && free(level, p.method_10084())) {
                // The spot is centred in the block and raised 0.05 above its floor. It is in
                // ship-local coordinates until it is transformed below.
                local = new class_243(p.method_10263() + 0.5, p.method_10264() + 0.05, p.method_10260() + 0.5);
                break;
            }
        }
        if (local == null) {
            // Nothing free around the seat: put the rider just above it.
            local = vehicle.method_19538().method_1031(0, 1.2, 0);
        }
        // Ship-local to world: this is the position the caller receives and the one that gets
        // watched.
        var w = ship.getShipToWorld().transformPosition(new Vector3d(local.field_1352, local.field_1351, local.field_1350));
        class_243 world = new class_243(w.x, w.y, w.z);
        if (rider instanceof class_3222 player) {
            LOG.info("{} gets off a seat on ship {} at {} (rider was at {})",
                    player.method_7334().getName(), ship.getId(), world, rider.method_19538());
            // This replaces any earlier watch for the same player. Riders that are not server
            // players are never watched.
            WATCHED.put(player.method_5667(), new Object[] { world, WATCH_TICKS });
        }
        return world;
    }

    private static boolean free(class_1937 level, class_2338 p) {
        // A block is free only when its collision shape is completely empty.
        return level.method_8320(p).method_26220(level, p).method_1110();
    }
}
