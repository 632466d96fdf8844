package com.taltanix.striders.vessel;

import com.taltanix.striders.liw.PhysicalLegs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.joml.Vector3d;
import org.valkyrienskies.core.api.ships.ServerShip;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import org.valkyrienskies.mod.common.assembly.ShipAssembler;

/**
 * End-to-end vessel test. Builds small test rafts, assembles each into a real ship,
 * watches them for a few hundred ticks, writes the results to a file and stops the server.
 *
 * <p>rafts: a floatstone raft holding an altitude sensor + throttle lever. A plank raft
 * with a creative motor, an andesite propeller and a velocity sensor. A burner and envelope
 * on a plank raft. A redstone magnet on a floatstone raft next to an iron column. A spud
 * turret and a portable engine placed in the world.
 */
public final class VesselSelfTest {

    /**
     * Both switches are needed: the JVM system property and the STRIDERS_VARIANT environment
     * variable set to "vessel".
     */
    public static boolean enabled() {
        return Boolean.getBoolean("striders.selftest")
            && "vessel".equals(System.getenv("STRIDERS_VARIANT"));
    }

    private VesselSelfTest() {}

    /**
     * Last tick of the run, counted from the first tick seen. Observation covers ticks 61 to 399,
     * and tick 400 gives the verdict and stops the server.
     */
    private static final int END = 400;

    /**
     * -1 marks "not started yet", so the first tick handled becomes tick zero.
     */
    private static long t0 = -1;
    private static class_2338 base;
    private static int y0;
    private static final List<String> report = new ArrayList<>();
    private static int pass, fail;

    /** One test raft: a 3x3 deck and the blocks placed on it, assembled into a ship. */
    private static final class Raft {
        final Set<class_2338> blocks = new HashSet<>();
        ServerShip ship;
        class_3218 level;
        /** Ship-space position of one of the raft's blocks, used to find the ship managing it now. */
        class_2338 anchor;
        Vector3d start;

        /** The ship that currently manages the raft's blocks, falling back to the assembled one. */
        ServerShip live() {
            // The anchor is fixed on the first call, through the assembled ship's world-to-ship
            // transform. assemble calls live() right after assembly so that the block's world
            // position still matches.
            if (anchor == null) {
                // Any block of the raft will do. An empty raft would throw here.
                class_2338 p = blocks.iterator().next();
                var inShip = ship.getWorldToShip().transformPosition(new Vector3d(
                    p.method_10263() + 0.5, p.method_10264() + 0.5, p.method_10260() + 0.5));
                anchor = class_2338.method_49637(inShip.x, inShip.y, inShip.z);
            }
            var s = VSGameUtilsKt.getShipObjectManagingPos(level, anchor);
            // If no ship manages the anchor position, this falls back to the ship returned by
            // assembly.
            return s != null ? s : ship;
        }

        Vector3d now() {
            return new Vector3d(live().getTransform().getPositionInWorld());
        }
    }

    private static final Map<String, Raft> rafts = new LinkedHashMap<>();

