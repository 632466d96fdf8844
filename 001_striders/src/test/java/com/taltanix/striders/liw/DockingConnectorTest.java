/*
 * Builds two docking connectors, one in the world and one on a ship held up by a test engine, and
 * follows them through latching, locking and release. The ship port is read at its shipyard
 * position and mapped to the world through ShipTools.world, and comparator output reports each
 * stage. A static lookup registration makes gold blocks answer with ITEMS or FLUID only at the
 * positions held in chest and tank, so the second test can see whether a locked pair passes
 * lookups through. Both tests use the one world, each at its own x.
 */
package com.taltanix.striders.liw;

import static com.taltanix.striders.liw.ShipTools.GAME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleVariantStorage;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.core.api.ships.LoadedServerShip;

class DockingConnectorTest {
    /** A gold block's item and fluid storage, found at these positions only. */
    private static volatile class_2338 chest, tank;
    private static final SingleVariantStorage<ItemVariant> ITEMS = new SingleVariantStorage<>() {
        @Override protected ItemVariant getBlankVariant() { return ItemVariant.blank(); }
        @Override protected long getCapacity(ItemVariant variant) { return 64; }
    };
    private static final SingleVariantStorage<FluidVariant> FLUID = new SingleVariantStorage<>() {
        @Override protected FluidVariant getBlankVariant() { return FluidVariant.blank(); }
        @Override protected long getCapacity(FluidVariant variant) { return 81000; }
    };

    static {
        // The provider answers only for the game's world and the one position set, returning null
        // everywhere else.
        ItemStorage.SIDED.registerForBlocks((w, pos, state, be, side) -> w == GAME.world && pos.equals(chest) ? ITEMS : null, class_2246.field_10205);
        FluidStorage.SIDED.registerForBlocks((w, pos, state, be, side) -> w == GAME.world && pos.equals(tank) ? FLUID : null, class_2246.field_10205);
    }

    private record Dock(class_2338 world, class_2338 ship, LoadedServerShip body, ShipTools.Engine engine) {}

    private static int comparator(class_2338 pos) {
        class_2680 state = GAME.world.method_8320(pos);
        // The comparator output the block itself reports at pos.
        return state.method_26204().method_9572(state, GAME.world, pos);
    }

    private static Vector3d tip(LoadedServerShip ship, class_2338 pos) {
        Vector3d t = DockingConnectorBlockEntity.tip(pos, GAME.world.method_8320(pos));
        // A null ship means a world block; otherwise the tip is mapped from the shipyard into the
        // world.
        return ship == null ? t : ShipTools.world(ship, t);
    }

    /**
     * A port in the world facing south, with gold behind it, and one on a hovering ship 3 blocks
     * south facing north, with gold behind it: tips a block apart. Each is then powered.
     */
    private static Dock ports(int x) {
        // The ports are 3 blocks apart on z, a facing south and b facing north, so their tips end
        // up a block apart.
        class_2338 a = new class_2338(x, 5, 5), b = new class_2338(x, 5, 8);
        ShipTools.set(a, LiwContent.DOCKING_CONNECTOR.method_9564().method_11657(DockingConnectorBlock.FACING, class_2350.field_11035));
        ShipTools.set(b, LiwContent.DOCKING_CONNECTOR.method_9564().method_11657(DockingConnectorBlock.FACING, class_2350.field_11043));
        ShipTools.set(a.method_10095(), class_2246.field_10205.method_9564());
        ShipTools.set(b.method_10072(), class_2246.field_10205.method_9564());
        // The block west of b is part of the ship, and removing a's matching block later shows it
        // is what powers the port.
        ShipTools.set(b.method_10067(), class_2246.field_10002.method_9564());
        // The ship is made of the port, the gold behind it and the block beside it.
        LoadedServerShip ship = ShipTools.ship(b, b.method_10072(), b.method_10067());
        // The engine pushes up at 10, holding the ship against gravity until the test turns it
        // off.
        ShipTools.Engine engine = ShipTools.Engine.on(ship, new Vector3d(0, 10, 0));
        // The world port's block is placed only after the ship exists.
        ShipTools.set(a.method_10067(), class_2246.field_10002.method_9564());
        return new Dock(a, ShipTools.yard(ship, b), ship, engine);
    }

