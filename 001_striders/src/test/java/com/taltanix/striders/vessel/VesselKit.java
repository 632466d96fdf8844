package com.taltanix.striders.vessel;

import com.simibubi.create.api.equipment.potatoCannon.PotatoCannonProjectileType;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3965;
import net.minecraft.class_7923;
import org.joml.Vector3d;
import org.valkyrienskies.core.api.ships.ServerShip;
import org.valkyrienskies.mod.common.assembly.ShipAssembler;

/** What the vessel job tests share: the game, blocks set in the test's own area, right clicks and ships. */
final class VesselKit {
    static final Launcher GAME = Launcher.start(Path.of("").toAbsolutePath());
    static final class_3218 W = GAME.world;
    /** The game's coal, and a plain item for the tests to register as ammo. */
    static final class_1792 COAL = class_7923.field_41178.method_10223(new class_2960("coal")), SPUD = item("h11_spud");
    private static final List<ServerShip> SHIPS = new ArrayList<>();

    static {
        // SPUD is potato cannon ammo, as Create's data would make it.
        class_2378.method_10230(PotatoCannonProjectileType.REGISTRY, new class_2960("test", "h11_spud"),
                new PotatoCannonProjectileType(List.of(SPUD), 1.0f, 1.0f));
    }

    private static class_1792 item(String id) {
        return class_2378.method_10230(class_7923.field_41178, new class_2960("test", id), new class_1792(new class_1792.class_1793()));
    }

    /** A stone floor at y -1 under x0..x0+31, z -16..15, with air above it up to y 7. */
    static void floor(int x0) {
        for (int x = x0; x < x0 + 32; x++)
            for (int z = -16; z < 16; z++) {
                W.method_8652(new class_2338(x, -1, z), class_2246.field_10340.method_9564(), 2 | 16);
                for (int y = 0; y < 8; y++) W.method_8652(new class_2338(x, y, z), class_2246.field_10124.method_9564(), 2 | 16);
            }
    }

    /** The kind's block, facing dir where it can. */
    static class_2680 state(VKind kind, class_2350 dir) {
        class_2680 s = VesselContent.get(kind).method_9564();
        if (s.method_28498(class_2741.field_12525)) return s.method_11657(class_2741.field_12525, dir);
        return s.method_28498(class_2741.field_12481) && dir.method_10164() == 0 ? s.method_11657(class_2741.field_12481, dir) : s;
    }

    static <T extends class_2586> T put(class_2338 pos, VKind kind, class_2350 dir) {
        W.method_8652(pos, state(kind, dir), 3);
        @SuppressWarnings("unchecked") T be = (T) W.method_8321(pos);
        return be;
    }

    /** The server player's right click on the top of the block at pos, holding held, sneaking or not. */
    static class_1269 click(class_2338 pos, class_1799 held, boolean sneak) {
        GAME.player.method_6122(class_1268.field_5808, held);
        GAME.player.method_5660(sneak);
        try {
            return GAME.player.field_13974.method_14262(GAME.player, W, held, class_1268.field_5808,
                    new class_3965(class_243.method_24953(pos).method_1031(0, 0.5, 0), class_2350.field_11036, pos, false));
        } finally {
            GAME.player.method_5660(false);
        }
    }

    static class_2561 lastMessage() {
        return GAME.player.messages.get(GAME.player.messages.size() - 1);
    }

    static class_2561 text(String key, Object... args) {
        return class_2561.method_43469("taltanix_striders." + key, args);
    }

    /** Assembles the blocks into a ship; the ship goes again after the test (see {@link #sink}). */
    static ServerShip ship(class_2338... blocks) {
        ServerShip ship = ShipAssembler.assembleToShip(W, List.of(blocks), 1.0);
        SHIPS.add(ship);
        return ship;
    }

    /** Where a block that was at world pos sits in the ship's shipyard. */
    static class_2338 onShip(ServerShip ship, class_2338 pos) {
        Vector3d p = ship.getTransform().getWorldToShip().transformPosition(new Vector3d(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5));
        return class_2338.method_49637(p.x, p.y, p.z);
    }

    /** Each ship's acceleration over the next game tick: its change of velocity times 20. */
    static Vector3d[] accel(ServerShip... ships) {
        Vector3d[] v = new Vector3d[ships.length];
        for (int i = 0; i < ships.length; i++) v[i] = new Vector3d(ships[i].getVelocity());
        GAME.tick();
        for (int i = 0; i < ships.length; i++) v[i] = new Vector3d(ships[i].getVelocity()).sub(v[i]).mul(20);
        return v;
    }

    /** Removes the ships the test made, with their blocks. */
    static void sink() {
        for (ServerShip s : SHIPS) ShipAssembler.INSTANCE.deleteShip(W, s, true, false);
        SHIPS.clear();
    }

    private VesselKit() {}
}
