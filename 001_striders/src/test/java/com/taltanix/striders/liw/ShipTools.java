package com.taltanix.striders.liw;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3965;

import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.core.api.ships.PhysShip;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.core.api.ships.ShipPhysicsListener;
import org.valkyrienskies.core.api.world.PhysLevel;
import org.valkyrienskies.mod.common.assembly.ShipAssembler;

/** What the ship-tool tests build in their part of the world (x 3000..3999). */
final class ShipTools {
    static final Launcher GAME = Launcher.start(Path.of("").toAbsolutePath());

    private ShipTools() {}

    /** Stone at y -1 under x0..x1, z0..z1. */
    static void floor(int x0, int x1, int z0, int z1) {
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++) GAME.world.method_8652(new class_2338(x, -1, z), class_2246.field_10340.method_9564(), 2 | 16);
    }

    static void set(class_2338 pos, class_2680 state) {
        GAME.world.method_8652(pos, state, 3);
    }

    static LoadedServerShip ship(class_2338... blocks) {
        return (LoadedServerShip) ShipAssembler.assembleToShip(GAME.world, List.of(blocks), 1.0);
    }

    /** Where a block that stood at {@code pos} sits in the ship's yard. */
    static class_2338 yard(Ship ship, class_2338 pos) {
        Vector3d p = ship.getWorldToShip().transformPosition(new Vector3d(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5));
        return class_2338.method_49637(p.x, p.y, p.z);
    }

    static Vector3d world(Ship ship, Vector3dc shipPoint) {
        return ship.getShipToWorld().transformPosition(new Vector3d(shipPoint));
    }

    /** Both the server player and the client's own player stand at the feet position, looking at {@code at}. */
    static void stand(double x, double y, double z, Vector3dc at) {
        double dx = at.x() - x, dy = at.y() - (y + 1.62), dz = at.z() - z;
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        for (class_1657 p : List.of(GAME.player, GAME.client.field_1724)) {
            p.method_5808(x, y, z, yaw, pitch);
            p.method_18800(0, 0, 0);
            p.method_5660(false);
        }
    }

    static void hold(class_1657 player, class_1799 stack) {
        player.method_6122(class_1268.field_5808, stack);
    }

    static class_3965 hit(class_2338 pos, class_2350 side) {
        return new class_3965(class_243.method_24953(pos).method_1031(side.method_10148() * 0.5, side.method_10164() * 0.5, side.method_10165() * 0.5), side, pos, false);
    }

    /** The server player's right click on a block face, routed as the server routes it. */
    static class_1269 use(class_2338 pos, class_2350 side) {
        return GAME.player.field_13974.method_14262(GAME.player, GAME.world, GAME.player.method_6047(), class_1268.field_5808, hit(pos, side));
    }

    /** The server player's right click in the air. */
    static class_1269 useInAir() {
        return GAME.player.field_13974.method_14256(GAME.player, GAME.world, GAME.player.method_6047(), class_1268.field_5808);
    }

    static String lastMessage() {
        List<class_2561> m = GAME.player.messages;
        return m.isEmpty() ? "" : m.get(m.size() - 1).getString();
    }

    /** A ship's own engine: a steady acceleration the test turns on and off. */
    static final class Engine implements ShipPhysicsListener {
        volatile Vector3dc accel = new Vector3d();

        static Engine on(LoadedServerShip ship, Vector3dc accel) {
            Engine e = new Engine();
            e.accel = accel;
            ship.setAttachment(Engine.class, e);
            return e;
        }

        @Override
        public void physTick(PhysShip ship, PhysLevel level) {
            ship.applyInvariantForce(new Vector3d(accel).mul(ship.getMass()));
        }
    }
}
