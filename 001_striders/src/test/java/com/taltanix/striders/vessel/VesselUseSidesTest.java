/*
 * Checks that the client answers the use of a vessel block the same way the server does. Every
 * kind except ENVELOPE is placed twice, side by side. The server player clicks one copy and the
 * client clicks its twin, with each of three held stacks, and the test compares the success flags
 * and whatever block ends up above. A second test covers a fuel pool the client still sees as full
 * after the server has burnt some of it.
 */
package com.taltanix.striders.vessel;

import static com.taltanix.striders.vessel.VesselKit.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3965;
import org.junit.jupiter.api.Test;

class VesselUseSidesTest {
    @Test
    void clientAnswersAVesselBlockUseAsTheServerDoes() {
        floor(5800);
        class_1799 block = new class_1799(VesselContent.get(VKind.FLOATSTONE).method_8389());
        // Each kind twice: the server player clicks the one at z 0, the client the one at z 4.
        int x = 5800;
        for (VKind kind : VKind.values()) {
            if (kind == VKind.ENVELOPE) continue;
            // Each kind gets its own x, two apart from the next, starting at 5802.
            class_2338 pos = new class_2338(x += 2, 0, 0);
            put(pos, kind, class_2350.field_11036);
            put(pos.method_10069(0, 0, 4), kind, class_2350.field_11036);
            // the burners' pools are filled
            if (kind == VKind.HOT_AIR_BURNER) for (int z : new int[] {0, 4}) click(pos.method_10069(0, 0, z), new class_1799(COAL), false);
        }
        // One tick lets the placements and the filled pools reach the client before it is asked to
        // predict.
        GAME.tick();
        x = 5800;
        for (VKind kind : VKind.values()) {
            if (kind == VKind.ENVELOPE) continue;
            class_2338 pos = new class_2338(x += 2, 0, 0), twin = pos.method_10069(0, 0, 4);
            for (class_1799 held : new class_1799[] {block, new class_1799(SPUD), new class_1799(COAL)}) {
                String what = kind + " holding " + held;
                // Each side gets its own new stack, so one click's effect on its stack cannot
                // change what the other side holds.
                class_1269 server = click(pos, held.method_7972(), false), client = clientClick(twin, held.method_7972());
                // The what label names the kind and the held stack, so a failure shows which pair
                // disagreed.
                assertEquals(server.method_23665(), client.method_23665(), what);
                // a held block the block passes on is placed by the client at once, as by the server
                assertEquals(W.method_8320(pos.method_10084()).method_26204(),
                        GAME.client.field_1687.method_8320(twin.method_10084()).method_26204(), what);
            }
        }
        GAME.tick();
    }

    @Test
    void aFullPoolBurnedBelowFullTakesFuelOnBothSides() {
        floor(5840);
        class_2338 pos = new class_2338(5842, 0, 0);
        PortableEngineBE engine = put(pos, VKind.PORTABLE_ENGINE, class_2350.field_11036);
        // Fourteen coal goes in the main hand: thirteen to fill the pool and one for the click
        // under test.
        GAME.player.method_6122(class_1268.field_5808, new class_1799(COAL, 14));
        for (int i = 0; i < 13; i++) clientClick(pos, new class_1799(COAL)); // 20,800: full on both sides
        GAME.tick();
        // Only the server's copy is changed, so the client goes on seeing a full pool.
        engine.data.fuel = 19_999; // the server has burnt below full; the client's copy still says full
        // Even with its copy full, the client must answer the use as a success, as the server
        // will.
        assertTrue(clientClick(pos, new class_1799(COAL)).method_23665());
        GAME.tick();
        // After a tick the server's fuel has risen, so the coal the client offered was taken.
        assertTrue(engine.data.fuel > 19_999, "the server took it: " + engine.data.fuel);
    }

    /**
     * Sets the client player's main hand, then uses it through the client's interaction path.
     */
    private static class_1269 clientClick(class_2338 pos, class_1799 held) {
        GAME.client.field_1724.method_6122(class_1268.field_5808, held);
        return GAME.client.field_1761.method_2896(GAME.client.field_1724, class_1268.field_5808,
                new class_3965(class_243.method_24953(pos).method_1031(0, 0.5, 0), class_2350.field_11036, pos, false));
    }
}