    private static double maxAltSignal;
    private static double maxVelSignal;
    private static double minMagnetGap = 99;
    private static double minPropX = 99;
    private static int helmKeys = -1;

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(VesselSelfTest::tick);
    }

    private static void cmd(MinecraftServer server, String c) {
        server.method_3734().method_44252(server.method_3739().method_9217(), c);
    }

    /** Places a block relative to the base and records it on the raft, if there is one. */
    private static void put(MinecraftServer server, Raft r, int x, int y, int z, String block) {
        class_2338 p = base.method_10069(x, y, z);
        cmd(server, "setblock " + p.method_10263() + " " + p.method_10264() + " " + p.method_10260() + " " + block);
        if (r != null) r.blocks.add(p);
    }

    private static void line(String s) {
        report.add(s);
        PhysicalLegs.LOG.info("[vessel-selftest] {}", s);
    }

    private static void check(String what, boolean ok, String detail) {
        if (ok) pass++; else fail++;
        line((ok ? "PASS " : "FAIL ") + what + " - " + detail);
    }

    private static void tick(MinecraftServer server) {
        var level = server.method_30002();
        long now = level.method_8510();
        if (t0 < 0) t0 = now;
        long t = now - t0;

        try {
            // Schedule: build at 40, assemble at 60, observe until END, then verdict and stop. Any
            // exception is logged and also stops the server.
            if (t == 40) build(server, level);
            else if (t == 60) assemble(level);
            else if (t > 60 && t < END) observe(level, t);
            else if (t == END) { verdict(level); finish(server); }
        } catch (Exception e) {
            line("ERROR " + e);
            PhysicalLegs.LOG.error("[vessel-selftest]", e);
            finish(server);
        }
    }

    private static Raft deck(MinecraftServer server, String name, int x, boolean floats) {
        Raft r = new Raft();
        rafts.put(name, r);
        // 3x3 deck centred on (x, deck, 0). With floats, only the four corners (dx and dz both
        // non-zero) are floatstone and the rest are planks.
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                put(server, r, x + dx, y0, dz,
                    (floats && (dx != 0 && dz != 0)) ? "taltanix_striders:floatstone" : "minecraft:oak_planks");
        return r;
    }

    private static void build(MinecraftServer server, class_3218 level) {
        // The ground height at world (0, 0) becomes the base. Every put offset is relative to it,
        // so y0 = 0 is deck level.
        int gy = level.method_8624(class_2902.class_2903.field_13197, 0, 0);
        base = new class_2338(0, gy, 0);
        y0 = 0;
        // keep the chunks of the test area loaded
        for (int cx = -4; cx <= 4; cx++)
            for (int cz = -2; cz <= 2; cz++)
                level.method_17988(cx, cz, true);
        // fixed daytime and no mobs during the test
        cmd(server, "gamerule doDaylightCycle false");
        cmd(server, "gamerule doMobSpawning false");
        // clear the air above the test area in slices
        for (int x = -50; x < 60; x += 20)
            cmd(server, "fill " + x + " " + (gy + 1) + " -12 " + (x + 19) + " " + (gy + 40) + " 12 minecraft:air");

        int top = base.method_10264() + y0;

        // raft A: altitude sensor + throttle lever, on a floatstone raft
        Raft a = deck(server, "floatstone", -40, true);
        // Target height is 30 blocks above the deck.
        put(server, a, -40, y0 + 1, 0, "taltanix_striders:altitude_sensor{Setting:" + (top + 30) + "}");
        put(server, a, -39, y0 + 1, 0, "taltanix_striders:throttle_lever[facing=north]{Setting:6}");

        // raft C: creative motor driving an andesite propeller, plus a velocity sensor
        Raft c = deck(server, "propeller", -5, false);
        put(server, c, -5, y0 + 1, 0, "create:creative_motor[facing=east]{ScrollValue:128}");
        put(server, c, -4, y0 + 1, 0, "taltanix_striders:andesite_propeller[facing=east]");
        put(server, c, -6, y0 + 1, 0, "taltanix_striders:velocity_sensor[facing=west]");

        // raft D: powered hot air burner with envelope above, on a plank raft
        Raft d = deck(server, "burner", 15, false);
        put(server, d, 15, y0 + 1, 0, "taltanix_striders:hot_air_burner{Fuel:4000,Heat:1.0f}");
        put(server, d, 16, y0 + 1, 0, "minecraft:redstone_block");
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                for (int dy = 2; dy <= 3; dy++)
                    put(server, d, 15 + dx, y0 + dy, dz, "taltanix_striders:envelope");

        // raft E: powered redstone magnet facing east, on a floatstone raft
        Raft e = deck(server, "magnet", 35, true);
        put(server, e, 35, y0 + 1, 0, "minecraft:redstone_block");
        put(server, e, 36, y0 + 1, 0, "taltanix_striders:redstone_magnet[facing=east]");
        // an iron column in the world, a few blocks east of the magnet
        cmd(server, "fill 39 " + (top - 6) + " 0 39 " + (top + 40) + " 0 minecraft:iron_block");

        // a turret and an engine in the world, not on any ship
        put(server, null, 50, 1, 0, "taltanix_striders:spud_turret[facing=up]{Ammo:{id:\"minecraft:potato\",Count:16b}}");
        put(server, null, 55, 1, 0, "taltanix_striders:portable_engine[facing=up]{Fuel:2000}");
        put(server, null, 55, 2, 0, "create:shaft[axis=y]");

        line("built " + rafts.size() + " rafts at " + base + ", deck height " + top);
    }

    private static void assemble(class_3218 level) {
        for (var e : rafts.entrySet()) {
            Raft r = e.getValue();
            r.ship = ShipAssembler.assembleToShip(level, r.blocks, 1.0);
            r.level = level;
            // Called here for its side effect: it fixes the anchor before the ship can move.
            r.live();
            // keep the shipyard chunks around each ship loaded
            var in = new Vector3d(r.live().getTransform().getPositionInShip());
            // Floor before the cast so that negative shipyard coordinates land in the right chunk.
            // For example, -0.5 floors to -1, and -1 >> 4 gives chunk -1.
            int cx = ((int) Math.floor(in.x)) >> 4, cz = ((int) Math.floor(in.z)) >> 4;
            for (int dx = -2; dx <= 2; dx++)
                for (int dz = -2; dz <= 2; dz++)
                    level.method_17988(cx + dx, cz + dz, true);
            // Start position is taken right after assembly. All movement checks are measured from
            // it.
            r.start = r.now();
            line("assembled " + e.getKey() + " (" + r.blocks.size() + " blocks, "
                + Math.round(r.ship.getInertiaData().getShipMass()) + " kg)");
        }
        // power the turret from the block next to it
        cmd(level.method_8503(), "setblock 51 " + (base.method_10264() + 1) + " 0 minecraft:redstone_block");
    }

    /**
     * Shipyard positions of the watched blocks, computed once from their world positions
     * through the ship's world-to-ship transform.
     */
    private static final Map<String, class_2338> yard = new HashMap<>();

    private static class_2338 yardOf(class_3218 level, Raft r,
                                     String key, int x, int y, int z) {
        // Keys are global, so the first call for a key wins. It uses the assembled ship's
        // transform at that moment, not live().
        return yard.computeIfAbsent(key, k -> {
            class_2338 p = base.method_10069(x, y, z);
            var w = new Vector3d(p.method_10263() + 0.5, p.method_10264() + 0.5, p.method_10260() + 0.5);
            var s = r.ship.getWorldToShip().transformPosition(w);
            return class_2338.method_49637(s.x, s.y, s.z);
        });
    }

    private static void observe(class_3218 level, long t) {
        if (t == 61) {
            yardOf(level, rafts.get("floatstone"), "altitude", -40, y0 + 1, 0);
            yardOf(level, rafts.get("floatstone"), "lever", -39, y0 + 1, 0);
            yardOf(level, rafts.get("propeller"), "velocity", -6, y0 + 1, 0);
            yardOf(level, rafts.get("magnet"), "magnet", 36, y0 + 1, 0);
        }
        // Tick 61 only computes the yard positions, and sampling starts at 62.
        if (t < 62) return;

        // negative x movement means the propeller pushed its ship
        minPropX = Math.min(minPropX, rafts.get("propeller").now().x - rafts.get("propeller").start.x);

        if (level.method_8321(yard.get("altitude")) instanceof VesselBE al)
            maxAltSignal = Math.max(maxAltSignal, al.data.signal);
        if (level.method_8321(yard.get("velocity")) instanceof VesselBE v)
            maxVelSignal = Math.max(maxVelSignal, v.data.signal);

        Raft m = rafts.get("magnet");
        var mp = m.live().getShipToWorld().transformPosition(new Vector3d(
            yard.get("magnet").method_10263() + 0.5, yard.get("magnet").method_10264() + 0.5,
            yard.get("magnet").method_10260() + 0.5));
        // Distance along x only, from the magnet's centre to the column's centre at 39.5.
        minMagnetGap = Math.min(minMagnetGap, Math.abs(39.5 - mp.x));

        // Status lines at ticks 80, 160, 240 and 320.
        if (t % 80 == 0 && t > 0) {
            for (var e : rafts.entrySet()) {
                Raft r = e.getValue();
                var live = r.live();
                line("t" + t + " " + e.getKey() + " live=" + (live != r.ship)
                    + " pos " + r.now() + " v " + live.getVelocity() + " static=" + live.isStatic());
            }
        }
        if (t == 100) {
            line("push steps worked so far " + ShipPush.STEPS.get() + ", wakes " + ShipPush.WAKES.get()
                + "; ship ids " + rafts.get("floatstone").ship.getId()
                + " vs live " + rafts.get("floatstone").live().getId());
            // log the lever's state and the helm keys it produces
            class_2338 lp = yard.get("lever");
            if (level.method_8321(lp) instanceof VesselBE lb)
                line("lever setting " + lb.data.setting + " kind " + lb.kind()
                    + " keys now " + VesselHelm.keys(rafts.get("floatstone").live().getId(), level.method_8510()));
            var be = level.method_8321(lp);
            line("lever at " + lp + " be=" + be
                + " ship=" + VSGameUtilsKt.getShipObjectManagingPos(level, lp));
        }
        if (t == 120) {
            // Read once, with the id of the ship that manages the raft now. It stays -1 if the run
            // never reaches tick 120.
            helmKeys = VesselHelm.keys(rafts.get("floatstone").live().getId(), level.method_8510());
        }
    }

    /**
     * Locale.ROOT keeps '.' as the decimal separator in the report.
     */
    private static String f(double v) { return String.format(Locale.ROOT, "%.2f", v); }

    private static void verdict(class_3218 level) {
        Raft a = rafts.get("floatstone"), c = rafts.get("propeller"), d = rafts.get("burner");

        double ay = a.now().y - a.start.y;
        double dy = d.now().y - d.start.y;
        double cx = c.now().x - c.start.x;

        check("floatstone lifts its ship", ay > 0.5, "moved " + f(ay) + " m up");
        check("hot air burner and envelope lift their ship", dy > 0.5, "moved " + f(dy) + " m up");
        // Passes only if the furthest point reached is more than 1 m toward -x. The final position
        // is reported but not tested.
        check("propeller pushes its ship away from the wind", minPropX < -1.0,
            "got to " + f(minPropX) + " m along x (now " + f(cx) + ")");
        check("velocity sensor reads the ship's speed", maxVelSignal > 0, "peak signal " + (int) maxVelSignal);
        // Passes if the gap ever dropped below 1.6 m, starting from 3.
        check("redstone magnet pulls its ship to iron", minMagnetGap < 1.6,
            "closest " + f(minMagnetGap) + " m (from 3)");

        // the altitude sensor's signal should match its setting at the sensor's current height
        if (level.method_8321(yard.get("altitude")) instanceof VesselBE s) {
            var w = a.live().getShipToWorld().transformPosition(new Vector3d(
                yard.get("altitude").method_10263() + 0.5, yard.get("altitude").method_10264() + 0.5,
                yard.get("altitude").method_10260() + 0.5));
            // The expected value comes from the sensor's own setting and its current world height.
            // A difference of up to 1 is accepted, and the signal must also have been non-zero at
            // some point.
            int want = VesselLogic.altitudeSignal(s.data.setting, w.y);
            check("altitude sensor reads the ship's height",
                Math.abs(s.data.signal - want) <= 1 && maxAltSignal > 0,
                "signal " + s.data.signal + ", expected " + want + " at y " + f(w.y)
                    + " (set height " + s.data.setting + ", peak signal " + (int) maxAltSignal + ")");
        } else check("altitude sensor reads the ship's height", false, "no sensor at " + yard.get("altitude"));

        // Only the exact value 513 passes.
        check("throttle lever on the hull is a helm input", helmKeys == 513, "keys " + helmKeys + " (want 513)");

        // one potato fired from the stack of 16
        class_2338 turret = base.method_10069(50, 1, 0);
        if (level.method_8321(turret) instanceof VesselBE tb)
            check("spud turret fires on a redstone pulse",
                tb.data.ammo.method_7947() == 15, "ammo left " + tb.data.ammo.method_7947() + " of 16");
        else check("spud turret fires on a redstone pulse", false, "no turret");

        // the engine drives its shaft
        class_2338 engine = base.method_10069(55, 1, 0);
        if (level.method_8321(engine) instanceof PortableEngineBE eb)
            check("portable engine drives its shaft while fuelled",
                Math.abs(eb.getSpeed()) == PortableEngineBE.RPM, "speed " + eb.getSpeed() + " rpm, fuel " + eb.data.fuel);
        else check("portable engine drives its shaft while fuelled", false, "no engine");
    }

    private static void finish(MinecraftServer server) {
        line("RESULT vessel: " + pass + " passed, " + fail + " failed");
        try {
            // Written to the working directory. A write failure is ignored so the server still
            // stops.
            Files.write(Path.of("selftest-result.txt"), report,
                StandardCharsets.UTF_8);
        } catch (IOException ignored) {}
        server.method_3747(false);
    }

}
