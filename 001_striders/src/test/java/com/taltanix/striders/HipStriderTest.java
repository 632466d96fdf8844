package com.taltanix.striders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import org.joml.Vector3dc;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.core.api.ships.ServerShip;
import org.valkyrienskies.mod.common.assembly.ShipAssembler;

/** Job: turning hips on a ship register as physics listeners, and WalkerPhysics lifts and drives the ship. */
class HipStriderTest {
    static final Launcher GAME = Launcher.start(Path.of("").toAbsolutePath());

    /**
     * A floor at y -1 and a hull at y 1 of motor, hip, {@code middle}, hip, motor along x (axles along x), each
     * creative motor turning the hip beside it at {@code rpm}: the ship.
     */
    static ServerShip hipShip(int x, int z, class_2680 middle, int rpm) {
        for (int fx = x - 10; fx <= x + 10; fx++)
            for (int fz = z - 10; fz <= z + 60; fz++)
                GAME.world.method_8652(new class_2338(fx, -1, fz), class_2246.field_10340.method_9564(), 2 | 16);
        class_2680 hip = Striders.HIP.method_9564().method_11657(StriderHipBlock.HORIZONTAL_FACING, class_2350.field_11043);
        List<class_2338> hull = List.of(new class_2338(x - 2, 1, z), new class_2338(x - 1, 1, z), new class_2338(x, 1, z),
                new class_2338(x + 1, 1, z), new class_2338(x + 2, 1, z));
        GAME.command("setblock " + (x - 2) + " 1 " + z + " create:creative_motor[facing=east]{ScrollValue:" + rpm + "}");
        GAME.world.method_8652(hull.get(1), hip, 3);
        GAME.world.method_8652(hull.get(2), middle, 3);
        GAME.world.method_8652(hull.get(3), hip, 3);
        GAME.command("setblock " + (x + 2) + " 1 " + z + " create:creative_motor[facing=west]{ScrollValue:" + rpm + "}");
        return ShipAssembler.assembleToShip(GAME.world, hull, 1.0);
    }

    /** The test's ship goes away with its blocks. */
    static void remove(ServerShip ship) {
        ShipAssembler.INSTANCE.deleteShip(GAME.world, ship, true, false);
    }

    @Test
    void turningHipsLiftAndDriveTheirShipAndRedstoneBrakes() {
        ServerShip ship = hipShip(2010, 0, class_2246.field_10340.method_9564(), 240); // 240 / 24 = 10, capped at 6
        var box = ship.getShipAABB();
        GAME.tick(80);
        Vector3dc at = ship.getTransform().getPositionInWorld();
        System.out.println("at " + at + " v " + ship.getVelocity());
        // Stood up: the hips (ship centre) ride 2.6 over the floor's top at y 0.
        assertEquals(2.6, at.y(), 0.2);
        // Driven along the axle crossed with up (+z), at the capped 6 blocks a second.
        assertEquals(6.0, ship.getVelocity().z(), 0.5);
        assertTrue(at.z() > 5, "walked ahead: " + at);

        // A redstone block between the hips brakes both: no drive, so the ship stops.
        GAME.world.method_8652(new class_2338(box.minX() + 2, box.minY(), box.minZ()), class_2246.field_10002.method_9564(), 3);
        GAME.tick(40);
        System.out.println("braked at " + ship.getTransform().getPositionInWorld() + " v " + ship.getVelocity());
        assertEquals(0.0, ship.getVelocity().z(), 0.3);
        assertEquals(2.6, ship.getTransform().getPositionInWorld().y(), 0.2);
        remove(ship);
    }
}
