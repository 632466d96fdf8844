/*
 * Fuels a hot air burner and heats it with a throttle lever's redstone, checking its heat and
 * light level over ticks, while an unfuelled burner under full power stays cold. Sixty envelopes
 * above and east of the burner then join it and the lever in one ship, whose lift and spin are
 * checked.
 */
package com.taltanix.striders.vessel;

import static com.taltanix.striders.vessel.VesselKit.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import org.joml.Vector3d;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.core.api.ships.ServerShip;
import org.valkyrienskies.mod.common.assembly.ShipAssembler;

class VesselBurnerTest {
    @AfterEach
    void sinkShips() { sink(); }

    @Test
    void fuelledBurnerHeatsByRedstoneGlowsAndLiftsItsShipAtTheEnvelopes() {
        floor(5300);
        class_2338 burner = new class_2338(5302, 1, 0), lever = burner.method_10067();
        VesselBE b = put(burner, VKind.HOT_AIR_BURNER, class_2350.field_11036);
        class_1799 fuel = new class_1799(COAL, 3);
        // Only one of the three coal is taken, adding 80 fuel and leaving 2.
        assertEquals(class_1269.field_5812, click(burner, fuel, false));
        assertEquals(text("fuel.added", 80), lastMessage());
        assertEquals(2, fuel.method_7947());
        // A spud is not fuel, so the click passes.
        assertEquals(class_1269.field_5811, click(burner, new class_1799(SPUD), false));
        click(burner, class_1799.field_8037, false);
        assertEquals(text("fuel.left", 80), lastMessage());
        // While cold the burner gives light level 0.
        assertEquals(0, W.method_8320(burner).method_26213());
        // Redstone 3 of 15 heats it to 0.2, a hundredth a tick.
        put(lever, VKind.THROTTLE_LEVER, class_2350.field_11043);
        // Three clicks step the lever to level 3.
        for (int i = 0; i < 3; i++) click(lever, class_1799.field_8037, false);
        // one without fuel stays cold under full redstone
        class_2338 cold = new class_2338(5302, 0, 6);
        VesselBE c = put(cold, VKind.HOT_AIR_BURNER, class_2350.field_11036);
        W.method_8652(cold.method_10078(), class_2246.field_10002.method_9564(), 3);
        GAME.tick(10);
        // At a hundredth a tick, 10 ticks reach 0.1, and by 25 ticks the heat has reached its 0.2
        // target and holds there.
        assertEquals(0.1f, b.data.heat, 1e-4);
        GAME.tick(15);
        assertEquals(0.2f, b.data.heat, 1e-4);
        // At heat 0.2 the burner glows at light level 13.
        assertEquals(13, W.method_8320(burner).method_26213());
        assertEquals(0f, c.data.heat);

        // 60 envelopes in a row east from above the burner: 48 of them lift, at the centre of all 60.
        List<class_2338> blocks = new ArrayList<>(List.of(burner, lever));
        for (int x = 0; x < 60; x++) {
            blocks.add(burner.method_10069(x, 1, 0));
            // The envelopes run at y 2 from the burner's x to 59 blocks east of it.
            put(burner.method_10069(x, 1, 0), VKind.ENVELOPE, class_2350.field_11036);
        }
        // The burner, the lever and the 60 envelopes make a 62-block ship, the mass used below.
        ServerShip ship = ship(blocks.toArray(class_2338[]::new));
        Vector3d a = accel(ship)[0];
        // Each lifting envelope gives 10000 N at heat 0.2: 10000 × 48 × 0.2 = 96000 N.
        double lift = 10_000.0 * 48 * 0.2;
        assertEquals(lift / (62 * ShipAssembler.BLOCK_MASS) - 10, a.y, 1e-3);
        // Lifted at x 5331.5, just east of its centre of mass (5331.03; the burner is 29 blocks west), it turns about +z.
        assertTrue(ship.getOmega().z() > 1e-4 && Math.abs(ship.getOmega().x()) < 1e-9, "turning: " + ship.getOmega());
    }
}
