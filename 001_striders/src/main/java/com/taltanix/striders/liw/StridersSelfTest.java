/*
 * Builds a legged walker in a cleared arena, assembles it, drives it through a fixed script of
 * control inputs, and records pass/fail lines from what its feet and hull actually did. The tick
 * hook moves through stages: build 40 ticks after the first tick, assemble 40 ticks later, then
 * drive on every tick after that. Driving finds the live core and does one-time setup. It then
 * advances the script, calling endPhase before startPhase, sends that phase's keys, and calls
 * observe. All state is static: startPhase resets the per-phase accumulators, observe fills them,
 * and endPhase turns them into checks. finish writes the report and ends the run, and any
 * exception leads there too.
 */
package com.taltanix.striders.liw;

import com.taltanix.striders.FootMotion;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.entity.FakePlayer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

/**
 * Drives a walker around a built arena with the real control packets, then
 * reports what the walk actually did rather than how it looks. Enabled with
 * {@code -Dstriders.selftest=true}; the server stops itself when the script
 * ends and the results land in {@code selftest-result.txt}.
 *
 * <p>Every foot's planted anchor is watched for drift, leg segments are
 * tested for proximity, feet are checked against crossing under the body,
 * and on a quad the lift sequence is compared against LR LF RR RF.
 */
public final class StridersSelfTest {

    /**
     * Boolean.getBoolean is true only when the system property holds "true", ignoring case; it is
     * false when the property is unset.
     */
    public static boolean enabled() {
        return Boolean.getBoolean("striders.selftest");
    }

    private StridersSelfTest() {}

    /**
     * Key bits for the control mask. GEAR1 sits at bit 8, clear of the low bits, so adding them in
     * SCRIPT gives the same value as OR-ing them.
     */
    private static final int W = 0b001;
    private static final int S = 0b010;
    private static final int A = 0b100;
    private static final int GEAR1 = 1 << 8;

    /**
     * Set once by register: the variant name, the z offset of each left/right leg pair, and half
     * the body plate's length along z.
     */
    private static String variant;
    private static int[] legZ;
    private static int halfLen;

    public static void register() {
        // Any value other than "quad" or "spider", including an unset variable, falls into the
        // default branch as hexapod, so later switches only ever see these three names.
        variant = java.util.Optional.ofNullable(System.getenv("STRIDERS_VARIANT")).orElse("hexapod");
        switch (variant) {
            case "quad"   -> { legZ = new int[]{-4, 4}; halfLen = 5; }
            case "spider" -> { legZ = new int[]{-6, -2, 2, 6}; halfLen = 7; }
            default       -> { variant = "hexapod"; legZ = new int[]{-4, 0, 4}; halfLen = 5; }
        }
        // The hook is added only after variant, legZ and halfLen are set, because build reads them
        // on a later tick.
        ServerTickEvents.END_SERVER_TICK.register(StridersSelfTest::tick);
    }

    /**
     * Every arena edit goes through here as command text, so block names and states are written as
     * plain strings.
     */
    private static void cmd(MinecraftServer server, String command) {
        server.method_3734().method_44252(server.method_3739().method_9217(), command);
    }

    // ---- build ----
    private static class_2338 base;

    /**
     * Turns an offset from base into an absolute "x y z" string, so base must already be set by
     * build. With base at (0, 64, 0), at(-24, -1, -40) gives "-24 63 -40".
     */
    private static String at(int dx, int dy, int dz) {
        return (base.method_10263() + dx) + " "
                + (base.method_10264() + dy) + " "
                + (base.method_10260() + dz);
    }

    private static void set(MinecraftServer server, int dx, int dy, int dz, String block) {
        cmd(server, "setblock " + at(dx, dy, dz) + " " + block);
    }

