package com.taltanix.striders.vessel;

import static com.taltanix.striders.vessel.VesselKit.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import org.joml.Vector3d;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class VesselMagnetTest {
    @AfterEach
    void sinkShips() { sink(); }

    @Test
    void poweredMagnetPullsItemsAndItsShipTowardIronOrACloserMagnet() {
        floor(5500);
        // On the ground: an item 3 blocks east is drawn in.
        class_2338 ground = new class_2338(5502, 0, 0);
        magnet(ground, true);
        class_1542 item = new class_1542(W, 5505.5, 0, 0.5, new class_1799(SPUD));
        item.method_18799(class_243.field_1353);
        W.method_8649(item);
        // Magnet B on its own ship, 3 blocks north of where magnet A will be.
        class_2338 a = new class_2338(5510, 20, 0), b = a.method_10069(0, 0, -3), iron = a.method_10069(4, 0, 0);
        magnet(b, true);
        ship(b, b.method_10067());
        GAME.tick();
        assertTrue(item.method_18798().field_1352 < -0.01, "drawn west: " + item.method_18798());
        item.method_31472();
        // C is pulled 3 blocks east to iron; D, unpowered, is not; A goes to B (3 away) before the iron 4 away.
        class_2338 c = new class_2338(5520, 20, 0), d = new class_2338(5530, 20, 0);
        W.method_8652(iron, class_2246.field_10085.method_9564(), 3);
        W.method_8652(c.method_10069(3, 0, 0), class_2246.field_10085.method_9564(), 3);
        W.method_8652(d.method_10069(3, 0, 0), class_2246.field_10085.method_9564(), 3);
        magnet(a, true);
        magnet(c, true);
        magnet(d, false);
        Vector3d[] acc = accel(ship(a, a.method_10067()), ship(c, c.method_10067()), ship(d, d.method_10067()));
        // 125000 x strength / distance^2 x sqrt(mass / 500), on two blocks (1000)
        double pull = 125_000.0 / 9 * Math.sqrt(2) / 1000;
        assertEquals(-pull, acc[0].z, 0.5);
        assertEquals(0, acc[0].x, 0.01);
        assertEquals(pull, acc[1].x, 0.5);
        assertEquals(0, acc[2].x, 1e-9);
    }

    /** A magnet facing up with a redstone block west of it when powered. */
    private static void magnet(class_2338 pos, boolean powered) {
        put(pos, VKind.REDSTONE_MAGNET, class_2350.field_11036);
        W.method_8652(pos.method_10067(), (powered ? class_2246.field_10002 : class_2246.field_10340).method_9564(), 3);
    }
}
