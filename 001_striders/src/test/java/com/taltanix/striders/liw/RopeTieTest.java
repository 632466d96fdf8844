/*
 * Ties rope between connectors, some in the world and some on one-block ships built by ShipTools,
 * and checks the cost, the limits, the hanging physics and the winch. A tie is two uses made while
 * holding rope: the first on a connector starts it and the second on another finishes it. Both
 * ends then keep a record of the rope that ropeTo reads. Helpers build a connector hanging under a
 * block or standing on one. knot gives a connector's knot point, moved into world space when a
 * ship is given. All tests share ShipTools.GAME, and standUp clears sneaking after each one so
 * later uses are not sneak uses.
 */
package com.taltanix.striders.liw;

import static com.taltanix.striders.liw.ShipTools.GAME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;

import org.joml.Vector3d;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.core.api.ships.LoadedServerShip;

class RopeTieTest {
    @AfterEach
    void standUp() {
        GAME.player.method_5660(false);
    }

    /** A connector (or winch) hanging under an iron block at {@code pos}. */
    private static class_2338 hanging(class_2338 pos, RopeConnectorBlock block) {
        ShipTools.set(pos.method_10084(), class_2246.field_10085.method_9564());
        ShipTools.set(pos, block.method_9564().method_11657(RopeConnectorBlock.FACING, class_2350.field_11033));
        return pos;
    }

    /** A connector standing on an iron block at {@code pos}. */
    private static class_2338 standing(class_2338 pos) {
        ShipTools.set(pos.method_10074(), class_2246.field_10085.method_9564());
        ShipTools.set(pos, LiwContent.ROPE_CONNECTOR.method_9564().method_11657(RopeConnectorBlock.FACING, class_2350.field_11036));
        return pos;
    }

    private static RopeConnectorBlockEntity at(class_2338 pos) {
        return (RopeConnectorBlockEntity) GAME.world.method_8321(pos);
    }

    private static Vector3d knot(LoadedServerShip ship, class_2338 pos) {
        // knot gives the point in the block's own coordinates; on a ship that is ship space, so it
        // goes through the ship's transform before any distance is taken.
        Vector3d k = RopeConnectorBlock.knot(pos, GAME.world.method_8320(pos));
        return ship == null ? k : ShipTools.world(ship, k);
    }

    /** A ship of one iron block with a connector on top, standing at {@code pos}. */
    private static LoadedServerShip shipWithConnector(class_2338 pos) {
        standing(pos);
        // The block under the connector and the connector itself become one ship; both positions
        // are world positions before assembly.
        return ShipTools.ship(pos.method_10074(), pos);
    }

    @Test
    void aRopeTiedFromTheWorldHoldsAShip() {
        ShipTools.floor(3205, 3215, -2, 8);
        ShipTools.stand(3210.5, 0, 0.5, new Vector3d(3210.5, 8, 5.5));
        class_2338 top = hanging(new class_2338(3210, 11, 5), LiwContent.ROPE_CONNECTOR);
        LoadedServerShip ship = shipWithConnector(new class_2338(3210, 6, 5));
        // After assembly the connector lives in ship space, and yard gives the position to use it
        // at.
        class_2338 below = ShipTools.yard(ship, new class_2338(3210, 6, 5));
        class_1799 rope = new class_1799(LiwContent.ROPE, 10);
        ShipTools.hold(GAME.player, rope);

        ShipTools.use(top, class_2350.field_11033);
        assertEquals("taltanix_striders.rope.started", ShipTools.lastMessage());
        ShipTools.use(below, class_2350.field_11036);
        assertEquals("taltanix_striders.rope.tied", ShipTools.lastMessage());
        // 5.4 blocks between the knots cost six rope items.
        assertEquals(4, rope.method_7947());
        // Both ends hold the same length.
        assertEquals(5.4, at(top).ropeTo(below).length, 1e-9);
        assertEquals(5.4, at(below).ropeTo(top).length, 1e-9);

        GAME.tick(60);
        // The ship hangs on the rope, stretched a tenth of a block by its weight, and does not fall.
        assertEquals(5.5, knot(null, top).distance(knot(ship, below)), 0.05);
        assertTrue(ship.getVelocity().length() < 0.05, "velocity " + ship.getVelocity());
    }

