/*
 * Places floatstone blocks at three heights, makes each its own one-block ship and checks the
 * upward acceleration each gets in one tick against a lift that fades with height.
 */
package com.taltanix.striders.vessel;

import static com.taltanix.striders.vessel.VesselKit.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import org.joml.Vector3d;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.mod.common.assembly.ShipAssembler;

class FloatstoneTest {
    @AfterEach
    void sinkShips() { sink(); }

    @Test
    void floatstoneLiftsItsShipFadingFrom192To256() {
        class_2338[] at = {new class_2338(5402, 190, 0), new class_2338(5404, 224, 0), new class_2338(5406, 256, 0)};
        for (class_2338 p : at) put(p, VKind.FLOATSTONE, class_2350.field_11036);
        // All three ships are measured over the same tick, so the array holds their accelerations
        // in the order of at; sink removes the ships after the test.
        Vector3d[] a = accel(ship(at[0]), ship(at[1]), ship(at[2]));
        // 15000 N on 500 kg, tapering from y 192 (full) to 256 (none); the block centres are at y + 0.5
        double[] taper = {1, (256 - 224.5) / 64, 0};
        // Expected y is lift over the block's mass minus gravity 10; for the middle block, centred
        // at 224.5, the lift is 15000 × 31.5 / 64 ≈ 7383 N.
        for (int i = 0; i < 3; i++) assertEquals(15_000 * taper[i] / ShipAssembler.BLOCK_MASS - 10, a[i].y, 1e-6, "at y " + at[i].method_10264());
    }
}