    @Test
    void poweredPortsLatchPullInAndLockWithAJointThatHoldsTheShip() {
        Dock d = ports(3410);
        // Before a tick has run the world port reports nothing.
        assertEquals(0, comparator(d.world));
        GAME.tick();
        // After one tick both ports report 7, latched but not locked.
        assertEquals(7, comparator(d.world));
        assertEquals(7, comparator(d.ship));
        // It locks on the tick after the tips have sat within 0.15 blocks, facing, for six ticks in a row.
        int ticks = 0, aligned = 0;
        while (!GAME.world.method_8320(d.ship).method_11654(DockingConnectorBlock.DOCKED)) {
            // Alignment means the tips are within 0.15 blocks and the ship's local -z points
            // almost exactly north in the world; the counter resets whenever either fails.
            boolean close = tip(null, d.world).distance(tip(d.body, d.ship)) < 0.15;
            boolean facing = d.body.getTransform().getShipToWorldRotation().transform(new Vector3d(0, 0, -1)).z < -0.995;
            aligned = close && facing ? aligned + 1 : 0;
            GAME.tick();
            // The loop gives up after 200 ticks.
            assertTrue(++ticks < 200, "never locked");
        }
        assertEquals(6, aligned);
        assertTrue(tip(null, d.world).distance(tip(d.body, d.ship)) < 0.15);
        // Locked, both ports report 15.
        assertEquals(15, comparator(d.world));
        assertEquals(15, comparator(d.ship));

        // Its engine off, the ship hangs on the joint instead of falling (20 blocks in these 2 s).
        d.engine.accel = new Vector3d();
        // 40 ticks are the 2 seconds in which a free ship would drop 20 blocks at 10 per second
        // squared.
        GAME.tick(40);
        assertTrue(tip(null, d.world).distance(tip(d.body, d.ship)) < 0.5, "tips " + tip(null, d.world).distance(tip(d.body, d.ship)));
        assertTrue(d.body.getVelocity().length() < 1, "velocity " + d.body.getVelocity());
    }

    @Test
    void lookupsPassThroughALockedPairUntilAPortLosesPower() {
        Dock d = ports(3440);
        // The chest is the gold behind the ship port and the tank the gold behind the world port,
        // so each lookup has to reach across the pair.
        chest = d.ship.method_10072();
        tank = d.world.method_10095();
        // Latched but not locked: nothing passes.
        GAME.tick();
        // One tick latches the pair, and a lookup at the world port still finds nothing.
        assertNull(ItemStorage.SIDED.find(GAME.world, d.world, class_2350.field_11036));
        // 120 ticks are enough for the pair to lock.
        GAME.tick(120);
        assertTrue(GAME.world.method_8320(d.world).method_11654(DockingConnectorBlock.DOCKED));
        assertSame(ITEMS, ItemStorage.SIDED.find(GAME.world, d.world, class_2350.field_11036));
        // A fluid lookup at the ship port, from the west, reaches the tank behind the world port.
        assertSame(FLUID, FluidStorage.SIDED.find(GAME.world, d.ship, class_2350.field_11039));
        // Not from the side the port faces.
        assertNull(ItemStorage.SIDED.find(GAME.world, d.world, class_2350.field_11035));

        d.engine.accel = new Vector3d();
        // Replacing the block west of the world port takes away its power.
        ShipTools.set(d.world.method_10067(), class_2246.field_10124.method_9564());
        GAME.tick(10);
        // Both ports drop to 0, not just the one that lost power.
        assertEquals(0, comparator(d.world));
        assertEquals(0, comparator(d.ship));
        assertNull(ItemStorage.SIDED.find(GAME.world, d.world, class_2350.field_11036));
        // The joint is gone: the ship falls away.
        assertTrue(d.body.getVelocity().y() < -2, "velocity " + d.body.getVelocity());
    }
}