    @Test
    void aTieIsRefusedPastFortyEightBlocksWithoutEnoughRopeOrOnAFullConnectorAndASneakUseDropsIt() {
        ShipTools.floor(3225, 3240, -2, 8);
        ShipTools.stand(3230.5, 0, -1.5, new Vector3d(3232.5, 1.5, 2.5));
        class_2338 hub = standing(new class_2338(3230, 1, 0));
        ShipTools.hold(GAME.player, new class_1799(LiwContent.ROPE, 64));
        // The hub is at z 0 and the far connector is at z 49, so 49 blocks apart is past the
        // limit.
        ShipTools.use(hub, class_2350.field_11036);
        ShipTools.use(standing(new class_2338(3230, 1, 49)), class_2350.field_11036);
        assertEquals("taltanix_striders.rope.too_long", ShipTools.lastMessage());
        ShipTools.hold(GAME.player, new class_1799(LiwContent.ROPE, 2));
        ShipTools.use(hub, class_2350.field_11036);
        // Three blocks of rope need more than the 2 items held, so nothing is taken and no rope is
        // recorded.
        ShipTools.use(standing(new class_2338(3230, 1, 3)), class_2350.field_11036);
        assertEquals("taltanix_striders.rope.need", ShipTools.lastMessage());
        assertEquals(2, GAME.player.method_6047().method_7947());
        assertNull(at(hub).ropeTo(new class_2338(3230, 1, 3)));

        ShipTools.hold(GAME.player, new class_1799(LiwContent.ROPE, 64));
        // Both earlier ties were refused, so these four fill the hub from empty; the fifth start
        // reports full.
        for (int i = 1; i <= 4; i++) {
            ShipTools.use(hub, class_2350.field_11036);
            ShipTools.use(standing(new class_2338(3230 + i, 1, 2)), class_2350.field_11036);
        }
        ShipTools.use(hub, class_2350.field_11036);
        assertEquals("taltanix_striders.rope.full", ShipTools.lastMessage());
        assertEquals(4, at(hub).ropes.size());

        // A start on a fresh connector changes what method_7886 reports for the held stack; a
        // sneak use in the air drops the start and reports untied.
        ShipTools.use(standing(new class_2338(3236, 1, 5)), class_2350.field_11036);
        assertTrue(LiwContent.ROPE.method_7886(GAME.player.method_6047()));
        GAME.player.method_5660(true);
        ShipTools.useInAir();
        assertFalse(LiwContent.ROPE.method_7886(GAME.player.method_6047()));
        assertEquals("taltanix_striders.rope.untied", ShipTools.lastMessage());
    }

    @Test
    void aWinchLetsOutTakesInAndReelsWhenPoweredAndShearsCutTheRope() {
        ShipTools.floor(3245, 3255, -2, 8);
        ShipTools.stand(3250.5, 0, 0.5, new Vector3d(3250.5, 8, 5.5));
        class_2338 winch = hanging(new class_2338(3250, 11, 5), LiwContent.ROPE_WINCH);
        LoadedServerShip ship = shipWithConnector(new class_2338(3250, 6, 5));
        class_2338 below = ShipTools.yard(ship, new class_2338(3250, 6, 5));
        // The same 5.4-block geometry as the first test, so six items are paid out of the 10.
        ShipTools.hold(GAME.player, new class_1799(LiwContent.ROPE, 10));
        ShipTools.use(winch, class_2350.field_11033);
        ShipTools.use(below, class_2350.field_11036);
        ShipTools.hold(GAME.player, class_1799.field_8037);

        // An empty hand lets out a block, up to the six blocks paid for; sneaking takes one in.
        ShipTools.use(winch, class_2350.field_11033);
        // One empty-hand use lets out a block, and 5.4 plus 1 would be 6.4, so it is held at the
        // six paid for.
        assertEquals(6.0, at(winch).ropeTo(below).length, 1e-9);
        GAME.player.method_5660(true);
        ShipTools.use(winch, class_2350.field_11033);
        // Read from the other end: the sneak use took 6.0 down to 5.0 on both.
        assertEquals(5.0, at(below).ropeTo(winch).length, 1e-9);
        GAME.player.method_5660(false);
        GAME.tick(40);
        // 5.0 plus the tenth of stretch under the ship's weight.
        assertEquals(5.1, knot(null, winch).distance(knot(ship, below)), 0.05);

        // Powered at 15 it reels in a tenth of a block a tick, and the ship comes up with it.
        ShipTools.set(winch.method_10078(), class_2246.field_10002.method_9564());
        GAME.tick(20);
        // 20 ticks at a tenth a tick take 5.0 down to 3.0.
        assertEquals(3.0, at(winch).ropeTo(below).length, 0.01);
        assertEquals(3.0, at(below).ropeTo(winch).length, 0.01);
        GAME.tick(40);
        // Forty more ticks bring the knots to 1.1 apart.
        assertEquals(1.1, knot(null, winch).distance(knot(ship, below)), 0.05);

        ShipTools.hold(GAME.player, new class_1799(class_1802.field_8868));
        ShipTools.use(winch, class_2350.field_11033);
        // The held item cuts the rope, clearing it from both ends.
        assertTrue(at(winch).ropes.isEmpty() && at(below).ropes.isEmpty());
        // Counts rope items in item entities within a block of the winch; the six paid come back
        // as drops.
        int dropped = GAME.world.method_8390(class_1542.class, new class_238(winch).method_1014(1),
                e -> e.method_6983().method_31574(LiwContent.ROPE)).stream().mapToInt(e -> e.method_6983().method_7947()).sum();
        assertEquals(6, dropped);
    }
}
