/*
 * Places springs between an iron anchor in the world and a one-block ship, and checks what the
 * pair records, how it holds the ship, how hand and wrench change it, and when it breaks. The
 * helpers spend the spring item on two faces in a fixed order and measure tip distance by bringing
 * the ship end into world coordinates.
 */
package com.taltanix.striders.liw;

import static com.taltanix.striders.liw.ShipTools.GAME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllItems;

import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;

import org.joml.Vector3d;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.core.api.ships.LoadedServerShip;

class SpringPairTest {
    /**
     * Every test shares the same player, so crouching left on by a test would otherwise carry into
     * the next one.
     */
    @AfterEach
    void standUp() {
        GAME.player.method_5660(false);
    }

    /**
     * A position with no block entity gives null here, which fails on the first field read.
     */
    private static SpringBlockEntity at(class_2338 pos) {
        return (SpringBlockEntity) GAME.world.method_8321(pos);
    }

    private static class_2338 iron(class_2338 pos) {
        ShipTools.set(pos, class_2246.field_10085.method_9564());
        return pos;
    }

    /** The spring item used on the underside of {@code top} and then on the top of {@code bottom}. */
    private static void springBetween(class_2338 top, class_2338 bottom) {
        // Two items are held, and the first test finds one left after a whole pair, so a pair
        // costs a single item.
        ShipTools.hold(GAME.player, new class_1799(LiwContent.SPRING, 2));
        // The first click, on the underside of top, starts the pair and the second, on the top
        // face of bottom, finishes it; the springs land below top and above bottom.
        ShipTools.use(top, class_2350.field_11033);
        ShipTools.use(bottom, class_2350.field_11036);
    }

    private static double tipDistance(LoadedServerShip ship, class_2338 top, class_2338 bottom) {
        // top is a world block, so its tip is already in world coordinates, while bottom sits in
        // the ship's yard and its tip goes through the ship-to-world transform; swapping the
        // arguments measures the wrong points.
        Vector3d a = SpringBlock.tip(top, GAME.world.method_8320(top));
        return a.distance(ShipTools.world(ship, SpringBlock.tip(bottom, GAME.world.method_8320(bottom))));
    }

    @Test
    void aSpringFromTheWorldHoldsAShipAtItsRestLength() {
        ShipTools.floor(3305, 3315, -2, 10);
        ShipTools.stand(3310.5, 0, 0.5, new Vector3d(3310.5, 6, 5.5));
        class_2338 anchor = iron(new class_2338(3310, 10, 5));
        LoadedServerShip ship = ShipTools.ship(iron(new class_2338(3310, 4, 5)));
        // After assembly the block no longer stands at its world position, so the second click
        // needs its yard position.
        class_2338 deck = ShipTools.yard(ship, new class_2338(3310, 4, 5));
        springBetween(anchor, deck);
        assertEquals("taltanix_striders.spring.length", ShipTools.lastMessage());
        assertEquals(1, GAME.player.method_6047().method_7947());
        class_2338 top = anchor.method_10074(), bottom = deck.method_10084();
        // 4.6 blocks between the tips snap to a rest length of 4.5.
        assertEquals(4.5, at(top).length);
        assertEquals(4.5, at(bottom).length);
        // The upper end is the controller, and each end names the other as its partner.
        assertTrue(at(top).controller && top.equals(at(bottom).partner) && bottom.equals(at(top).partner));

        GAME.tick(60);
        // Medium stiffness is 49 per second squared: the weight stretches it 10 / 49 of a block.
        assertEquals(4.5 + 10.0 / 49, tipDistance(ship, top, bottom), 0.02);
        assertTrue(ship.getVelocity().length() < 0.05, "velocity " + ship.getVelocity());
    }

