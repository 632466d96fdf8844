/*
 * Fuels two portable engines with coal by right click, one facing up under a wooden propeller and
 * one facing down. It then checks their speed by facing, that the propeller turns with its engine,
 * that fuel runs out, and the engine's stress capacity.
 */
package com.taltanix.striders.vessel;

import static com.taltanix.striders.vessel.VesselKit.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.api.stress.BlockStressValues;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import org.junit.jupiter.api.Test;

class PortableEngineTest {
    @Test
    void coalRunsTheEngineAt64RpmByFacingAndWhatItDrivesStopsWhenItsFuelRunsOut() {
        floor(5600);
        class_2338 up = new class_2338(5602, 0, 0), down = new class_2338(5604, 0, 0);
        PortableEngineBE a = put(up, VKind.PORTABLE_ENGINE, class_2350.field_11036), b = put(down, VKind.PORTABLE_ENGINE, class_2350.field_11033);
        KineticBlockEntity propeller = put(up.method_10084(), VKind.WOODEN_PROPELLER, class_2350.field_11036);
        class_1799 coal = new class_1799(COAL);
        // One coal adds 80 fuel, and since it was the whole stack the hand is left empty.
        assertEquals(class_1269.field_5812, click(up, coal, false));
        assertEquals(text("fuel.added", 80), lastMessage());
        assertTrue(GAME.player.method_6047().method_7960());
        class_1799 two = new class_1799(COAL, 2);
        click(down, two, false);
        click(down, two, false);
        // Each of the two clicks with the two-coal stack takes one coal; the empty hand adds
        // nothing and reports what is left, 2 × 80 = 160.
        click(down, class_1799.field_8037, false);
        assertEquals(text("fuel.left", 160), lastMessage());
        GAME.tick();
        assertEquals(64f, a.getSpeed());
        assertEquals(64f, propeller.getSpeed());
        // Facing down turns the other way, so b runs at -64.
        assertEquals(-64f, b.getSpeed());
        // 1600 more ticks spend a's 80 fuel but not b's 160, so a and the propeller it drives stop
        // while b keeps turning.
        GAME.tick(1600);
        assertEquals(0f, a.getSpeed());
        assertEquals(0f, propeller.getSpeed());
        assertEquals(-64f, b.getSpeed());
        // Create's registry gives the engine a stress capacity of 16.
        assertEquals(16.0, BlockStressValues.CAPACITIES.get(VesselContent.get(VKind.PORTABLE_ENGINE)).getAsDouble());
    }
}