    // ---- run ----
    private static long t0 = -1;
    /**
     * stage 0 waits to build, 1 waits to assemble, and 2 or more drives; stageStart is the tick
     * value when the current stage began.
     */
    private static int stage;
    private static long stageStart;
    private static WalkerCoreBlockEntity core;
    private static class_2338 controls;
    private static FakePlayer pilot;
    /**
     * Collects every line in order so that finish can write the whole run to one file; each line
     * is also sent to the log as it arrives.
     */
    private static final List<String> report = new ArrayList<>();
    private static BufferedWriter log;

    private static void line(String s) {
        report.add(s);
        PhysicalLegs.LOG.info("[selftest] {}", s);
    }

    private static int pass, fail;
    /**
     * Each check counts toward exactly one of pass and fail and adds one PASS or FAIL line.
     */
    private static void check(String what, boolean ok, String detail) {
        if (ok) pass++; else fail++;
        line((ok ? "PASS " : "FAIL ") + what + " - " + detail);
    }

    /**
     * t0 is latched on the first tick, so the 40-tick build delay counts from when the hook first
     * runs. An exception at any stage records an ERROR line and ends the run through finish.
     */
    private static void tick(MinecraftServer server) {
        class_3218 level = server.method_30002();
        long now = level.method_8510();
        if (t0 < 0) t0 = now;
        long t = now - t0;
        try {
            // The equality tests fire on exactly one tick. The returns keep drive from running in
            // the same tick that a stage advances.
            if (stage == 0) { if (t == 40) { build(server, level); next(now); } return; }
            if (stage == 1) { if (now - stageStart == 40) { assemble(level); next(now); } return; }
            drive(server, level, now);
        } catch (Exception e) {
            line("ERROR " + e);
            PhysicalLegs.LOG.error("[selftest]", e);
            finish(server);
        }
    }

    private static void next(long now) { stage++; stageStart = now; }

    private static void build(MinecraftServer server, class_3218 level) {
        // gy comes from the level at column (0, 0) and becomes base's height. Every later offset,
        // the stone floor at dy -1 and the feet at dy 0 all hang off it.
        int gy = level.method_8624(class_2902.class_2903.field_13197, 0, 0);
        base = new class_2338(0, gy, 0);
        // Keep the 7x7 chunks around the build loaded.
        for (int cx = -3; cx <= 3; cx++)
            for (int cz = -3; cz <= 3; cz++) level.method_17988(cx, cz, true);
        // Freezing the daylight cycle and mob spawning keeps the arena the same throughout the
        // run.
        cmd(server, "gamerule doDaylightCycle false");
        cmd(server, "gamerule doMobSpawning false");
        // The floor runs 49 by 65 blocks and reaches further toward -z (to -40) than +z (to 24).
        // The air fill then clears 13 layers above it.
        cmd(server, "fill " + at(-24, -1, -40) + " " + at(24, -1, 24)
                + " minecraft:stone");
        cmd(server, "fill " + at(-24, 0, -40) + " " + at(24, 12, 24)
                + " minecraft:air");

        // Floating body: andesite casing plate with a brass rim.
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -halfLen; dz <= halfLen; dz++)
                set(server, dx, 4, dz, Math.abs(dx) == 2 || Math.abs(dz) == halfLen
                        ? "create:brass_casing" : "create:andesite_casing");

        set(server, 0, 5, 0, "taltanix_striders:walker_core[facing=north]");
        set(server, 0, 5, -1, "create:creative_motor[facing=south]{ScrollValue:64}");
        set(server, 0, 5, 2, "taltanix_striders:pilot_controls[facing=north]");
        set(server, 0, 5, 3, "create:brown_seat");

