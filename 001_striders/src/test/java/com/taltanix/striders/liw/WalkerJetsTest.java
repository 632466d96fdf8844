/*
 * Builds a piloted walker on jet feet, fills its tank with a bucket of lava through the Fabric
 * fluid lookup, and checks that the flight key lifts it and that the raise and lower keys move its
 * hover height. A second walker with an empty tank checks the refusal. Keys go through
 * Walkers.hold, and piloting ends in finally so it does not carry into other tests.
 */
package com.taltanix.striders.liw;

import static com.taltanix.striders.liw.Walkers.GAME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidConstants;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3612;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.valkyrienskies.core.api.ships.Ship;

/** Job 4: a walker on jet feet with lava in its tank takes off on the flight key and moves its hover height. */
class WalkerJetsTest {
    static double y(Ship ship) {
        return ship.getTransform().getPositionInWorld().y();
    }

    /** A powered walker on jet feet with its linked controls being piloted. */
    static WalkerCoreBlockEntity jetWalker(int x, int z) {
        // Each walker gets its own floor around x, z, and its controls stand 8 blocks west and 8
        // blocks south of the core.
        Walkers.floor(x - 12, z - 10, 25, 25);
        WalkerCoreBlockEntity core = Walkers.assembled(new class_2338(x, 0, z), LiwContent.JET_FOOT);
        Walkers.pilot(Walkers.controls(core, new class_2338(x - 8, 0, z + 8)));
        return core;
    }

    @Test
    void theFlightKeyLiftsTheWalkerOnLavaAndRaiseAndLowerMoveItsHoverHeight() {
        WalkerCoreBlockEntity core = jetWalker(1112, 0);
        Ship ship = Walkers.ship(core);
        try {
            // A bucket of lava into the core's tank, through the fluid storage it offers.
            try (Transaction t = Transaction.openOuter()) {
                // The insert only takes effect on commit; closing the transaction without
                // committing would roll the lava back.
                FluidStorage.SIDED.find(GAME.world, core.method_11016(), class_2350.field_11036)
                        .insert(FluidVariant.of(class_3612.field_15908), FluidConstants.BUCKET, t);
                t.commit();
            }
            // A Fabric bucket is 81000 droplets, yet lava() reads 1000, so it counts thousandths
            // of a bucket.
            assertEquals(1000, core.jets.lava());
            // Holding key 0 runs ticks while piloting with no key pressed, so the walker settles
            // before its standing height is read.
            Walkers.hold(0, 40);
            double standing = y(ship);

            Walkers.hold(GLFW.GLFW_KEY_G, 3);
            Walkers.hold(0, 100);
            assertTrue(core.jets.flying);
            assertTrue(y(ship) > standing + 2.0, "lifted from " + standing + " to " + y(ship));
            assertTrue(core.jets.lava() < 1000, "flight burns lava");

            double hover = y(ship);
            Walkers.hold(GLFW.GLFW_KEY_X, 20);
            Walkers.hold(0, 60);
            assertTrue(y(ship) > hover + 1.0, "raised from " + hover + " to " + y(ship));
            double raised = y(ship);
            Walkers.hold(GLFW.GLFW_KEY_Z, 20);
            Walkers.hold(0, 60);
            assertTrue(y(ship) < raised - 1.0, "lowered from " + raised + " to " + y(ship));
        } finally {
            Walkers.endPiloting();
        }
    }

    @Test
    void withoutLavaTheFlightKeyIsRefused() {
        WalkerCoreBlockEntity core = jetWalker(1112, 40);
        try {
            Walkers.hold(0, 20);
            Walkers.hold(GLFW.GLFW_KEY_G, 3);
            Walkers.hold(0, 20);
            assertFalse(core.jets.flying);
            assertEquals("taltanix_striders.flight.no_fuel", WalkerAssembleTest.lastMessage());
        } finally {
            Walkers.endPiloting();
        }
    }
}
