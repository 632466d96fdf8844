/*
 * Checks the steering wheel and throttle lever: right clicks step them, sneaking steps them back,
 * each gives a redstone signal, and on a ship their settings become VesselHelm's key bits. The
 * second test calls VesselHelm directly to check how intents in one tick combine and how long they
 * last.
 */
package com.taltanix.striders.vessel;

import static com.taltanix.striders.vessel.VesselKit.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.core.api.ships.ServerShip;

class VesselHelmTest {
    @AfterEach
    void sinkShips() { sink(); }

    @Test
    void wheelAndLeverStepGiveTheirSignalAndLatchOnAShip() {
        floor(5000);
        class_2338 wheel = new class_2338(5002, 0, 0), lever = new class_2338(5002, 0, 4);
        put(wheel, VKind.STEERING_WHEEL, class_2350.field_11043);
        put(lever, VKind.THROTTLE_LEVER, class_2350.field_11043);
        // Each click turns the wheel 15 degrees, clamped at 90: seven clicks would reach 105 but
        // stop at 90.
        for (int i = 0; i < 7; i++) assertEquals(class_1269.field_5812, click(wheel, class_1799.field_8037, false));
        assertEquals(text("wheel.angle", 90), lastMessage());
        // Sneaking turns it back; 90 − 13 × 15 = −105, clamped at −90.
        for (int i = 0; i < 13; i++) click(wheel, class_1799.field_8037, true);
        assertEquals(text("wheel.angle", -90), lastMessage());
        click(wheel, class_1799.field_8037, false);
        assertEquals(text("wheel.angle", -75), lastMessage());
        // Sneaking lowers the lever, which can't go below 0.
        click(lever, class_1799.field_8037, true);
        assertEquals(text("throttle.level", 0), lastMessage());
        for (int i = 0; i < 3; i++) click(lever, class_1799.field_8037, false);
        // -5 on the wheel gives 5 * 15 / 6 = 12; the lever gives its level.
        assertEquals(12, W.method_49804(wheel.method_10078()));
        assertEquals(3, W.method_49804(lever.method_10078()));
        class_2680 ls = W.method_8320(lever);
        assertEquals(3, ls.method_26204().method_9572(ls, W, lever));
        // 3 + 14 clicks would give 17, clamped at 15.
        for (int i = 0; i < 14; i++) click(lever, class_1799.field_8037, false);
        assertEquals(text("throttle.level", 15), lastMessage());

        ServerShip ship = ship(wheel, lever);
        GAME.tick();
        // Lever 15 is gear 4 forward; the wheel's negative setting steers negative.
        assertEquals(1 | 4 << 8 | 1 << 2, VesselHelm.keys(ship.getId(), W.method_8510()));
    }

    @Test
    void helmIntentsCombineWithinATickAndLastThreeTicks() {
        long ship = 5_000_011, t = 500;
        // same tick: the highest lever (7, gear 3) and the sum of the wheels (-2)
        VesselHelm.lever(ship, 2, t);
        // In the same tick the higher lever level, 7, wins.
        VesselHelm.lever(ship, 7, t);
        VesselHelm.wheel(ship, 3, t);
        VesselHelm.wheel(ship, -5, t);
        // The intents set at t still count at t + 3 and are gone at t + 4.
        assertEquals(1 | 3 << 8 | 1 << 2, VesselHelm.keys(ship, t + 3));
        assertEquals(0, VesselHelm.keys(ship, t + 4));
        // a later tick replaces the lever's intent
        VesselHelm.lever(ship, 1, t + 5);
        // At t + 5 only the new lever's gear 1 is set; the wheel intents from t have lapsed, so
        // there is no steer bit.
        assertEquals(1 | 1 << 8, VesselHelm.keys(ship, t + 5));
    }
}
