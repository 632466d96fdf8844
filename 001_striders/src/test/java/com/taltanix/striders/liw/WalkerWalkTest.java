package com.taltanix.striders.liw;

import static com.taltanix.striders.liw.Walkers.GAME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_2338;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.valkyrienskies.core.api.ships.Ship;

/**
 * Job 3: a pilot at a linked pilot controls block drives the walker with the keys the client sends on the walker
 * control channel: it holds still with no keys, walks ahead with W and turns with A (left) and D (right).
 */
class WalkerWalkTest {
    /** Heading of the walker's front (north when built) in degrees, counter-clockwise seen from above. */
    static double heading(Ship ship) {
        Vector3d f = ship.getTransform().getShipToWorldRotation().transform(new Vector3d(0, 0, -1));
        return Math.toDegrees(Math.atan2(-f.x, -f.z));
    }

    @Test
    void walksAheadWithWTurnsWithAAndDAndStaysWithNoKeys() {
        Walkers.floor(1060, -60, 40, 90);
        WalkerCoreBlockEntity core = Walkers.assembled(new class_2338(1080, 0, 0), LiwContent.LEG_FOOT);
        Ship ship = Walkers.ship(core);
        class_2338 controls = Walkers.controls(core, new class_2338(1072, 0, 8));
        assertEquals(core.walkerId(), ((PilotControlsBlockEntity) GAME.world.method_8321(controls)).linkedWalker);
        Walkers.pilot(controls);
        try {
            Walkers.hold(0, 40);
            Vector3dc rest = new Vector3d(ship.getTransform().getPositionInWorld());
            Walkers.hold(0, 40);
            assertTrue(rest.distance(ship.getTransform().getPositionInWorld()) < 0.05, "no keys: it stays");

            Walkers.hold(GLFW.GLFW_KEY_W, 100);
            Vector3dc walked = new Vector3d(ship.getTransform().getPositionInWorld());
            assertTrue(rest.z() - walked.z() > 3.0, "W: ahead (north) by " + (rest.z() - walked.z()));
            Walkers.hold(0, 20);

            double before = heading(ship);
            Walkers.hold(GLFW.GLFW_KEY_A, 60);
            double left = heading(ship);
            assertTrue(left - before > 10, "A: turns left by " + (left - before));
            Walkers.hold(GLFW.GLFW_KEY_D, 60);
            assertTrue(left - heading(ship) > 10, "D: turns right by " + (left - heading(ship)));
        } finally {
            Walkers.endPiloting();
        }
    }
}
