/*
 * Drives the pilot seat end to end: it builds a ship of two hips around a seat, has the client
 * player click the seat, and sends real key events through the client's keyboard handler. After
 * each key sequence a few ticks pass, and the test reads the ship's order on the server. It checks
 * throttle and heading while W is held, gear and ride height after N and X, and a jump that stays
 * zero while space is held and is set on release. The last checks pin an order's two-tick
 * lifetime.
 */
package com.taltanix.striders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_1268;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3965;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.valkyrienskies.core.api.ships.ServerShip;

/**
 * Job: using the pilot seat mounts the player; PilotKeys sends the client's keys on
 * taltanix_striders:pilot; the seat turns them into the ship's order (gear, ride height, charged
 * jump), which the hips read and which goes stale after two ticks.
 */
class PilotSeatTest {
    static final Launcher GAME = Launcher.start(Path.of("").toAbsolutePath());

    /**
     * Action 1 is a press and 0 a release, as in GLFW; the scancode and modifiers are left 0.
     */
    static void key(int code, boolean down) {
        GAME.client.field_1774.method_1466(GAME.client.method_22683().method_4490(), code, 0, down ? 1 : 0, 0);
    }

    /**
     * The order is read at the server's current game time, so an order more than two ticks old
     * reads as null.
     */
    static Pilots.Order order(ServerShip ship) {
        return Pilots.order(ship.getId(), GAME.world.method_8510());
    }

    @Test
    void theSeatTurnsTheClientsKeysIntoTheShipsOrder() {
        ServerShip ship = HipStriderTest.hipShip(2100, 0, Striders.SEAT.method_9564(), 48); // facing north; the hips alone walk +z at 2
        var box = ship.getShipAABB();
        // The seat is the middle of the five hull blocks, two along from the ship's min corner.
        class_2338 seat = new class_2338(box.minX() + 2, box.minY(), box.minZ());
        GAME.tick(); // the client world gets the ship's blocks
        GAME.client.field_1724.method_5660(false);
        GAME.player.method_5660(false);
        GAME.client.field_1761.method_2896(GAME.client.field_1724, class_1268.field_5808,
                new class_3965(class_243.method_24953(seat), class_2350.field_11036, seat, false));
        // The finally block releases the keys, dismounts the player and removes the ship even when
        // an assertion fails, so other tests find the shared game as they expect.
        try {
            key(GLFW.GLFW_KEY_W, true);
            GAME.tick(40);
            Pilots.Order order = order(ship);
            assertEquals(0.65, order.throttle(), 1e-9, "forward in the seat's starting gear 2");
            assertEquals(-1.0, order.ahead().z(), 1e-9, "the seat faces north");
            assertTrue(ship.getVelocity().z() < -1.0, "the hips walk the way the order says: " + ship.getVelocity());

            key(GLFW.GLFW_KEY_N, true);
            key(GLFW.GLFW_KEY_N, false);
            key(GLFW.GLFW_KEY_X, true);
            GAME.tick(6);
            key(GLFW.GLFW_KEY_X, false);
            GAME.tick(2);
            order = order(ship);
            assertEquals(1.0, order.throttle(), 1e-9, "gear 3");
            // For example, a height of 0.15 gives 3.0 when multiplied by 20, which is within 1e-9
            // of a whole number.
            assertTrue(order.height() > 0.1 && Math.abs(order.height() * 20 - Math.round(order.height() * 20)) < 1e-9,
                    "raised in steps of 1/20: " + order.height());

            key(GLFW.GLFW_KEY_SPACE, true);
            GAME.tick(10);
            assertEquals(0.0, order(ship).jump());
            key(GLFW.GLFW_KEY_SPACE, false);
            GAME.tick(2);
            order = order(ship);
            assertTrue(order.jump() >= 0.3 && order.jump() <= 0.6, "launched with the charge at release: " + order.jump());
            assertNotNull(Pilots.order(ship.getId(), order.tick() + 2));
            assertNull(Pilots.order(ship.getId(), order.tick() + 3), "stale after two ticks");
        } finally {
            key(GLFW.GLFW_KEY_W, false);
            key(GLFW.GLFW_KEY_SPACE, false);
            GAME.player.method_5848();
            GAME.tick(10); // the dismount watch runs out
            HipStriderTest.remove(ship);
        }
    }
}
