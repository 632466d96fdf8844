/*
 * Builds a walker body with the shared Walkers helper, uses its core with an empty hand while the
 * player stands off to one side, and checks the chat message, the ship the core now rides and the
 * leg data the core kept. A second build without legs checks the refusal message and that the core
 * stays on the ground.
 */
package com.taltanix.striders.liw;

import static com.taltanix.striders.liw.Walkers.GAME;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/** Job 1: using a walker core empty-handed off a ship assembles the walker, or refuses a core with no legs. */
class WalkerAssembleTest {
    /**
     * Reads the shared player's newest chat line; with no messages get(-1) throws, so it is called
     * only after a use. The jet and park tests reuse it.
     */
    static String lastMessage() {
        return GAME.player.messages.get(GAME.player.messages.size() - 1).getString();
    }

    @Test
    void usingTheCoreTurnsTheBodyIntoAShipAndSnapshotsItsLegs() {
        Walkers.floor(1000, -10, 20, 21);
        class_2338 base = new class_2338(1010, 0, 0);
        class_2338 corePos = Walkers.build(base, true, LiwContent.LEG_FOOT);
        Walkers.stand(1010.5, 0, 8.5);
        Walkers.use(corePos, class_1799.field_8037, false);

        assertEquals("taltanix_striders.assembly.success", lastMessage());
        WalkerCoreBlockEntity core = Walkers.onShipNear(corePos);
        assertNotNull(core, "the core now rides a ship");
        assertTrue(core.isAssembled());
        assertEquals(4, core.legs.size());
        for (BuiltWalkerLeg leg : core.legs) {
            // swivel under the plate, outward hinge, downward hinge; the foot 5 below the core
            assertArrayEquals(new boolean[] {true, false, false}, leg.swivel);
            assertEquals(-5.0, leg.foot[1]);
            assertEquals(LegFootBlock.Kind.NORMAL, leg.footKind);
            // Each leg holds six blocks across its segments, and its third segment holds the foot.
            assertEquals(6, leg.segments.stream().mapToInt(java.util.List::size).sum());
            assertTrue(leg.segments.get(2).stream().anyMatch(p -> p.state().method_27852(LiwContent.LEG_FOOT)));
        }
        // leg blocks and hull left the ground; the swivels went with the hull
        for (int side : new int[] {1, -1})
            for (int z : new int[] {-4, 4}) {
                // Seven offsets per leg relative to base, with x mirrored by side, for the legs at
                // z -4 and 4; each must now be air.
                for (int[] d : new int[][] {{2, 3}, {2, 2}, {3, 2}, {4, 2}, {5, 2}, {5, 1}, {5, 0}})
                    assertTrue(GAME.world.method_8320(base.method_10069(d[0] * side, d[1], z)).method_26215());
            }
        assertTrue(GAME.world.method_8320(corePos).method_26215());
        // No ship manages the old core position, so the air found there is the world block and not
        // a yard cell.
        assertNull(VSGameUtilsKt.getShipManagingPos(GAME.world, corePos));
    }

    @Test
    void aCoreWithoutLegsIsRefused() {
        Walkers.floor(1000, 20, 20, 21);
        class_2338 corePos = Walkers.build(new class_2338(1010, 0, 30), false, LiwContent.LEG_FOOT);
        Walkers.stand(1010.5, 0, 38.5);
        Walkers.use(corePos, class_1799.field_8037, false);

        assertEquals("taltanix_striders.assembly.too_few_legs", lastMessage());
        assertTrue(GAME.world.method_8321(corePos) instanceof WalkerCoreBlockEntity c && !c.isAssembled(), "the core stays on the ground");
    }
}
