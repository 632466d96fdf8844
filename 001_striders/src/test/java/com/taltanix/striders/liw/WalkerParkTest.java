/*
 * Settles an assembled walker and uses its core with an empty hand to park it, then checks that it
 * sinks. It then unparks the walker, breaks the core block and counts the items dropped near it by
 * kind.
 */
package com.taltanix.striders.liw;

import static com.taltanix.striders.liw.Walkers.GAME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.core.api.ships.Ship;

/** Job 2: using the assembled core toggles parking; breaking it drops the leg blocks. */
class WalkerParkTest {
    @Test
    void usingTheCoreOnItsShipParksAndBreakingItDropsTheLegs() {
        Walkers.floor(1030, -10, 25, 25);
        WalkerCoreBlockEntity core = Walkers.assembled(new class_2338(1042, 0, 0), LiwContent.LEG_FOOT);
        Ship ship = Walkers.ship(core);
        // Forty ticks let the walker settle before its standing height is taken.
        GAME.tick(40);
        double standing = ship.getTransform().getPositionInWorld().y();

        Walkers.use(core.method_11016(), class_1799.field_8037, false);
        assertTrue(core.parked);
        assertEquals("taltanix_striders.parked.on", WalkerAssembleTest.lastMessage());
        GAME.tick(80);
        assertTrue(ship.getTransform().getPositionInWorld().y() < standing - 1.0, "a parked walker sinks down");
        Walkers.use(core.method_11016(), class_1799.field_8037, false);
        assertEquals("taltanix_striders.parked.off", WalkerAssembleTest.lastMessage());

        class_2338 at = core.method_11016();
        // The true argument makes the break drop items, which land as item entities within two
        // blocks of the core.
        GAME.world.method_22352(at, true);
        Map<String, Integer> dropped = GAME.world.method_8390(class_1542.class, new class_238(at).method_1014(2), null).stream()
                .map(class_1542::method_6983)
                .collect(Collectors.groupingBy(s -> s.method_7909().toString(), Collectors.summingInt(class_1799::method_7947)));
        // Four legs of two hinges, one foot and three casings each give 8, 4 and 12, the six
        // blocks per leg that the assembly test counts.
        assertEquals(8, dropped.get(LiwContent.LEG_HINGE.method_8389().toString()));
        assertEquals(4, dropped.get(LiwContent.LEG_FOOT.method_8389().toString()));
        assertEquals(12, dropped.get(LiwContent.KLAXIUM_CASING.method_8389().toString()));
    }
}
