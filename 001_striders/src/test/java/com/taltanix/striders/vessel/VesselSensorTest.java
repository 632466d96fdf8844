/*
 * Checks three ship sensors over real game ticks. Clicks step each sensor's setting, and the last
 * chat message shows the new setting. After one more tick, the sensor's signal is compared with a
 * value worked out from the ship's measured state. The altitude sensor stays in the world. The
 * velocity and gimbal sensors each become a ship of their own, and one ship falls while the other
 * is tipped. After each test the ships are sunk, so later tests start without them.
 */
package com.taltanix.striders.vessel;

import static com.taltanix.striders.vessel.VesselKit.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.core.api.ships.ServerShip;
import org.valkyrienskies.core.impl.ShipWorld;

class VesselSensorTest {
    @AfterEach
    void sinkShips() { sink(); }

    @Test
    void sensorsStepTheirSettingAndSignalAltitudeSpeedAndPitch() {
        floor(5100);
        // Altitude: the target steps by 8; the signal is target - y (3.5 here), clamped.
        class_2338 alt = new class_2338(5102, 3, 0);
        VesselBE a = put(alt, VKind.ALTITUDE_SENSOR, class_2350.field_11036);
        // From its starting setting, three plain clicks bring the target to 24.
        click(alt, class_1799.field_8037, false);
        click(alt, class_1799.field_8037, false);
        click(alt, class_1799.field_8037, false);
        assertEquals(text("sensor.altitude", 24), lastMessage());
        GAME.tick();
        // 24 - 3.5 = 20.5, clamped to the signal's top of 15.
        assertEquals(15, a.data.signal);
        // The flag set to true steps the target back down: two clicks take it from 24 to 8.
        click(alt, class_1799.field_8037, true);
        click(alt, class_1799.field_8037, true);
        assertEquals(text("sensor.altitude", 8), lastMessage());
        GAME.tick();
        // 8 - 3.5 = 4.5, which rounds to 5.
        assertEquals(5, a.data.signal);
        // The world itself reads the same 5 at the block above the sensor, so the signal is really
        // emitted and not only stored.
        assertEquals(5, W.method_49804(alt.method_10084()));

        // Velocity: facing down on a falling ship it reads the fall speed over its scale 10, then 20.
        class_2338 vel = new class_2338(5106, 3, 0), gim = new class_2338(5110, 3, 0);
        put(vel, VKind.VELOCITY_SENSOR, class_2350.field_11033);
        put(gim, VKind.GIMBAL_SENSOR, class_2350.field_11043);
        // ship() makes each sensor a ship of its own, so the falling one and the tilting one move
        // independently.
        ServerShip falling = ship(vel), tilting = ship(gim);
        // Once assembled, the block entities live at the ship-space positions, so they are fetched
        // there.
        VesselBE v = (VesselBE) W.method_8321(onShip(falling, vel)), g = (VesselBE) W.method_8321(onShip(tilting, gim));
        // Gimbal: a torque about -x tips the north-facing sensor nose down.
        ShipWorld.of(W).getShipById(tilting.getId()).applyWorldTorque(new Vector3d(-2500, 0, 0));
        GAME.tick(11);
        // Speed and pitch are sampled before the tick on which the sensors compute their signals,
        // so the expected values use the same state the sensors see.
        double speed = -falling.getVelocity().y();
        double pitch = pitchOf(tilting);
        GAME.tick();
        // At scale 10 a fall of 4 gives round(4 * 15 / 10) = 6.
        assertEquals(Math.round(speed * 15 / 10), v.data.signal);
        assertEquals(Math.round(pitch / 3), g.data.signal);
        // Both signals must be well above zero, or the scale changes checked below would show no
        // difference.
        assertTrue(g.data.signal > 3 && v.data.signal > 3);
        // One click doubles each scale: velocity 10 to 20, gimbal 3 to 6.
        click(v.method_11016(), class_1799.field_8037, false);
        assertEquals(text("sensor.velocity", 20.0), lastMessage());
        click(g.method_11016(), class_1799.field_8037, false);
        assertEquals(text("sensor.gimbal", 6), lastMessage());
        speed = -falling.getVelocity().y();
        pitch = pitchOf(tilting);
        GAME.tick();
        assertEquals(Math.round(speed * 15 / 20), v.data.signal);
        assertEquals(Math.round(pitch / 6), g.data.signal);
        // After 6 the gimbal setting wraps round to 1 and counts up again.
        for (int step : new int[] {1, 2, 3}) {
            click(g.method_11016(), class_1799.field_8037, false);
            assertEquals(text("sensor.gimbal", step), lastMessage());
        }
        // Two more velocity clicks bring its scale round to 5.0.
        click(v.method_11016(), class_1799.field_8037, false);
        click(v.method_11016(), class_1799.field_8037, false);
        assertEquals(text("sensor.velocity", 5.0), lastMessage());
    }

    /** Degrees the ship's north is turned below the horizon. */
    private static double pitchOf(ServerShip ship) {
        // Rotates the ship's local north (0, 0, -1) into world space.
        Vector3d north = new Quaterniond(ship.getTransform().getShipToWorldRotation()).transform(new Vector3d(0, 0, -1));
        // A world north whose y is -0.5 gives asin(0.5), which is 30 degrees below the horizon.
        return Math.toDegrees(Math.asin(-north.y));
    }
}
