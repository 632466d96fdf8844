package com.taltanix.striders.vessel;

import static com.taltanix.striders.vessel.VesselKit.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import org.joml.Vector3d;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.core.api.ships.ServerShip;
import org.valkyrienskies.mod.common.assembly.ShipAssembler;

class VesselPropellerTest {
    static final double M = ShipAssembler.BLOCK_MASS;

    @AfterEach
    void sinkShips() { sink(); }

    @Test
    void turningPropellersPushTheirShipAndBlowEntities() {
        floor(5200);
        class_2350 down = class_2350.field_11033;
        // Each faces down, so it pushes its ship up: 5000 x blade (1.2 wooden, 3 andesite and pitch) x rpm / 32 x air.
        // A creative motor on each one's back turns it and rides on its ship.
        class_2338 wooden = new class_2338(5202, 0, 4), high = new class_2338(5206, 288, 4), pitch = new class_2338(5210, 2, 4);
        class_2338 lever = pitch.method_10078(), bearing = new class_2338(5214, 14, 4);
        class_2338 wm = spin(wooden, VKind.WOODEN_PROPELLER, down, 64);
        class_2338 hm = spin(high, VKind.ANDESITE_PROPELLER, down, -128);
        class_2338 pm = spin(pitch, VKind.PITCH_PROPELLER, down, 64);
        class_2338 bm = spin(bearing, VKind.PROPELLER_BEARING, down, 64);
        click(pitch, class_1799.field_8037, false);
        assertEquals(text("propeller.reverse"), lastMessage());
        put(lever, VKind.THROTTLE_LEVER, class_2350.field_11043);
        for (int i = 0; i < 5; i++) click(lever, class_1799.field_8037, false);
        // three sails (envelopes) below the bearing
        for (int y = 1; y <= 3; y++) put(bearing.method_10069(0, -y, 0), VKind.ENVELOPE, down);
        ServerShip a = ship(wm, wooden), b = ship(hm, high), c = ship(pm, pitch, lever),
                d = ship(bm, bearing, bearing.method_10069(0, -1, 0), bearing.method_10069(0, -2, 0), bearing.method_10069(0, -3, 0));
        // A fourth sail joins the bearing's chain after its first scan and counts from the rescan 40 ticks on.
        class_2338 fourth = onShip(d, bearing.method_10069(0, -3, 0)).method_10078();
        Vector3d[] a0 = accel(a, b, c, d);
        put(fourth, VKind.ENVELOPE, down);
        GAME.tick(38);
        assertEquals(a0[3].y, accel(d)[0].y, 1e-9);
        double rescanned = accel(d)[0].y;
        assertEquals((5000 * 1.2 * 2) / (2 * M) - 10, a0[0].y, 1e-3);
        assertEquals((5000 * 3 * 4 * (320 - 288.5) / 64) / (2 * M) - 10, a0[1].y, 1e-3);
        // reversed, and redstone 5 scales it to 5/15
        assertEquals(-(5000 * 3 * 2 * 5 / 15.0) / (3 * M) - 10, a0[2].y, 1e-3);
        // 0.5 x sails x rpm / 32
        assertEquals((5000 * 0.5 * 3 * 2) / (5 * M) - 10, a0[3].y, 1e-3);
        assertEquals((5000 * 0.5 * 4 * 2) / (5 * M) - 10, rescanned, 1e-3);

        // An item in front of a turning propeller is blown along its facing.
        class_2338 fan = new class_2338(5202, 0, -6);
        spin(fan, VKind.ANDESITE_PROPELLER, class_2350.field_11034, 64);
        GAME.tick(); // the motor turns it
        class_1542 item = new class_1542(W, 5204.5, 0, -5.5, new class_1799(SPUD));
        item.method_18799(class_243.field_1353);
        W.method_8649(item);
        GAME.tick();
        assertTrue(item.method_18798().field_1352 > 0.005, "blown east: " + item.method_18798());
        item.method_31472();
    }

    /** The kind at pos facing dir, and a creative motor at its back turning it at rpm; returns the motor's position. */
    private static class_2338 spin(class_2338 pos, VKind kind, class_2350 dir, int rpm) {
        put(pos, kind, dir);
        class_2338 back = pos.method_10093(dir.method_10153());
        GAME.command("setblock " + back.method_10263() + " " + back.method_10264() + " " + back.method_10260()
                + " create:creative_motor[facing=" + dir.method_15434() + "]{ScrollValue:" + rpm + "}");
        return back;
    }
}
