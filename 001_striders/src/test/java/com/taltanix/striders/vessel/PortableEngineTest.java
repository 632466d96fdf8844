package com.taltanix.striders.vessel;

import static com.taltanix.striders.vessel.VesselKit.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.api.stress.BlockStressValues;
import net.fabricmc.fabric.api.registry.FuelRegistry;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import org.junit.jupiter.api.Test;

class PortableEngineTest {
    @Test
    void fuelledEngineTurnsAt64RpmByFacingUntilItsFuelRunsOut() {
        floor(5600);
        FuelRegistry.INSTANCE.add(FUEL, 20);
        class_2338 up = new class_2338(5602, 0, 0), down = new class_2338(5604, 0, 0);
        PortableEngineBE a = put(up, VKind.PORTABLE_ENGINE, class_2350.field_11036), b = put(down, VKind.PORTABLE_ENGINE, class_2350.field_11033);
        class_1799 fuel = new class_1799(FUEL);
        assertEquals(class_1269.field_5812, click(up, fuel, false));
        assertEquals(text("fuel.added", 1), lastMessage());
        assertTrue(GAME.player.method_6047().method_7960());
        class_1799 two = new class_1799(FUEL, 2);
        click(down, two, false);
        click(down, two, false);
        click(down, class_1799.field_8037, false);
        assertEquals(text("fuel.left", 2), lastMessage());
        GAME.tick();
        assertEquals(64f, a.getSpeed());
        assertEquals(-64f, b.getSpeed());
        GAME.tick(20);
        assertEquals(0f, a.getSpeed());
        assertEquals(-64f, b.getSpeed());
        assertEquals(16.0, BlockStressValues.CAPACITIES.get(VesselContent.get(VKind.PORTABLE_ENGINE)).getAsDouble());
    }
}
