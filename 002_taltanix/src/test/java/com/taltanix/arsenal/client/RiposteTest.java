/*
 * Drives a running game through Arena to check attacks with and without three banked parries,
 * reading method_6032 (which starts at 20) off the class_1642 entities each test places near its
 * own x. bankThree parries an attacker three times and then calls method_31472 on it. With three
 * banked, the attack key lowers only the two entities on the -x line by 2.5 times the player's
 * method_26825 value, lands on the fifth tick and clears both counts. With none banked, the key
 * lowers the field_1765 target by the plain value on the next tick, and method_7324 with three
 * banked also waits four ticks.
 */
package com.taltanix.arsenal.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltanix.arsenal.Parry;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_1642;
import net.minecraft.class_3966;
import net.minecraft.class_5134;
import org.junit.jupiter.api.Test;

class RiposteTest {
    /** Banks three parries off an attacker standing aside, out of the thrust's line. */
    private static void bankThree(int x) {
        class_1642 attacker = Arena.zombie(x + 3.5, 0.5);
        for (int i = 0; i < 3; i++) Arena.parry(attacker);
        attacker.method_31472();
    }

    @Test
    void theAttackKeyWithThreeParriesBankedThrustsAlongTheLineTheMouseTurnedTo() {
        Launcher g = Arena.at(6100);
        bankThree(6100);
        Arena.turn(90); // from facing +z to facing -x
        // near and far sit at z 0.5, 1.5 and 5 blocks past x 6100 toward -x, while aside is 2
        // blocks off in z and must stay at 20.
        class_1642 near = Arena.zombie(6098.5, 0.5), far = Arena.zombie(6095.0, 0.5), aside = Arena.zombie(6100.5, 2.5);
        Vfx.LIVE.clear();
        // The cast to float lets the exact float comparisons below work; an attribute of 2 would
        // give 5, so each hit would expect 15.
        float strike = (float) (g.player.method_26825(class_5134.field_23721) * 2.5);

        Arena.press(g.client.field_1690.field_1886); // left click
        g.tick(4);
        // Four ticks after the press nothing has landed yet; the single tick below is the one that
        // strikes.
        assertEquals(20f, near.method_6032());
        g.tick();
        for (class_1642 hit : new class_1642[] {near, far}) {
            assertEquals(20f - strike, hit.method_6032());
            assertEquals(-0.6, hit.method_18798().field_1352, 1e-9);
            assertEquals(0.15, hit.method_18798().field_1351, 1e-9);
        }
        assertEquals(20f, aside.method_6032());
        assertEquals(0, Parry.count(g.player));
        assertEquals(0, ArsenalClient.parryCount);
        assertTrue(Vfx.LIVE.stream().anyMatch(e -> e.type().equals("vfx_riposte")));
        assertEquals(2, Vfx.LIVE.stream().filter(e -> e.type().equals("vfx_riposte_hit")).count());
    }

    @Test
    void theAttackKeyWithNothingBankedHitsTheZombieUnderTheCrosshair() {
        Launcher g = Arena.at(6130);
        class_1642 target = Arena.zombie(6130.5, 2.5);
        g.client.field_1765 = new class_3966(target);
        try {
            Arena.press(g.client.field_1690.field_1886);
            g.tick();
            assertEquals(20f - g.player.method_26825(class_5134.field_23721), target.method_6032(), 1e-6);
        } finally {
            // Cleared in finally so the target set on the client does not carry into other tests,
            // even when the assertion fails.
            g.client.field_1765 = null;
        }
    }

    @Test
    void theServersAttackWithThreeParriesBankedBecomesTheRiposte() {
        Launcher g = Arena.at(6150);
        bankThree(6150);
        class_1642 target = Arena.zombie(6150.5, 2.5);
        g.player.method_7324(target);
        assertEquals(20f, target.method_6032());
        g.tick(4);
        assertEquals(20f - g.player.method_26825(class_5134.field_23721) * 2.5, target.method_6032(), 1e-6);
    }
}
