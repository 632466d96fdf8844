/*
 * Checks the wheel mount block: fitting, swapping and removing tires; steering from a powering
 * block beside it; and, once mounts are built into a ship, carrying it, driving it and braking it.
 * The launcher starts once, when the class loads, and its world is shared by both tests, so each
 * test builds on its own patch of x. The helpers lay a floor one below the ground, place a mount
 * with a facing, right-click a face of a block with a given stack, and count a given item in the
 * player's inventory.
 */
package com.taltanix.striders.wheel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltanix.striders.liw.LiwContent;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_1268;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3965;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.core.api.ships.ServerShip;
import org.valkyrienskies.mod.common.assembly.ShipAssembler;

class WheelMountTest {
    /**
     * Started once for the class, so the world's contents carry over from one test to the next.
     */
    static final Launcher GAME = Launcher.start(Path.of("").toAbsolutePath());

    static void floor(int x0, int x1, int z0, int z1) {
        // Both ranges are inclusive: floor(4400, 4404, 8, 12) lays a 5 by 5 floor at y -1.
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++) GAME.world.method_8652(new class_2338(x, -1, z), class_2246.field_10340.method_9564(), 3);
    }

    static WheelMountBlockEntity mount(class_2338 at, class_2350 facing) {
        // Sets the mount with the given facing, then returns its block entity as the mount type.
        GAME.world.method_8652(at, LiwContent.WHEEL_MOUNT.method_9564().method_11657(WheelMountBlock.HORIZONTAL_FACING, facing), 3);
        return (WheelMountBlockEntity) GAME.world.method_8321(at);
    }

    /** The player's right click on a face of the mount, holding the stack. */
    static void use(class_1799 held, class_2338 at, class_2350 side) {
        GAME.player.method_6122(class_1268.field_5808, held);
        // The hit point is moved half a block along the side's direction. For side east, (1, 0,
        // 0), it moves by (0.5, 0, 0), onto that face.
        GAME.player.field_13974.method_14262(GAME.player, GAME.world, held, class_1268.field_5808,
                new class_3965(class_243.method_24953(at).method_1019(class_243.method_24954(side.method_10163()).method_1021(0.5)), side, at, false));
    }

    static int carried(class_1792 item) {
        // Adds up the counts of every main inventory stack that matches the item.
        return GAME.player.method_31548().field_7547.stream().filter(s -> s.method_31574(item)).mapToInt(class_1799::method_7947).sum();
    }

    @Test
    void tiresFitSwapAndComeOffAndRedstoneSteers() {
        floor(4400, 4404, 8, 12);
        class_2338 at = new class_2338(4402, 0, 10);
        WheelMountBlockEntity mount = mount(at, class_2350.field_11034);
        // Clears the inventory, so carried() counts only the tires that come back.
        GAME.player.method_31548().method_5448();

        class_1792 last = null;
        for (class_1792 tire : List.of(LiwContent.SMALL_TIRE, LiwContent.TIRE, LiwContent.LARGE_TIRE, LiwContent.MONSTROUS_TIRE)) {
            // The player holds two tires; one is fitted, which leaves one in hand.
            use(new class_1799(tire, 2), at, class_2350.field_11034);
            assertEquals(((TireItem) tire).radius, mount.radius());
            assertEquals(1, GAME.player.method_6047().method_7947());
            // From the second tire on, fitting a new tire returns the one already on the mount.
            if (last != null) assertEquals(1, carried(last), "the swapped tire came back");
            // Clears again, so the next round counts only the tire swapped out then.
            GAME.player.method_31548().method_5448();
            last = tire;
        }
        // A click on the down face with this stack takes the tire off, and the last tire fitted,
        // the monstrous one, goes back to the inventory.
        use(class_1799.field_8037, at, class_2350.field_11033);
        assertTrue(mount.tire().method_7960());
        assertEquals(1, carried(LiwContent.MONSTROUS_TIRE));

        // Facing east, the mount's left is south.
        GAME.world.method_8652(at.method_10072(), class_2246.field_10002.method_9564(), 3);
        GAME.tick();
        // -pi/6 is a 30 degree turn toward the mount's left.
        assertEquals(-Math.PI / 6, mount.steerYaw(), 1e-9);
        GAME.world.method_8652(at.method_10072(), class_2246.field_10124.method_9564(), 3);
        // The block moves from the south side to the north side, which turns the yaw to +pi/6, the
        // same angle the other way.
        GAME.world.method_8652(at.method_10095(), class_2246.field_10002.method_9564(), 3);
        GAME.tick();
        assertEquals(Math.PI / 6, mount.steerYaw(), 1e-9);
        // Cleared so nothing left beside the mount can affect later use of the shared world.
        GAME.world.method_8652(at.method_10095(), class_2246.field_10124.method_9564(), 3);
    }

    @Test
    void onAShipTheTiresCarryItDriveItAndBrake() {
        floor(4416, 4426, -20, 20);
        // Between the mounts, two creative motors back to back turn them, each from its shaft side.
        class_2338 west = new class_2338(4419, 1, 14), east = new class_2338(4422, 1, 14);
        mount(west, class_2350.field_11039);
        mount(east, class_2350.field_11034);
        use(new class_1799(LiwContent.TIRE), west, class_2350.field_11039);
        use(new class_1799(LiwContent.TIRE), east, class_2350.field_11034);
        // The motors sit at x 4420 and 4421, between the west mount at 4419 and the east mount at
        // 4422.
        GAME.command("setblock 4420 1 14 create:creative_motor[facing=west]{ScrollValue:32}");
        GAME.command("setblock 4421 1 14 create:creative_motor[facing=east]{ScrollValue:32}");
        // The ship is built from exactly four blocks: the two mounts and the two motors.
        ServerShip ship = ShipAssembler.assembleToShip(GAME.world, List.of(west, west.method_10078(), east.method_10067(), east), 1.0);
        // Ships move their blocks to ship space, so the west mount's world centre is converted
        // into ship coordinates.
        Vector3d centre = ship.getWorldToShip().transformPosition(new Vector3d(4419.5, 1.5, 14.5));
        // The east mount is 4422 - 4419 = 3 blocks along +x from the west one.
        class_2338 w = class_2338.method_49637(centre.x, centre.y, centre.z), e = w.method_10069(3, 0, 0);

        // Sixty ticks let the ship settle, after which it must ride between 1.2 and 1.6 with
        // almost no vertical speed.
        GAME.tick(60);
        double y = ship.getTransform().getPositionInWorld().y();
        assertTrue(y > 1.2 && y < 1.6 && Math.abs(ship.getVelocity().y()) < 0.05, "held up by the springs at " + y);

        // Forty more ticks under the motors must drive it faster than 1 toward -z.
        GAME.tick(40);
        double driven = ship.getVelocity().z();
        assertTrue(driven < -1, "driven along its rolling direction: " + driven);

        // A powering block is placed in ship space on top of each mount; within forty ticks the
        // ship's z speed must fall below 0.1.
        for (class_2338 p : List.of(w, e)) GAME.world.method_8652(p.method_10084(), class_2246.field_10002.method_9564(), 3);
        GAME.tick(40);
        assertTrue(Math.abs(ship.getVelocity().z()) < 0.1, "braked: " + ship.getVelocity().z());
    }
}
