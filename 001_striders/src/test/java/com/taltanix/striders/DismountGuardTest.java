package com.taltanix.striders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_1268;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3965;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.core.api.ships.ServerShip;
import org.valkyrienskies.core.impl.ShipWorld;
import org.valkyrienskies.mod.common.assembly.ShipAssembler;
import org.valkyrienskies.mod.common.entity.ShipMountingEntity;

/** Job: leaving a ship seat puts the player on a free spot beside it, and the watch puts a strayed player back. */
class DismountGuardTest {
    static final Launcher GAME = Launcher.start(Path.of("").toAbsolutePath());

    @Test
    void leavingAShipSeatLandsOnAFreeSpotAndTheWatchPutsAStrayBack() {
        // A seat with a block over it, on a ship held still.
        class_2338 seat = new class_2338(2200, 1, 0);
        GAME.world.method_8652(seat, Striders.SEAT.method_9564(), 3);
        GAME.world.method_8652(seat.method_10084(), class_2246.field_10340.method_9564(), 3);
        ServerShip ship = ShipAssembler.assembleToShip(GAME.world, List.of(seat, seat.method_10084()), 1.0);
        ShipWorld.of(GAME.world).getShipById(ship.getId()).setStatic(true);
        var box = ship.getShipAABB();
        class_2338 onShip = new class_2338(box.minX(), box.minY(), box.minZ());
        GAME.player.method_5660(false);
        GAME.player.field_13974.method_14262(GAME.player, GAME.world, GAME.player.method_6047(), class_1268.field_5808,
                new class_3965(class_243.method_24953(onShip), class_2350.field_11036, onShip, false));
        assertTrue(GAME.player.method_5854() instanceof ShipMountingEntity);

        // Sneaking gets the player off: over the seat is taken, so the spot is the first free side (north).
        GAME.player.method_5660(true);
        GAME.tick();
        assertFalse(GAME.player.method_5765());
        class_243 spot = new class_243(seat.method_10263() + 0.5, seat.method_10264() + 0.05, seat.method_10260() - 0.5);
        assertEquals(0, GAME.player.method_19538().method_1022(spot), 1e-6, "at " + GAME.player.method_19538());

        // Within 4 blocks the player is left alone; further off the watch puts them back.
        GAME.player.method_5859(spot.field_1352 + 3, spot.field_1351, spot.field_1350);
        GAME.tick();
        assertEquals(3, GAME.player.method_19538().method_1022(spot), 1e-6);
        GAME.player.method_5859(spot.field_1352 + 20, spot.field_1351, spot.field_1350);
        GAME.tick();
        assertEquals(0, GAME.player.method_19538().method_1022(spot), 1e-6);
        GAME.tick(10); // the watch runs out
        HipStriderTest.remove(ship);
    }
}