        // Each leg: a swivel under the plate's edge, an outward hinge, two
        // casings, a downward hinge, a casing and a foot.
        for (int side : new int[]{+1, -1}) {
            // Hinges point away from the body, east for the +x side and west for the -x side.
            String out = side > 0 ? "east" : "west";
            // Each leg reaches 5 blocks out from the centre line, with its foot at dy 0 on the
            // floor and its swivel just under the plate at dy 4.
            for (int z : legZ) {
                set(server, 2 * side, 3, z, "taltanix_striders:leg_swivel[facing=down]");
                set(server, 2 * side, 2, z, "taltanix_striders:leg_hinge[facing=" + out + "]");
                set(server, 3 * side, 2, z, "create:andesite_casing");
                set(server, 4 * side, 2, z, "create:andesite_casing");
                set(server, 5 * side, 2, z, "taltanix_striders:leg_hinge[facing=down]");
                set(server, 5 * side, 1, z, "create:andesite_casing");
                set(server, 5 * side, 0, z, "taltanix_striders:leg_foot");
            }
        }
        // The leg count is two per legZ entry: 4 for quad, 6 for hexapod, 8 for spider.
        line("variant " + variant + ": built " + (2 * legZ.length) + " legs at " + base);
    }

    private static void assemble(class_3218 level) {
        // corePos matches where build placed the walker core. The pilot stands over the seat,
        // which is 3 blocks toward +z.
        class_2338 corePos = base.method_10069(0, 5, 0);
        pilot = FakePlayer.get(level);
        pilot.method_5814(base.method_10263() + 0.5, base.method_10264() + 6, base.method_10260() + 3.5);
        // assemble returns null on success or a message describing the problem. core is set either
        // way once the block entity is of the right type.
        if (level.method_8321(corePos) instanceof WalkerCoreBlockEntity be) {
            line("core speed before assembly " + be.getSpeed() + " rpm");
            class_2561 problem = WalkerCoreBlockEntity.assemble(level, corePos, pilot);
            check("assembles", problem == null, problem == null ? "ok" : problem.getString());
            core = be;
        } else {
            check("assembles", false, "no walker core at " + corePos);
        }
    }

    /** A core on a live ship of this level, if the walker is back. */
    private static WalkerCoreBlockEntity liveCore(class_3218 level) {
        // Returns the first core in WalkerCoreBlockEntity.allOnShips() that passes method_11015,
        // is assembled and belongs to this level, or null if none qualifies.
        for (WalkerCoreBlockEntity be : WalkerCoreBlockEntity.allOnShips()) {
            if (be.method_11015() || !be.isAssembled() || be.method_10997() != level) continue;
            return be;
        }
        return null;
    }

    // ---- scripted driving ----
    private static final Object[][] SCRIPT = {
        {"settle",   0, 80},
        {"walk",     W + GEAR1, 260},
        {"stop",     0, 100},
        {"reverse",  S + GEAR1, 200},
        {"stop2",    0, 80},
        {"turn",     A + GEAR1, 160},
        {"stop3",    0, 80},
        {"ledge",    W + GEAR1, 600},
    };
    /**
     * phase indexes SCRIPT rows of {name, key mask, duration in ticks} and starts at -1 before the
     * first row. The script totals 1560 ticks: 80+260+100+200+80+160+80+600.
     */
    private static int phase = -1;
    private static long phaseStart;

    private static void drive(MinecraftServer server, class_3218 level, long now) throws IOException {
        WalkerCoreBlockEntity c = liveCore(level);
        // While the walker is missing, force the chunks around every ship
        // near the build, every ten ticks.
        if (c == null && (now - stageStart) % 10 == 1) {
            // The search box is base expanded by 24. The ship's shipyard position becomes a chunk
            // index by flooring and shifting by 4; for example, x = -17.3 floors to -18, giving
            // chunk -2. A 5 by 5 chunk square around it is forced loaded.
            net.minecraft.class_238 box = new net.minecraft.class_238(base).method_1014(24);
            int n = 0;
            for (org.valkyrienskies.core.api.ships.Ship s
                    : org.valkyrienskies.mod.common.VSGameUtilsKt.getShipsIntersecting(level, box)) {
                n++;
                org.joml.Vector3d sc = new org.joml.Vector3d(s.getTransform().getPositionInShip());
                int cx = (int) Math.floor(sc.x) >> 4, cz = (int) Math.floor(sc.z) >> 4;
                for (int dx = -2; dx <= 2; dx++)
                    for (int dz = -2; dz <= 2; dz++) level.method_17988(cx + dx, cz + dz, true);
                // Forcing runs at stage offsets 1, 11, 21 and so on, but only the first two passes
                // (offset below 12) log, so the report is not flooded.
                if (now - stageStart < 12) line("ship " + s.getId() + " at " + s.getTransform().getPositionInWorld() + ", shipyard " + sc + ": forcing its chunks");
            }
            if (n == 0 && now - stageStart < 12) line("no ship found near the build");
        }
        if (c == null) {
            // If no live core appears within 100 ticks of the stage starting, the run fails and
            // ends.
            if (now - stageStart > 100) { check("walker found after assembly", false, "core never came back on its ship"); finish(server); }
            return;
        }
        org.valkyrienskies.core.api.ships.ServerShip ship =
                org.valkyrienskies.mod.common.VSGameUtilsKt.getShipManagingPos(
                        level, c.method_11016());
        if (ship == null) return;

        // One-time setup on the first tick the core is live. The controls sit 2 blocks toward +z
        // from the core, as build placed them. Only legs that are not arms get names. The log file
        // is named per variant.
        if (controls == null) {
            controls = c.method_11016().method_10069(0, 0, 2);
            check("pilot controls on the hull", level.method_8321(controls) instanceof PilotControlsBlockEntity,
                    "at " + controls);
            for (BuiltWalkerLeg leg : c.legs) if (!leg.arm) names.put(leg, null);
            name(c);
            log = Files.newBufferedWriter(Path.of("selftest-" + variant + ".log"),
                    StandardCharsets.UTF_8);
        }

        // The finished phase is judged before phase advances, so endPhase still sees that phase's
        // accumulators. The duration test uses >=, so each phase lasts exactly its tick count.
        // Running past the last row ends the run.
        if (phase < 0 || now - phaseStart >= (int) SCRIPT[phase][2]) {
            if (phase >= 0) endPhase(c, ship, (String) SCRIPT[phase][0]);
            phase++;
            if (phase >= SCRIPT.length) { finish(server); return; }
            phaseStart = now;
            startPhase(level, c, ship, (String) SCRIPT[phase][0]);
        }
        // The key mask is resent every tick with the other message fields at zero. The pilot is
        // first moved to 1.5 above the walker's world centre.
        int keys = (int) SCRIPT[phase][1];
        org.joml.Vector3d cw = c.worldCentre();
        pilot.method_5814(cw.x, cw.y + 1.5, cw.z);
        WalkerControl.apply(new WalkerControl.Message(
                controls, keys, (byte) 0, (byte) 0, (byte) 0, (byte) 0), pilot);
        observe(c, ship, now);
    }

    /**
     * A LinkedHashMap, so legs are always visited in insertion order and the logged name lists are
     * stable.
     */
    private static final Map<BuiltWalkerLeg, String> names = new LinkedHashMap<>();
    private static void name(WalkerCoreBlockEntity c) {
        // right is fwd turned a quarter turn: fwd (0,0,-1) gives right (1,0,0). A leg whose first
        // pivot has a non-negative right component goes on the R side, so zero counts as right.
        org.joml.Vector3d fwd = new org.joml.Vector3d(c.facing().method_10148(), 0, c.facing().method_10165());
        org.joml.Vector3d right = new org.joml.Vector3d(-fwd.z, 0, fwd.x);
        Map<Integer, List<BuiltWalkerLeg>> bySide = new HashMap<>();
        for (BuiltWalkerLeg l : names.keySet()) {
            double across = l.pivots[0][0] * right.x + l.pivots[0][2] * right.z;
            bySide.computeIfAbsent(across >= 0 ? 1 : -1, k -> new ArrayList<>()).add(l);
        }
        for (var e : bySide.entrySet()) {
            List<BuiltWalkerLeg> ls = e.getValue();
            // Legs are sorted by descending forward component, so index 0 is the front leg.
            ls.sort(Comparator.comparingDouble(
                    l -> -(l.pivots[0][0] * fwd.x + l.pivots[0][2] * fwd.z)));
            for (int i = 0; i < ls.size(); i++) {
                String s = e.getKey() > 0 ? "R" : "L";
                // Two legs per side are named F and R, three are named F, M and R, and any other
                // count is numbered from the front, so a spider gives L1 to L4 and R1 to R4.
                String n = ls.size() == 2 ? s + (i == 0 ? "F" : "R")
                         : ls.size() == 3 ? s + "FMR".charAt(i)
                         : s + (i + 1);
                names.put(ls.get(i), n);
            }
        }
        line("legs: " + names.values());
    }

    /**
     * These are the legs expected to lift together, against the rest. quad returns an empty set,
     * which turns off the mixed-group count in observe; endPhase checks quads through quadOrder
     * instead.
     */
    private static Set<String> groupA() {
        return switch (variant) {
            case "hexapod" -> Set.of("LF", "RM", "LR");
            case "spider" -> Set.of("L1", "L3", "R2", "R4");
            default -> Set.of();
        };
    }

    /**
     * Rotates the local (0,0,-1) into the world and returns atan2(x, -z) in degrees. With no
     * rotation that is atan2(0, 1) = 0, and a world direction of (1,0,0) gives 90.
     */
    private static double yaw(org.valkyrienskies.core.api.ships.Ship ship) {
        org.joml.Vector3d f = ship.getTransform().getShipToWorldRotation()
                .transform(new org.joml.Vector3d(0, 0, -1));
        return Math.toDegrees(Math.atan2(f.x, -f.z));
    }

    // ---- feet over time ----
    private static final Map<BuiltWalkerLeg, Boolean> wasSwinging = new HashMap<>();
    /**
     * The per-phase accumulators below are reset by startPhase. wasSwinging is kept across phases,
     * so a leg that is already up at a phase boundary is not counted as a new lift.
     */
    private static final Map<BuiltWalkerLeg, org.joml.Vector3d> plantedAt = new HashMap<>();
    private static final List<String> lifts = new ArrayList<>();
    private static double maxDrift;
    private static double minLegGap, minFootGap;
    private static int maxUp;
    private static int mixedGroups;
    private static int crossed;
    private static org.joml.Vector3d phaseStartPos;
    private static double phaseStartYaw;
    private static double phaseStartY;
    private static int swingsLate;
    private static double turnedTotal, lastYaw;

    private static void startPhase(class_3218 level, WalkerCoreBlockEntity c,
                                   org.valkyrienskies.core.api.ships.Ship ship, String name) {
        // Clears the lift list and planted references, and resets the gaps to infinity so the
        // first pair measured sets them.
        lifts.clear(); plantedAt.clear();
        maxDrift = 0; minFootGap = Double.POSITIVE_INFINITY; minLegGap = Double.POSITIVE_INFINITY;
        swingsLate = 0; crossed = 0; mixedGroups = 0;
        maxUp = 0;
        phaseStartPos = new org.joml.Vector3d(ship.getTransform().getPositionInWorld());
        phaseStartYaw = yaw(ship);
        lastYaw = phaseStartYaw;
        turnedTotal = 0;
        phaseStartY = phaseStartPos.y;
        if (name.equals("ledge")) {
            // Lay a one-block step across the path, starting a little ahead
            // of the hull.
            org.joml.Vector3d f = ship.getTransform().getShipToWorldRotation()
                    .transform(new org.joml.Vector3d(0, 0, -1));
            // The facing is flattened and normalised so that the strip lies level even if the hull
            // is tilted.
            f.y = 0; f.normalize();
            // The step starts halfLen + 3.5 blocks ahead; for hexapod that is 8.5.
            double ahead = halfLen + 3.5;
            org.joml.Vector3d p = new org.joml.Vector3d(ship.getTransform().getPositionInWorld());
            int gy = base.method_10264();
            org.joml.Vector3d side = new org.joml.Vector3d(-f.z, 0, f.x);
            // Sampling every half block over 30 along and 18 across covers every block cell in the
            // strip without gaps. The cells are at base height, one above the stone floor, so they
            // form a one-block step.
            for (double d = ahead; d <= ahead + 30; d += 0.5)
                for (double s = -9; s <= 9; s += 0.5) {
                    class_2338 b = class_2338.method_49637(
                            p.x + f.x * d + side.x * s, gy,
                            p.z + f.z * d + side.z * s);
                    level.method_8501(b, net.minecraft.class_2246.field_10340.method_9564());
                }
            line("ledge: one-block step " + ahead + " blocks ahead of the hull centre");
        }
    }

    // Samples every foot once a tick and accumulates the phase's measurements.
    private static void observe(WalkerCoreBlockEntity c,
                                org.valkyrienskies.core.api.ships.Ship ship, long now) throws IOException {
        // Legs whose motion is not ready are skipped entirely, so they affect neither the counts
        // nor the gaps.
        int up = 0;
        java.util.Set<String> upNames = new java.util.TreeSet<>();
        Map<BuiltWalkerLeg, double[]> hips = new HashMap<>();
        org.joml.Vector3d corner = new org.joml.Vector3d(
                c.method_11016().method_10263(), c.method_11016().method_10264(),
                c.method_11016().method_10260());
        for (BuiltWalkerLeg l : names.keySet()) {
            FootMotion m = l.serverMotion;
            if (!m.ready()) continue;
            boolean sw = m.swinging();
            if (sw) { up++; upNames.add(names.get(l)); }
            // A lift is counted when a leg goes from not swinging to swinging, including the first
            // time it is seen swinging.
            if (sw && !Boolean.TRUE.equals(wasSwinging.get(l))) {
                lifts.add(names.get(l));
            }
            wasSwinging.put(l, sw);
            org.joml.Vector3d anchor = m.anchor();
            // The first anchor after planting becomes the reference, and later anchors are
            // measured against it horizontally. Unplanting drops the reference, so the next plant
            // starts a new one.
            if (m.planted()) {
                var prev = plantedAt.get(l);
                if (prev == null) plantedAt.put(l, anchor);
                else maxDrift = Math.max(maxDrift,
                        Math.hypot(anchor.x - prev.x, anchor.z - prev.z));
            } else {
                plantedAt.remove(l);
            }
            // The leg's first pivot in world space.
            org.joml.Vector3d hip = ship.getShipToWorld().transformPosition(
                    new org.joml.Vector3d(l.pivots[0][0], l.pivots[0][1], l.pivots[0][2])
                            .add(corner));
            // The array layout is {hipX, hipZ, footX, footZ}, which the pair and crossing loops
            // read by index.
            hips.put(l, new double[]{hip.x, hip.z, anchor.x, anchor.z});
        }
        maxUp = Math.max(maxUp, up);
        double y = yaw(ship);
        double dy = y - lastYaw;
        // Wraps the yaw step into -180..180 so that turnedTotal does not jump at the seam. Going
        // from 179 to -179 gives -358, which becomes +2.
        if (dy > 180) dy -= 360; if (dy < -180) dy += 360;
        turnedTotal += dy;
        lastYaw = y;

        Set<String> ga = groupA();
        // A tick counts as mixed when the set of lifted legs holds both group-A and non-group-A
        // names.
        if (!ga.isEmpty() && up > 0) {
            boolean anyA = false, anyB = false;
            for (String n : upNames) if (ga.contains(n)) anyA = true; else anyB = true;
            if (anyA && anyB) mixedGroups++;
        }
        // Closest approach between every pair of legs, hip to foot, and
        // between their feet.
        List<BuiltWalkerLeg> ls = new ArrayList<>(hips.keySet());
        // Each unordered pair of legs is checked once, n(n-1)/2 pairs in all: 15 for hexapod.
        for (int i = 0; i < ls.size(); i++)
            for (int j = i + 1; j < ls.size(); j++) {
                double[] a = hips.get(ls.get(i));
                double[] b = hips.get(ls.get(j));
                minFootGap = Math.min(minFootGap, Math.hypot(a[2] - b[2], a[3] - b[3]));
                minLegGap = Math.min(minLegGap, FootMotion.segmentGap(
                        a[0], a[1], a[2], a[3], b[0], b[1], b[2], b[3]));
            }
        // Crossing: a foot less than 0.3 blocks out on its own side of the
        // body.
        org.joml.Vector3d fwd = new org.joml.Vector3d(c.facing().method_10148(), 0, c.facing().method_10165());
        for (BuiltWalkerLeg l : ls) {
            // Maps the foot into ship space at the hull's world height, then projects it on the
            // right vector (-fwd.z, fwd.x). R legs need across to be at least 0.3, and L legs at
            // most -0.3. crossed grows once per offending leg each tick.
            org.joml.Vector3d footShip = ship.getWorldToShip().transformPosition(
                    new org.joml.Vector3d(hips.get(l)[2], ship.getTransform().getPositionInWorld().y(),
                            hips.get(l)[3])).sub(corner);
            double across = footShip.x * (-fwd.z) + footShip.z * fwd.x;
            if (across * (names.get(l).startsWith("R") ? +1 : -1) < 0.3) crossed++;
        }

        // Every 10 ticks, when no foot is up and gaitLag is at least 0.99, each leg's need and why
        // are logged to show what is holding the gait.
        if (now % 10 == 0 && up == 0 && c.gaitLag >= 0.99) {
            StringBuilder w = new StringBuilder();
            for (BuiltWalkerLeg l : names.keySet())
                w.append(names.get(l)).append(String.format(java.util.Locale.ROOT, "(%.2f)", l.serverMotion.need))
                  .append(':').append(l.serverMotion.why).append("; ");
            log.write("  holding: " + w + System.lineSeparator());
        }
        // Every other tick, the position, yaw, lifted legs and lag go to the per-variant log.
        if (now % 2 == 0) {
            org.joml.Vector3d p = ship.getTransform().getPositionInWorld().get(new org.joml.Vector3d());
            log.write(String.format(java.util.Locale.ROOT,
                    "t=%d %s pos=(%.2f %.2f %.2f) yaw=%.1f up=%s lag=%.2f%n",
                    now, SCRIPT[phase][0], p.x, p.y, p.z,
                    yaw(ship), upNames, c.gaitLag));
        }
    }

    /**
     * Only the first 16 lifts are shown, so that report lines stay short.
     */
    private static String seq() {
        return String.join(" ", lifts.subList(0, Math.min(lifts.size(), 16)));
    }

    private static void endPhase(WalkerCoreBlockEntity c,
                                 org.valkyrienskies.core.api.ships.Ship ship, String name) {
        org.joml.Vector3d p = new org.joml.Vector3d(ship.getTransform().getPositionInWorld());
        var f = ship.getTransform().getShipToWorldRotation().transform(new org.joml.Vector3d(0, 0, -1));
        // Displacement is projected on the current facing, so backing up gives a negative value.
        double moved = (p.x - phaseStartPos.x) * f.x + (p.z - phaseStartPos.z) * f.z;
        double turned = turnedTotal;
        line(String.format(java.util.Locale.ROOT,
                "-- %s: moved %.2f along facing, turned %.1f deg, rose %.2f, lifts %d [%s], most feet up at once %d, planted drift %.3f, min leg gap %.2f, min foot gap %.2f",
                name, moved, turned, p.y - phaseStartY, lifts.size(), seq(), maxUp, maxDrift, minLegGap, minFootGap));

        // The thresholds are: walk more than 2.5 blocks forward, reverse more than 1.5 blocks
        // back, and turn more than 15 degrees either way.
        boolean moving = name.equals("walk") || name.equals("reverse") || name.equals("turn") || name.equals("ledge");
        if (name.equals("walk")) check("walk forward", moved > 2.5, String.format(java.util.Locale.ROOT, "%.2f blocks", moved));
        if (name.equals("reverse")) check("reverse", moved < -1.5, String.format(java.util.Locale.ROOT, "%.2f blocks", moved));
        if (name.equals("turn")) check("turn", Math.abs(turned) > 15, String.format(java.util.Locale.ROOT, "%.1f deg", turned));
        // Stop phases check the feet only at the phase's last tick: every named leg must be
        // planted then.
        if (name.startsWith("stop")) {
            boolean allDown = true;
            for (BuiltWalkerLeg l : names.keySet()) allDown &= l.serverMotion.planted();
            check(name + " settles every foot", allDown, allDown ? "all feet planted" : "a foot still up");
        }
        // Moving phases need at least one lift per leg, planted drift under 0.05, leg gaps over
        // 0.3 and no crossing.
        if (moving) {
            check(name + " legs step", lifts.size() >= names.size(), lifts.size() + " lifts");
            check(name + " planted feet stay put", maxDrift < 0.05, String.format(java.util.Locale.ROOT, "%.3f", maxDrift));
            check(name + " legs never touch", minLegGap > 0.3,
                    String.format(java.util.Locale.ROOT, "min leg gap %.2f, foot gap %.2f", minLegGap, minFootGap));
            check(name + " no foot crosses under the body", crossed == 0, crossed + " ticks");
            if (variant.equals("quad")) {
                check(name + " one foot at a time", maxUp <= 1, "most up at once " + maxUp);
                // Turns are left out of the order check, but the one-foot limit still applies to
                // them.
                if (!name.equals("turn")) check(name + " order LR LF RR RF", quadOrder(), seq());
            } else {
                check(name + " groups move together", mixedGroups == 0, mixedGroups + " ticks with both groups up");
            }
        }
        if (name.equals("ledge")) {
            // Passes if the hull rose onto the step or stopped short of it.
            check("ledge climbed or held", p.y - phaseStartY > 0.7 || moved < 1.0,
                    String.format(java.util.Locale.ROOT, "rose %.2f, moved %.2f", p.y - phaseStartY, moved));
        }
    }

    /**
     * At least two lifts are needed, and the first must be one of the four names. Each later lift
     * must be the next name in the cycle: RR RF LR starts at index 2, then expects RF and LR, and
     * so passes.
     */
    private static boolean quadOrder() {
        List<String> order = List.of("LR", "LF", "RR", "RF");
        if (lifts.size() < 2) return false;
        int start = order.indexOf(lifts.get(0));
        if (start < 0) return false;
        boolean inOrder = true;
        for (int i = 1; i < lifts.size(); i++)
            if (!lifts.get(i).equals(order.get((start + i) % 4))) inOrder = false;
        return inOrder;
    }

    /**
     * An IOException is ignored so that the final server call still runs; the report has already
     * gone to the log line by line.
     */
    private static void finish(MinecraftServer server) {
        line("RESULT " + variant + ": " + pass + " passed, " + fail + " failed");
        try {
            Files.write(Path.of("selftest-result.txt"), report, StandardCharsets.UTF_8);
            if (log != null) log.close();
        } catch (IOException ignored) {}
        server.method_3747(false);
    }
}
