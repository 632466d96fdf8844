/*
 * Switches two behaviours on with empty flag files: the physical-legs flag in this JVM's config
 * folder and the trace flag in a child JVM's config folder. The physical-legs test keeps its flag
 * only around assembly, checks the joint chain from hull to feet and that the walker stands and
 * walks north on W, then deletes every ship it made. The trace test runs main() in a fresh JVM
 * inside a temporary run folder and reads the trace lines it prints.
 */
package com.taltanix.striders.liw;

import static com.taltanix.striders.liw.Walkers.GAME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2338;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.core.impl.ShipObject;
import org.valkyrienskies.core.impl.ShipWorld;
import org.valkyrienskies.core.internal.joints.VSFixedJoint;
import org.valkyrienskies.mod.common.assembly.ShipAssembler;

/** Job 7: the trace line and the physical legs (on which the walker stands and walks) switch on from their flag files in the config folder. */
class WalkerFlagsTest {
    @Test
    void thePhysicalLegsFlagMakesEachLegSegmentAShipHeldByFixedJointsThatStandsAndWalks() throws IOException {
        Path flag = FabricLoader.getInstance().getConfigDir().resolve("taltanix_striders_physical_legs.flag");
        Files.createDirectories(flag.getParent());
        Files.writeString(flag, "");
        WalkerCoreBlockEntity core;
        try {
            Walkers.floor(1150, -40, 25, 55);
            // The flag is deleted in finally so no other test finds it, yet core.physicalLegs
            // still reads true afterwards, so the core keeps the setting.
            core = Walkers.assembled(new class_2338(1162, 0, 0), LiwContent.LEG_FOOT);
        } finally {
            Files.delete(flag);
        }
        ShipWorld ships = ShipWorld.of(GAME.world);
        Ship hull = Walkers.ship(core);
        GAME.tick();
        assertTrue(core.physicalLegs);
        for (int l = 0; l < 4; l++) {
            BuiltWalkerLeg leg = core.legs.get(l);
            assertEquals(3, leg.bodies.length, "one ship per segment");
            for (int i = 0; i < 3; i++) {
                var joint = (VSFixedJoint) ships.getJointById(leg.hingeIds[i]);
                // Joint i joins segment i to the segment before it, or to the hull for the first,
                // giving the chain hull, 0, 1, 2.
                assertEquals(i == 0 ? hull.getId() : leg.bodies[i - 1], joint.getShipId0());
                assertEquals(leg.bodies[i], joint.getShipId1());
            }
        }
        try {
            // It stands on its feet on the floor, the hull held well above them.
            GAME.tick(80);
            for (BuiltWalkerLeg leg : core.legs)
                assertEquals(0.0, ship(leg.bodies[2]).getWorldAABB().minY(), 0.1, "foot on the floor");
            double stand = hull.getTransform().getPositionInWorld().y();
            assertTrue(stand > 2.5, "hull at " + stand);
            Walkers.pilot(Walkers.controls(core, new class_2338(1154, 0, 8)));
            double z = hull.getTransform().getPositionInWorld().z();
            Walkers.hold(GLFW.GLFW_KEY_W, 100);
            // North is negative z, so walking ahead makes the start z minus the new z larger than
            // 3.
            assertTrue(z - hull.getTransform().getPositionInWorld().z() > 3.0, "W: ahead (north) to " + hull.getTransform().getPositionInWorld());
            assertTrue(hull.getTransform().getPositionInWorld().y() > 2.0, "still standing: " + hull.getTransform().getPositionInWorld());
        } finally {
            // Piloting ends and the segment and hull ships are deleted even when an assertion
            // fails, so none of them remains for later tests.
            Walkers.endPiloting();
            for (BuiltWalkerLeg leg : core.legs)
                for (long id : leg.bodies) ShipAssembler.INSTANCE.deleteShip(GAME.world, ship(id), true, false);
            ShipAssembler.INSTANCE.deleteShip(GAME.world, ship(hull.getId()), true, false);
        }
    }

    static ShipObject ship(long id) {
        return ShipWorld.of(GAME.world).ships().stream().filter(s -> s.getId() == id).findFirst().orElseThrow();
    }

    /** Run in a JVM of its own, started in a run folder whose config holds the trace flag: it drives a walker ahead. */
    public static void main(String[] args) {
        Walkers.floor(1150, 20, 25, 40);
        WalkerCoreBlockEntity core = Walkers.assembled(new class_2338(1162, 0, 50), LiwContent.LEG_FOOT);
        Walkers.pilot(Walkers.controls(core, new class_2338(1154, 0, 58)));
        Walkers.hold(org.lwjgl.glfw.GLFW.GLFW_KEY_W, 60);
        System.exit(0);
    }

    @Test
    void theTraceFlagLogsTheWalkEverySecond() throws Exception {
        Path run = Files.createTempDirectory(Path.of("").toAbsolutePath(), "trace-run");
        Files.createDirectories(run.resolve("config"));
        Files.writeString(run.resolve("config/taltanix_striders_trace.flag"), "");
        // The child starts with the same java agent this JVM has; a JVM started without one fails
        // here.
        String agent = ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
                .filter(a -> a.startsWith("-javaagent:")).findFirst().orElseThrow();
        Process child = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), agent,
                "-cp", System.getProperty("java.class.path"), WalkerFlagsTest.class.getName())
                .directory(run.toFile()).redirectErrorStream(true).start();
        // All output is read before waiting, so a full output pipe cannot stall the child.
        String out = new String(child.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, child.waitFor(), out);
        try (var files = Files.walk(run)) {
            // The reverse order puts files before the folders that hold them, so each folder is
            // empty by the time it is deleted.
            files.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        // Sixty ticks of W are three seconds at twenty ticks a second, so at least two
        // once-a-second trace lines at full throttle are expected.
        assertTrue(out.lines().filter(l -> l.contains("[trace] ship") && l.contains("throttle 1.00")).count() >= 2, out);
    }
}