    @Test
    void theRestLengthIsClampedToNineAndTunedByHandInQuartersAndTheWrenchCyclesTheSize() {
        ShipTools.floor(3325, 3335, -2, 10);
        ShipTools.stand(3330.5, 0, 0.5, new Vector3d(3330.5, 6, 5.5));
        class_2338 anchor = iron(new class_2338(3330, 10, 5));
        class_2338 far = iron(new class_2338(3330, -1, 5));
        springBetween(anchor, far);
        // The anchor at y 10 and the iron at y -1 are too far apart, so this pair is refused.
        assertEquals("taltanix_striders.spring.too_far", ShipTools.lastMessage());
        GAME.player.method_5660(true);
        ShipTools.useInAir();
        // Crouching is cleared before the next pair because crouched clicks are what shorten a
        // spring.
        GAME.player.method_5660(false);
        // 9.49 blocks between the tips: the rest length is held to 9.
        springBetween(anchor, iron(new class_2338(3330, 0, 9)));
        class_2338 top = anchor.method_10074(), bottom = new class_2338(3330, 1, 9);
        assertEquals(9.0, at(top).length);

        // An empty hand tunes the length: an upright click lengthens by a quarter, a crouched one
        // shortens, and a click on either end changes both.
        ShipTools.hold(GAME.player, class_1799.field_8037);
        ShipTools.use(bottom, class_2350.field_11036);
        // At the clamp of 9 a lengthening click is refused, and the length stays 9, as the 8.75
        // below shows.
        assertEquals("taltanix_striders.spring.max_length", ShipTools.lastMessage());
        GAME.player.method_5660(true);
        ShipTools.use(bottom, class_2350.field_11036);
        assertEquals(8.75, at(top).length);
        assertEquals(8.75, at(bottom).length);
        GAME.player.method_5660(false);
        ShipTools.use(top, class_2350.field_11033);
        // The upright click on the upper end adds the quarter back, and the lower end reads 9.0,
        // so either end reaches its partner.
        assertEquals(9.0, at(bottom).length);

        ShipTools.hold(GAME.player, new class_1799(AllItems.WRENCH));
        // Each wrench click moves the pair one size on from the size it was placed with, first to
        // LARGE and then to SMALL, and both ends match after each click.
        for (SpringBlock.Size size : new SpringBlock.Size[] {SpringBlock.Size.LARGE, SpringBlock.Size.SMALL}) {
            ShipTools.use(bottom, class_2350.field_11036);
            assertEquals(size, GAME.world.method_8320(top).method_11654(SpringBlock.SIZE));
            assertEquals(size, GAME.world.method_8320(bottom).method_11654(SpringBlock.SIZE));
        }
    }

    @Test
    void aSpringStretchedPastTwiceItsLengthAndThreeForSixteenTicksBreaks() {
        ShipTools.floor(3345, 3355, -2, 2);
        // High enough that the ship is driven down past the stretch before the floor stops it.
        ShipTools.stand(3350.5, 0, 0.5, new Vector3d(3350.5, 16, 5.5));
        // Anchor and ship are 6 blocks apart, as in the first test, so the rest length again comes
        // to 4.5.
        class_2338 anchor = iron(new class_2338(3350, 20, 5));
        LoadedServerShip ship = ShipTools.ship(iron(new class_2338(3350, 14, 5)));
        class_2338 deck = ShipTools.yard(ship, new class_2338(3350, 14, 5));
        springBetween(anchor, deck);
        class_2338 top = anchor.method_10074(), bottom = deck.method_10084();
        // An engine drives the ship down harder than the spring can hold.
        ShipTools.Engine.on(ship, new Vector3d(0, -1000, 0));
        int over = 0;
        // The breaking stretch is twice the rest length plus three: 2 × 4.5 + 3 = 12 blocks
        // between the tips.
        while (tipDistance(ship, top, bottom) <= 2 * 4.5 + 3) {
            GAME.tick();
            // Reaching a 40th tick without passing 12 blocks fails the test.
            assertTrue(++over < 40, "never stretched");
        }
        // The over-stretched spring survives fifteen more ticks and is gone after the sixteenth.
        GAME.tick(15);
        assertTrue(GAME.world.method_8321(top) instanceof SpringBlockEntity);
        GAME.tick();
        assertTrue(GAME.world.method_8320(top).method_26215() && GAME.world.method_8320(bottom).method_26215());
        // Only spring items within a block of the upper end count, and the pair gives back the
        // single item it cost.
        int dropped = GAME.world.method_8390(class_1542.class, new class_238(top).method_1014(1),
                e -> e.method_6983().method_31574(LiwContent.SPRING)).stream().mapToInt(e -> e.method_6983().method_7947()).sum();
        assertEquals(1, dropped);
    }
}
