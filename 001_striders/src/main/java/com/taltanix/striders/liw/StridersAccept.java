package com.taltanix.striders.liw;

import com.taltanix.striders.FootMotion;
import com.simibubi.create.content.contraptions.actors.seat.SeatBlock;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2507;
import net.minecraft.class_2586;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.joml.Vector3d;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/**
 * In-world acceptance run. It is active only when the game is launched with
 * {@code -Dstriders.accept=<variants>} and is otherwise inert.
 *
 * <p>For each variant it prints a walker schematic, assembles it, seats the
 * player, drives it through a series of steps on the server tick and measures
 * the gait. Every line goes to the log prefixed {@code [accept]} and to
 * {@code accept-result.txt}; the last line is the result.
 */
public final class StridersAccept {

    /** Comma-separated variant list; an {@code n} suffix marks a natural run,
     *  a {@code c} suffix the climb schematic. */
    public static final String VARIANTS = System.getProperty("striders.accept", "");

    public static boolean on() { return !VARIANTS.isEmpty(); }

    /**
     * What the test asks the client to do. A new id triggers the action;
     * keys, camera and clip are carried over between actions.
     */
    public record Want(String action, long id, class_2338 pos,
                       String text, String keys, String camera, String clip,
                       double x, double y, double z, float yaw, float pitch) {}
    /**
     * It starts at id 0 with ack at -1, so the idle entry never counts as acked, and the first
     * real action gets id 1.
     */
    public static volatile Want want = new Want("idle", 0L, null, "", "", "chase", "",
            0, 0, 0, 0, 0);
    public static volatile long ack = -1L;
    public static volatile String clientNote = "";
    /** Walker centre and heading {x, y, z, yaw}, published each tick while a walker is metered. */
    public static volatile double[] view;
    /** Reported back by the client. */
    public static volatile boolean clientSeated, clientPiloting;

    private StridersAccept() {}

    record Step(String name, int max, Runnable start, BooleanSupplier done, Runnable end) {}

    static final List<Step> STEPS = new ArrayList<>();
    static final List<String> OUT = new ArrayList<>();
    static int idx = -1, ticks, passes, fails, mandatoryFails;
    static long nextId = 1;
    static MinecraftServer server;
    static class_3218 level;
    /** The variant being tested, its world spot, and the walker it built. */
    static String variant;
    static class_2338 base, coreAt;
    static WalkerCoreBlockEntity w;
    /**
     * Cores are compared by identity, not equals.
     */
    static final Set<WalkerCoreBlockEntity> seen = Collections.newSetFromMap(new IdentityHashMap<>());

    public static void register() { ServerTickEvents.END_SERVER_TICK.register(StridersAccept::tick); }

    /**
     * Every line rewrites the whole result file, so it is complete even if the run stops early.
     */
    static void log(String s) { OUT.add(s); PhysicalLegs.LOG.info("[accept] {}", s); flush(); }
    static void flush() { try { Files.write(Path.of("accept-result.txt"), OUT, StandardCharsets.UTF_8); } catch (IOException ignored) {} }
    /**
     * ROOT locale keeps a dot as the decimal mark.
     */
    static String f(double v) { return String.format(Locale.ROOT, "%.2f", v); }

    /** Clauses whose failure counts as mandatory; "B.n" stands for every "B<legs>.n". */
    static final Set<String> MANDATORY = Set.of("A1", "A2", "A3", "A4",
            "B.1", "B.2", "B.3", "B.4", "B.5", "D1", "D2", "D3", "D8",
            "E1", "E2", "E3", "E4", "E5");
    static boolean done;

    static void check(String id, String name, boolean ok, String detail) {
        // Without a walker only the A clauses can pass.
        if (w == null && !id.startsWith("A")) { ok = false; detail = "no walker; " + detail; }
        // Leg-numbered clause ids are folded before the lookup, so "B6.3" is matched as "B.3";
        // "A1" is left as it is.
        if (ok) passes++; else { fails++; if (MANDATORY.contains(id) || MANDATORY.contains(id.replaceAll("^B\\d", "B"))) mandatoryFails++; }
        log((ok ? "PASS " : "FAIL ") + id + " " + variant + ": " + name + " - " + detail);
    }

    /** The first online player, or null. */
    static class_3222 player() {
        return server.method_3760().method_14571().isEmpty() ? null : server.method_3760().method_14571().get(0);
    }

    /** Ask the client for one action; the new id is the trigger. */
    static void act(String action, class_2338 pos, String text,
                    double x, double y, double z, float yaw, float pitch) {
        Want old = want;
        want = new Want(action, nextId++, pos, text, old.keys(), old.camera(), old.clip(), x, y, z, yaw, pitch);
    }
    /**
     * Only act() raises the id. keys(), camera() and clip() keep it, so they change held state
     * without triggering a new action or clearing the ack.
     */
    static boolean acked() { return ack >= want.id(); }
    static void keys(String k) { Want old = want; want = new Want(old.action(), old.id(), old.pos(), old.text(), k, old.camera(), old.clip(), old.x(), old.y(), old.z(), old.yaw(), old.pitch()); }
    static void camera(String c) { Want old = want; want = new Want(old.action(), old.id(), old.pos(), old.text(), old.keys(), c, old.clip(), old.x(), old.y(), old.z(), old.yaw(), old.pitch()); }
    static void clip(String c) { Want old = want; want = new Want(old.action(), old.id(), old.pos(), old.text(), old.keys(), old.camera(), c, old.x(), old.y(), old.z(), old.yaw(), old.pitch()); }
    static void step(String name, int max, Runnable start, BooleanSupplier done, Runnable end) {
        STEPS.add(new Step(name, max, start, done, end));
    }

    static void tick(MinecraftServer s) {
        // After the result and quit, every later tick returns at once.
        if (done) return;
        if (server == null) {
            // Nothing starts until a player is online; steps are defined once, on that tick.
            if (s.method_3760().method_14571().isEmpty()) return;
            server = s; level = s.method_30002();
            log("accept run: variants " + VARIANTS + ", disposable world " + s.method_27728().method_150());
            for (String v : VARIANTS.split(",")) defineVariant(v.trim());
        }
        if (w != null) {
            // If the walker is removed or no longer assembled, w is dropped here. Walker steps
            // after this are then skipped, and check() fails every non-A clause.
            if (!w.method_11015() && w.isAssembled()) { meter(); StridersAccept.publishView(); } else w = null;
        }
        // The first tick only starts step 0; its tick count begins on the next call.
        if (idx < 0) { idx = 0; ticks = 0; log("-- " + STEPS.get(0).name()); run(STEPS.get(0).start()); return; }
        Step st = STEPS.get(idx); ticks++;
        boolean finished;
        // A step ends on its own condition or after max ticks, whichever comes first. A thrown
        // condition also ends it. Either way its end action still runs.
        try { finished = st.done().getAsBoolean() || ticks >= st.max(); }
        catch (RuntimeException e) { PhysicalLegs.LOG.error("[accept] step failed", e); log("ERROR in " + st.name() + ": " + e); finished = true; }
        if (!finished) return;
        // The next step starts at tick 0.
        run(st.end()); idx++; ticks = 0;
        // Once the walker is gone, every step that drives or judges it is passed over until the
        // next prep, print, assemble or verdict step.
        while (idx < STEPS.size() && w == null && needsWalker(STEPS.get(idx).name())) {
            log("-- skipped " + STEPS.get(idx).name() + " (no walker)"); idx++;
        }
        if (idx >= STEPS.size()) {
            log(String.format(Locale.ROOT, "RESULT %d passed, %d failed (%d mandatory failed)", passes, fails, mandatoryFails));
            // The trace's last lines are written out and its file released before the quit.
            if (trace != null) try { trace.close(); } catch (IOException ignored) {}
            act("quit", null, "", 0, 0, 0, 0, 0); done = true; return;
        }
        log("-- " + STEPS.get(idx).name()); run(STEPS.get(idx).start());
    }

    /** Only the steps that drive or judge the walker are skipped after a failed build. */
    static boolean needsWalker(String n) {
        // Only exact prefixes are kept: "verdict " keeps the per-variant verdict, but "gait
        // verdict" starts with "gait" and is skipped like any other walker step.
        return !n.startsWith("prep ") && !n.startsWith("site ") && !n.startsWith("print ")
                && !n.startsWith("assemble ") && !n.startsWith("verdict ");
    }

    static void run(Runnable r) { try { r.run(); } catch (RuntimeException e) { PhysicalLegs.LOG.error("[accept] failed", e); log("ERROR " + e); } }

    /** "hex" or "octo" pick their schematic, anything else the spider; a trailing n is dropped, a trailing c picks the climb version. */
    static String schem(String v) {
        // The n is stripped before the c is tested, so a climb variant run naturally is spelled
        // "hexcn", not "hexnc".
        v = v.replaceAll("n$", "");
        String base = switch (v.replaceAll("c$", "")) { case "hex" -> "test_hexapod"; case "octo" -> "spider8"; default -> "test_spider"; };
        return v.endsWith("c") ? base + "_climb" : base;
    }
    static int legsOf(String v) { return switch (v.replaceAll("n$", "").replaceAll("c$", "")) { case "hex" -> 6; case "octo" -> 8; default -> 4; }; }
    static Path schemFile(String v) { return server.method_3831().toPath().resolve("schematics").resolve(schem(v) + ".nbt"); }
    static int[] schemSize(String v) {
        try {
            class_2487 tag = class_2507.method_30613(schemFile(v).toFile());
            // Tag type 3 is the NBT int, so this reads the three int dimensions x, y, z.
            class_2499 l = tag.method_10554("size", 3);
            return new int[]{ l.method_10600(0), l.method_10600(1), l.method_10600(2) };
        } catch (IOException e) { throw new RuntimeException("cannot read " + schemFile(v), e); }
    }
    /** Copy the schematic into the player's upload folder. */
    static void upload(String v) {
        try {
            Path dir = server.method_3831().toPath().resolve("schematics/uploaded").resolve(player().method_7334().getName());
            Files.createDirectories(dir);
            // An earlier copy of the same schematic is overwritten.
            Files.copy(schemFile(v), dir.resolve(schem(v) + ".nbt"), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) { throw new RuntimeException(e); }
    }

    /** The walker the last print assembled: the first unseen assembled core. */
    static WalkerCoreBlockEntity findNew() {
        for (WalkerCoreBlockEntity c : WalkerCoreBlockEntity.allOnShips())
            if (!seen.contains(c) && !c.method_11015() && c.isAssembled() && c.method_10997() == level) return c;
        return null;
    }

    static Ship ship() { return w == null ? null : VSGameUtilsKt.getShipManagingPos(level, w.method_11016()); }
    /** The walker's forward, horizontal, in world space. */
    static Vector3d fwd() {
        Ship s = ship();
        Vector3d f = new Vector3d(w.facing().method_10148(), 0, w.facing().method_10165());
        if (s != null) s.getTransform().getShipToWorldRotation().transform(f);
        f.y = 0;
        // If the rotated forward points straight up or down, -Z is used in its place.
        return f.lengthSquared() < 1e-9 ? new Vector3d(0, 0, -1) : f.normalize();
    }
    /** Heading in degrees from the forward vector; 0 faces +Z. */
    static double yawDeg() { Vector3d f = fwd(); return Math.toDegrees(Math.atan2(-f.x, f.z)); }
    /** World position of the centre of a ship block. */
    static Vector3d worldOf(class_2338 shipPos) {
        Ship s = ship();
        Vector3d p = new Vector3d(shipPos.method_10263() + 0.5, shipPos.method_10264() + 0.5, shipPos.method_10260() + 0.5);
        // With no managing ship the ship position is returned unchanged.
        return s == null ? p : s.getShipToWorld().transformPosition(p);
    }
    /** A block of the given kind in a box around the core, or null. */
    static class_2338 findOnShip(class_2248 block) {
        class_2338 c = w.method_11016();
        for (class_2338 p : class_2338.method_10097(c.method_10069(-10, -6, -10), c.method_10069(10, 6, 10)))
            if (level.method_8320(p).method_27852(block)) return p.method_10062();
        return null;
    }

    static void publishView() {
        Vector3d c = w.worldCentre();
        StridersAccept.view = new double[]{ c.x, c.y, c.z, yawDeg() };
    }

    // -- meter ---------------------------------------------------------
    // Gait signals read each tick from the legs' server-side FootMotion and
    // from the ship physics.
    static final class Meter {
        /**
         * Insertion order keeps leg names in a stable order in holds() and the trace.
         */
        final Map<BuiltWalkerLeg, String> names = new LinkedHashMap<>();
        final Map<BuiltWalkerLeg, Boolean> was = new HashMap<>();
        final Map<BuiltWalkerLeg, Vector3d> plantedAt = new HashMap<>(), lastPos = new HashMap<>();
        final List<String> lifts = new ArrayList<>();
        /**
         * The 1e9 and -1e9 values mean nothing has been recorded yet for the minima and maxima.
         */
        double drift, legGap = 1e9, footGap = 1e9, maxSoleV, maxHullV, minY = 1e9, maxY = -1e9, maxTilt, turned, lastYaw, maxSpeedAfter;
        /**
         * minPlanted starts at 99 and firstLift and firstMove at -1, meaning not yet seen.
         */
        int maxUp, minPlanted = 99, mixed, crossed, ticks, firstLift = -1, firstMove = -1, allDown, sameTickLifts, overlapTicks, driveTicks, driveGaps, longestGap, gapRun;
        double driveMax, spSum, spSq; int spN;
        Vector3d start; double startYaw;
    }
    static Meter m = new Meter();
    /** The per-tick trace (accept-ticks.log). */
    static BufferedWriter trace;
    /** Leg-overlap log lines are capped per variant and spaced apart. */
    static int gapLogs, gapLoggedAt;

    /** Reset the per-variant aggregates. */
    static void aggReset() { gapLogs = 0; aHullV = aDrift = 0; aLegGap = 1e9; aSoleV = aTilt = aBob = 0; aMaxUp = aMixed = aCrossed = 0; aMinPlanted = 99; aLifts = 0; walkDist = 0; revOk = stopOk = false; }
    static double walkDist, aDrift, aLegGap, aHullV, aSoleV, aBob, aTilt;
    static int aMaxUp, aMixed, aCrossed, aMinPlanted, aLifts; static boolean revOk, stopOk;
    /** Fold one phase's meter into the aggregates the gait clauses read. */
    static void agg(boolean moving) {
        // Gaps and drift keep their extremes across phases, while crossed and mixed add up.
        aDrift = Math.max(aDrift, m.drift); aLegGap = Math.min(aLegGap, m.legGap); aSoleV = Math.max(aSoleV, m.maxSoleV);
        aHullV = Math.max(aHullV, m.maxHullV);
        aTilt = Math.max(aTilt, m.maxTilt); aCrossed += m.crossed; aMixed += m.mixed; aMaxUp = Math.max(aMaxUp, m.maxUp);
        // Planted and lift counts only count while the walker is meant to be walking.
        if (moving) { aMinPlanted = Math.min(aMinPlanted, m.minPlanted); aLifts += m.lifts.size(); }
    }
    /** Flat floor along the x axis beyond 30 blocks from o, cleared 16 blocks up. */
    static void padX(class_2338 o, int len, int r) {
        for (int x = -len; x <= len; x++)
            for (int z = -r; z <= r; z++) {
                // Only the parts beyond 30 blocks either side of o are laid; the middle is left as
                // it is.
                if (Math.abs(x) <= 30) continue;
                level.method_8652(o.method_10069(x, -1, z), class_2246.field_10360.method_9564(), 2);
                for (int y = 0; y < 16; y++) if (!level.method_8320(o.method_10069(x, y, z)).method_26215()) level.method_8652(o.method_10069(x, y, z), class_2246.field_10124.method_9564(), 2);
            }
    }

    /** Flat floor around o, cleared 16 blocks up. */
    static void pad(class_2338 o, int r, int len) {
        for (int x = -r; x <= r; x++)
            for (int z = -len; z <= len; z++) {
                level.method_8652(o.method_10069(x, -1, z), class_2246.field_10360.method_9564(), 2);
                for (int y = 0; y < 16; y++) if (!level.method_8320(o.method_10069(x, y, z)).method_26215()) level.method_8652(o.method_10069(x, y, z), class_2246.field_10124.method_9564(), 2);
            }
    }

    /** A step that holds keys k, then logs the metrics, aggregates and runs the checks. */
    static void driveStep(String v, String name, String k, int len, boolean moving, Runnable checks) {
        // The condition is always false, so a drive step always runs its full length; for example,
        // 140 ticks is 7 s at 20 ticks per second.
        step(name + " " + v, len, () -> { keys(k); mark(); }, () -> false, () -> {
            log("  " + name + ": " + metrics()); log("  smooth: " + smooth());
            agg(moving); checks.run();
        });
    }

    // -- the steps for one variant -------------------------------------
    static int variantCount;

    static void defineVariant(String v) {
      int legs = legsOf(v);
      String vid = legs == 4 ? "4" : legs == 6 ? "6" : "8";
      // A fresh world spot per variant, 400 blocks apart.
      class_2338 b = new class_2338(400 * ++variantCount, 120, 0);
      // sz is filled by prep at run time and read by later steps' lambdas; the array lets them
      // share it.
      int[] sz = new int[3];
      boolean natural = v.endsWith("n");
      if (natural) {
        // Natural run: no pad or teleport here; the site comes from StridersNatural.
        step("prep " + v, 2, () -> {
            variant = v; w = null; coreAt = null; view = null;
            aggReset();
            // Earlier walkers are marked seen here as well, so findNew() only returns the natural
            // run's walker.
            seen.addAll(WalkerCoreBlockEntity.allOnShips());
            upload(v);
            int[] s = schemSize(v); System.arraycopy(s, 0, sz, 0, 3);
        }, () -> false, () -> {});
        StridersNatural.defineSite(v);
      } else {
        // Prep holds for 61 ticks (ticks > 60) before the print starts.
        step("prep " + v, 80, () -> {
            variant = v; base = b; w = null; coreAt = null; view = null;
            aggReset();
            // Earlier walkers are marked seen so findNew() only returns this variant's.
            seen.addAll(WalkerCoreBlockEntity.allOnShips());
            // This gives a floor 241 blocks along x and 61 along z.
            pad(b, 120, 30);
            server.method_3734().method_44252(server.method_3739().method_9217(), "gamerule doDaylightCycle false");
            server.method_3734().method_44252(server.method_3739().method_9217(), "time set 6000");
            class_3222 p = player();
            if (p.method_5765()) p.method_5848();
            p.method_7336(class_1934.field_9220);
            p.method_31549().field_7479 = true;
            p.method_7355();
            // The player starts 10 above and 12.5 south of the base, yawed 180 to face -Z toward
            // it and pitched 40 to look down.
            p.method_14251(level, b.method_10263() + 0.5, b.method_10264() + 10, b.method_10260() + 12.5, 180f, 40f);
            upload(v);
            int[] s = schemSize(v); System.arraycopy(s, 0, sz, 0, 3);
        }, () -> ticks > 60, () -> {});
      }
        step("print " + v, 400, () -> {
            // This centres the schematic on base; for example, width 9 puts the anchor 4 blocks
            // back.
            class_2338 anchor = base.method_10069(-sz[0] / 2, 0, -sz[2] / 2);
            act("print", anchor, schem(v) + ".nbt",
                    base.method_10263() + 0.5, base.method_10264() + 10, base.method_10260() + 12.5, 180f, 40f);
        }, () -> {
            // Wait at least 20 ticks after the ack, then scan every 10 ticks in a box twice the
            // schematic size.
            if (!acked() || ticks < 20) return false;
            if (ticks % 10 == 0) for (class_2338 p : class_2338.method_10097(
                    base.method_10069(-sz[0], 0, -sz[2]), base.method_10069(sz[0], sz[1], sz[2])))
                if (level.method_8320(p).method_26204() instanceof WalkerCoreBlock) return true;
            return false;
        }, () -> {
            int blocks = 0;
            for (class_2338 p : class_2338.method_10097(base.method_10069(-sz[0], 0, -sz[2]), base.method_10069(sz[0], sz[1], sz[2]))) {
                class_2680 st = level.method_8320(p);
                if (st.method_26215()) continue;
                blocks++;
                if (st.method_26204() instanceof WalkerCoreBlock) coreAt = p.method_10062();
            }
            class_2586 found = coreAt == null ? null : level.method_8321(coreAt);
            String speed = found instanceof WalkerCoreBlockEntity c ? f(c.getSpeed()) + " rpm" : "?";
            log("  printed " + schem(v) + " (" + sz[0] + "x" + sz[1] + "x" + sz[2] + "): " + blocks
                    + " blocks, core " + (coreAt == null ? "MISSING" : coreAt.method_23854() + " at " + speed)
                    + "; client: " + clientNote);
        });
        // -- A1-A3: the walker assembles with the Walker Core --
        step("assemble " + v, 200, () -> {
            // Use the core the print found, else the variant's base.
            class_2338 c = coreAt == null ? base : coreAt;
            act("useCore", c, "", c.method_10263() + 0.5, c.method_10264() + 2.5, c.method_10260() + 3.5, 180f, 50f);
        }, () -> {
            if (w == null) w = findNew();
            // The 40-tick minimum gives the new walker time to build its legs before A1 to A3 are
            // judged.
            return w != null && !w.legs.isEmpty() && ticks > 40;
        }, () -> {
            check("A" + (legs == 4 ? 1 : legs == 6 ? 2 : 3),
                    legs + "-leg walker from schematic " + schem(v) + " assembles with the Walker Core",
                    w != null && w.legs.stream().filter(l -> !l.arm).count() == legs,
                    w == null ? "no walker (client: " + clientNote + ")" : w.legs.size() + " legs, client: " + clientNote);
            // The meter only samples once mark() has set a start, so nothing is metered before the
            // walker is accepted.
            if (w != null) { seen.add(w); mark(); }
        });
        // -- the driver sits and takes the Pilot Controls --
        class_2338[] seatAt = {null};
        step("sit " + v, 360, () -> {
            class_2338 seat = findOnShip(class_2248.method_9503(class_7923.field_41178.method_10223(new class_2960("create", "brown_seat"))));
            seatAt[0] = seat;
            Vector3d p = seat == null ? w.worldCentre() : worldOf(seat);
            act("sit", seat, "", p.x, p.y - 0.25, p.z, 0, 0);
        }, () -> {
            // The server-side sit is the fallback once the client has acked or 330 ticks have
            // passed. It is only used when a seat was found and the player is not already riding.
            if ((acked() || ticks >= 330) && !clientSeated && seatAt[0] != null
                    && player() != null && !player().method_5765()) {
                // The client click did not seat the player: use the seat block's own sitDown.
                SeatBlock.sitDown(level, seatAt[0], player());
                clientNote = "seat click missed; sat with the seat block's own sitDown";
            }
            // The step only finishes early once the client reports seated; otherwise it runs to
            // 360 ticks.
            return acked() && clientSeated;
        }, () -> log("  seated: " + clientSeated + " (" + clientNote + ")"));
        step("pilot " + v, 360, () -> {
            class_2338 ctl = findOnShip(LiwContent.PILOT_CONTROLS);
            Vector3d p = ctl == null ? w.worldCentre() : worldOf(ctl);
            act("pilot", ctl, "", p.x, p.y, p.z, 0, 0);
        }, () -> acked() && clientPiloting,
        () -> log("  piloting: " + clientPiloting + " (" + clientNote + ")"));

        if (natural) {
            StridersNatural.defineRoutes(v);
            step("let go " + v, 60, () -> { keys(""); mark(); }, () -> {
                if (ticks == 20) keys("SNEAK");
                if (ticks == 30) keys("");
                return false;
            }, () -> log("  released: " + !clientPiloting));
            step("verdict " + v, 1, () -> {}, () -> true,
                    () -> log("  variant " + v + " done: " + passes + " passed, " + fails + " failed so far"));
            return;
        }

        // -- P1 and B.1: walk forward past a fixed block --
        step("stand " + v, 80, () -> { keys(""); camera("orbit"); mark(); clip("look_" + v); }, () -> false,
                () -> { log("  stand: " + metrics()); clip(""); });
        class_2338[] marker = {null};
        step("walk " + v, 220, () -> {
            keys("W"); mark(); clip("walk_" + v);
            // A gold block 2 blocks ahead of the frontmost foot and 2.5 beside the widest one.
            Vector3d f0 = fwd(); Vector3d c0 = w.worldCentre();
            double front = 0; for (var l : w.legs) { Vector3d a = l.serverMotion.anchor(); front = Math.max(front, (a.x - c0.x) * f0.x + (a.z - c0.z) * f0.z); }
            double side = 0; for (var l : w.legs) { Vector3d a = l.serverMotion.anchor(); side = Math.max(side, Math.abs((a.x - c0.x) * -f0.z + (a.z - c0.z) * f0.x)); }
            // The marker goes 2 blocks beyond the frontmost foot and 2.5 beyond the widest one,
            // offset along (-z, x), which nameLegs calls right. It sits at the base height, on top
            // of the pad floor.
            marker[0] = class_2338.method_49637(c0.x + f0.x * (front + 2) - f0.z * (side + 2.5), base.method_10264(), c0.z + f0.z * (front + 2) + f0.x * (side + 2.5));
            level.method_8652(marker[0], class_2246.field_10205.method_9564(), 2);
        }, () -> { camera(ticks < 55 ? "chase" : ticks < 110 ? "side" : ticks < 165 ? "front" : "rear"); return false; }, () -> {
            log("  walk: " + metrics()); log("  smooth: " + smooth()); agg(true); clip(""); camera("chase");
            if (marker[0] != null) {
                Vector3d f1 = fwd(); Vector3d c1 = w.worldCentre();
                // This is the signed distance of the hull centre past the marker's centre along
                // the current heading; it is negative while the walker is still behind it.
                double past = (c1.x - marker[0].method_10263() - 0.5) * f1.x + (c1.z - marker[0].method_10260() - 0.5) * f1.z;
                check("P1", "chassis walks past a fixed block on the ground", past > 0.0,
                        "hull middle " + f(past) + " m past the gold block (planted drift " + f(m.drift) + ")");
            }
            walkDist = moved();
            aBob = m.maxY - m.minY;
            // 220 ticks is 11 s. The walk needs 6 m, at least 3 feet always planted (4 on eight
            // legs), and at least one lift per leg.
            check("B" + vid + ".1", "coordinated walk from the Pilot Controls",
                    walkDist >= 6 && m.minPlanted >= (legs == 8 ? 4 : 3) && m.lifts.size() >= legs,
                    f(walkDist) + " m in 11 s, planted>=" + m.minPlanted + ", lifts [" + seq() + "]");
        });
        // -- stop: slowed after 1 s with every foot planted --
        double[] stopSpeed = {0.0};
        step("stop " + v, 80, () -> { keys(""); mark(); }, () -> {
            // The stop speed is sampled at tick 20, one second after release.
            if (ticks == 20) stopSpeed[0] = speed();
            return false;
        }, () -> { log("  stop: " + metrics() + ", speed after 1 s " + f(stopSpeed[0]) + ", feet " + holds());
                    agg(false);
                    // stopOk and revOk are only read by B.4 in the gait verdict.
                    stopOk = stopSpeed[0] < 0.15 && allPlanted(); });
        // Reverse must end at least 2 m behind where it started, measured along the starting
        // heading.
        driveStep(v, "reverse", "S", 140, true, () -> { revOk = moved() <= -2; check("C2", "reverse", revOk, f(moved()) + " m in 7 s"); });
        step("settle " + v, 60, () -> { keys(""); mark(); }, () -> false,
                () -> log("  settle: feet " + holds()));
        driveStep(v, "turn left", "A", 120, true, () -> check("C3", "tight turn in place", Math.abs(m.turned) >= 90 && m.maxTilt < 8,
                f(m.turned) + " deg in 6 s, moved " + f(w.worldCentre().distance(m.start)) + " m, tilt " + f(m.maxTilt)));
        driveStep(v, "turn right", "D", 120, true, () -> log("  turned right " + f(m.turned) + " deg"));
        driveStep(v, "walk turn", "WD", 120, true, () -> log("  walking turn " + f(m.turned) + " deg"));
        // -- C4 rapid input ----------------------------------------------
        String[] pattern = {"W", "S", "A", "W", "", "D", "S", "W", "", "A", "D", "W"};
        // The input changes every 20 ticks, so 240 ticks play all 12 entries exactly once.
        step("rapid " + v, 240, () -> mark(), () -> { keys(pattern[(ticks / 20) % pattern.length]); return false; },
                () -> { log("  rapid: " + metrics()); agg(true); check("C4", "rapid input changes", m.maxTilt < 12 && m.drift < 0.1 && w != null, metrics()); });
        // -- C1 start-stop-restart ---------------------------------------
        int[] cyc = {0, 0}; Vector3d[] cycStart = {null};
        step("start-stop " + v, 240, () -> { mark(); cyc[0] = cyc[1] = 0; }, () -> {
            // ticks starts at 1 in a condition, so the three 80-tick cycles press W at 1, 81 and
            // 161, release at 40, 120 and 200, and are judged at 79, 159 and 239. Two of the three
            // must pass.
            int ph = ticks % 80;
            if (ph == 1) { cycStart[0] = new Vector3d(w.worldCentre()); keys("W"); }
            if (ph == 40) keys("");
            if (ph == 79) { cyc[1]++; if (w.worldCentre().distance(cycStart[0]) >= 1.0 && speed() < 0.15) cyc[0]++; }
            return false;
        }, () -> { log("  start-stop: " + metrics()); agg(true); check("C1", "start / stop / restart", cyc[0] >= 2, cyc[0] + "/" + cyc[1] + " cycles moved >= 1 m and stopped"); });
        // -- C5 sustained movement ---------------------------------------
        step("sustained " + v, 400, () -> { keys("W"); mark(); }, () -> false, () -> {
            log("  sustained: " + metrics()); log("  smooth: " + smooth()); agg(true);
            // 12 m in 400 ticks is an average of at least 0.6 m/s.
            check("C5", "sustained movement (20 s)", moved() >= 12 && m.maxTilt < 10, f(moved()) + " m, tilt " + f(m.maxTilt));
        });
        // -- C9 top speed beats a sprinting player (5.6 m/s) -------------
        step("top speed " + v, 140, () -> { keys("WRG4"); mark(); }, () -> false, () -> {
            log("  top speed: " + metrics()); log("  smooth: " + smooth());
            check("C9", "top speed beats a sprinting player (5.6 m/s)", m.maxHullV > 5.6,
                    "max hull " + f(m.maxHullV) + " m/s");
        });
        step("brake " + v, 80, () -> { keys(""); mark(); }, () -> false,
                            () -> log("  brake: " + metrics()));
        // -- B.2 to B.5: the gait verdicts from the aggregates -----------
        step("gait verdict " + v, 1, () -> keys(""), () -> true, () -> {
            check("B" + vid + ".2", "feet lift, swing clear, land and hold", aLifts >= 2 * legs && aDrift < 0.05, aLifts + " lifts, planted drift " + f(aDrift));
            // The sole speed limit grows with the top hull speed reached.
            double soleLimit = Math.max(10.0, 2.0 * aHullV / (legs == 4 ? 0.25 : 0.4));
            check("B" + vid + ".3", "no goofy motion", aBob < 0.25 && aTilt < 8 && aSoleV < soleLimit,
                    "bob " + f(aBob) + ", tilt " + f(aTilt) + ", sole speed " + f(aSoleV) + " (limit " + f(soleLimit) + " for top hull speed " + f(aHullV) + ")");
            // A quadruped also may never have more than two feet up at once.
            check("B" + vid + ".4", "feet keep up (stop, reverse)", stopOk && revOk && aMinPlanted >= (legs == 8 ? 4 : 3) && (legs == 4 ? aMaxUp <= 2 && aMixed == 0 : aMixed == 0),
                    "stop settled " + stopOk + ", reverse " + revOk + ", planted>=" + aMinPlanted + ", most up " + aMaxUp + ", mixed groups " + aMixed);
            check("B" + vid + ".5", "legs never cross or overlap", aLegGap > 0.3 && aCrossed == 0, "min leg gap " + f(aLegGap) + ", crossed " + aCrossed);
        });
        // The course steps are skipped when striders.accept.quick is set.
        if (System.getProperty("striders.accept.quick") == null) StridersCourse.define(v);
        // -- P2: no ground contact gives no drive force ------------------
        int[] air = {0, 0}; double[] airDrive = {0};
        step("no contact " + v, 140, () -> { keys("W"); mark(); air[0] = air[1] = 0; airDrive[0] = 0;
                // Clear a pit 14 deep under the walker, wider than its feet, with a floor at the bottom.
                Vector3d c = w.worldCentre(); double footY = 1e9, R = 0;
                for (var l : w.legs) { Vector3d a = l.serverMotion.anchor(); footY = Math.min(footY, a.y); R = Math.max(R, Math.hypot(a.x - c.x, a.z - c.z)); }
                // The pit top is one block below the lowest foot, and its radius is the widest
                // foot reach plus 4, rounded up.
                int y0 = (int) Math.floor(footY) - 1, r = (int) Math.ceil(R + 4);
                class_2338 cc = class_2338.method_49637(c.x, y0, c.z);
                for (int x = -r; x <= r; x++) for (int z = -r; z <= r; z++) {
                    for (int y = 0; y > -14; y--) level.method_8652(cc.method_10069(x, y, z), class_2246.field_10124.method_9564(), 2);
                    level.method_8652(cc.method_10069(x, -14, z), class_2246.field_10360.method_9564(), 2);
                }
                log("  no contact: pit " + (2 * r + 1) + " wide, 14 deep under the walker, W held"); },
            () -> { Ship s = ship(); double[] last = s == null ? null : WalkerBody.LAST.get(s.getId());
                // A read with no foot down must carry no horizontal drive; the largest such force
                // is kept.
                if (last != null && last[0] == 0) { air[0]++; airDrive[0] = Math.max(airDrive[0], Math.hypot(last[2], last[4])); }
                if (last != null && last[0] > 0) air[1]++; return false; },
            () -> check("P2", "no ground contact gives no drive force", air[0] >= 3 && airDrive[0] < 1e-6,
                    air[0] + " physics reads with no foot down, largest drive force then " + f(airDrive[0]) + " N; " + air[1] + " reads with feet down"));

        // -- A4: sneak releases the Pilot Controls -----------------------
        step("let go " + v, 140, () -> { keys(""); mark(); },
                () -> { if (ticks == 20) keys("SNEAK"); if (ticks == 30) keys(""); return false; }, () -> {
            double sp = speed();
            check("A4", "Pilot Controls drive it (sit, W/S/A/D, sneak releases)", walkDist >= 6 && revOk && !clientPiloting && sp < 0.15,
                    "walk " + f(walkDist) + " m, reverse " + revOk + ", released " + !clientPiloting + ", speed after release " + f(sp));
        });
        step("verdict " + v, 1, () -> {}, () -> true,
                () -> log("  variant " + v + " done: " + passes + " passed, " + fails + " failed so far"));
    }

    /** Signed distance travelled along the heading the meter started with. */
    static double moved() { Vector3d c = w.worldCentre(); Vector3d f = new Vector3d(-Math.sin(Math.toRadians(m.startYaw)), 0, Math.cos(Math.toRadians(m.startYaw))); return (c.x - m.start.x) * f.x + (c.z - m.start.z) * f.z; }

    /** Horizontal ship speed, m/s. */
    static double speed() { Ship s = ship(); return s == null ? 0 : Math.hypot(s.getVelocity().x(), s.getVelocity().z()); }

    /** True if every named leg is planted. */
    static boolean allPlanted() { for (var l : m.names.keySet()) if (!l.serverMotion.planted()) return false; return !m.names.isEmpty(); }

    /** The first 16 lifts by leg name. */
    static String seq() { return String.join(" ", m.lifts.subList(0, Math.min(16, m.lifts.size()))); }

    /** The one-line gait summary logged after every step. */
    static String metrics() {
        return "moved " + f(moved()) + ", turned " + f(m.turned) + ", lifts " + m.lifts.size() + " [" + seq() + "], up<=" + m.maxUp + ", planted>=" + m.minPlanted + ", drift " + f(m.drift) + ", legGap " + f(m.legGap) + ", footGap " + f(m.footGap) + ", crossed " + m.crossed + ", mixed " + m.mixed + ", bob " + f(m.maxY - m.minY) + ", tilt " + f(m.maxTilt) + ", soleV " + f(m.maxSoleV);
    }

    /** Per-foot planted/swinging snapshot with the motion's reason, if any. */
    static String holds() { StringBuilder b = new StringBuilder(); for (var e : m.names.entrySet()) b.append(e.getValue()).append(e.getKey().serverMotion.planted() ? ":P" : e.getKey().serverMotion.swinging() ? ":S" : ":-").append(e.getKey().serverMotion.why.isEmpty() ? "" : "(" + e.getKey().serverMotion.why + ")").append(' '); return b.toString(); }

    /** Start a fresh meter; the leg names are kept if they still belong to this walker. */
    static void mark() {
        Meter old = m;
        m = new Meter();
        // The overlap log's spacing counts in the meter's ticks, which start again at 0.
        gapLoggedAt = 0;
        if (w != null) {
            // Old names are reused only if every named leg still belongs to the walker; otherwise
            // they are rebuilt.
            if (w != null && w.legs.containsAll(old.names.keySet())) m.names.putAll(old.names);
            if (m.names.isEmpty()) nameLegs();
            m.start = new Vector3d(w.worldCentre()); m.startYaw = yawDeg(); m.lastYaw = m.startYaw;
        }
    }

    /** Gait smoothness summary: timing of the first lift and move, and drive gaps. */
    static String smooth() {
        double mean = m.spN > 0 ? m.spSum / m.spN : 0;
        // cv is the standard deviation over the mean; speeds 1, 1, 2, 2 give mean 1.5 and cv 0.33.
        // It is 0 when the mean is near zero.
        double cv = mean > 0.001 ? Math.sqrt(Math.max(0, m.spSq / m.spN - mean * mean)) / mean : 0;
        return "first lift t" + m.firstLift + " (" + f(m.firstLift / 20.0) + " s), first move t" + m.firstMove + " (" + f(m.firstMove / 20.0) + " s), all-feet-down ticks " + m.allDown + "/" + m.spN + ", 2+ feet up ticks " + m.overlapTicks + ", same-tick lifts " + m.sameTickLifts + ", drive gaps " + m.driveGaps + "/" + m.driveTicks + " (longest " + m.longestGap + "), hull speed " + f(mean) + " m/s cv " + f(cv);
    }

    /** Names each non-arm leg by side (L/R) and its front-to-back order on that side. */
    static void nameLegs() {
        Vector3d fw = new Vector3d(w.facing().method_10148(), 0, w.facing().method_10165());
        Vector3d right = new Vector3d(-fw.z, 0, fw.x);
        Map<Integer, List<BuiltWalkerLeg>> bySide = new HashMap<>();
        for (var l : w.legs) {
            if (l.arm) continue;
            // pivots are in ship space relative to the core corner, as meter() adds the corner
            // before transforming. A leg exactly on the centreline counts as right.
            double across = l.pivots[0][0] * right.x + l.pivots[0][2] * right.z;
            bySide.computeIfAbsent(across >= 0 ? 1 : -1, k -> new ArrayList<>()).add(l);
        }
        for (var e : bySide.entrySet()) {
            var ls = e.getValue();
            // Legs are sorted by descending forward projection, so index 0 is the front leg.
            ls.sort(Comparator.comparingDouble(l -> -(l.pivots[0][0] * fw.x + l.pivots[0][2] * fw.z)));
            for (int i = 0; i < ls.size(); i++) {
                String s = e.getKey() > 0 ? "R" : "L";
                // Two legs per side: F/R; three: F/M/R; otherwise numbered from the front.
                m.names.put(ls.get(i), ls.size() == 2 ? s + (i == 0 ? "F" : "R")
                        : ls.size() == 3 ? s + "FMR".charAt(i)
                        : s + (i + 1));
            }
        }
    }

    /** Y of the first collision surface top at or below (x, startY, z) within 24 blocks, or NaN. */
    static double groundBelow(double x, double startY, double z) {
        for (int k = 0; k < 24; k++) {
            class_2338 p = class_2338.method_49637(x, startY - k, z);
            class_2680 state = level.method_8320(p);
            class_265 shape = state.method_26220(level, p);
            // This is the block's y plus the top of its collision shape; for example, a bottom
            // slab at y 64 gives 64.5.
            if (!shape.method_1110()) return p.method_10264() + shape.method_1105(class_2350.class_2351.field_11052);
        }
        return Double.NaN;
    }

    /** Sample one tick of the walker's gait into the meter and the tick trace. */
    static void meter() {
        Ship s = ship(); if (s == null || m.start == null) return; m.ticks++;
        int up = 0, planted = 0; Set<String> upNames = new TreeSet<>();
        Vector3d corner = new Vector3d(w.method_11016().method_10263(), w.method_11016().method_10264(), w.method_11016().method_10260());
        Map<BuiltWalkerLeg, double[]> hips = new HashMap<>();
        for (var l : m.names.keySet()) {
            FootMotion fm = l.serverMotion;
            // Legs whose motion is not ready are left out of every count and of the hip map, so
            // they are also skipped by gap and crossing checks.
            if (!fm.ready()) continue;
            boolean sw = fm.swinging(); if (sw) { up++; upNames.add(m.names.get(l)); }
            if (fm.planted()) planted++;
            // A lift counts only on the tick a foot goes from not swinging to swinging.
            if (sw && !Boolean.TRUE.equals(m.was.get(l))) m.lifts.add(m.names.get(l));
            m.was.put(l, sw);
            Vector3d a = fm.anchor(); Vector3d prev = m.lastPos.put(l, a);
            // Per-tick displacement times 20 gives m/s; it is only taken while the foot swings.
            if (prev != null && sw) m.maxSoleV = Math.max(m.maxSoleV, a.distance(prev) * 20);
            m.maxHullV = Math.max(m.maxHullV, speed());
            // Plant drift: a planted foot must stay where it was placed.
            if (fm.planted()) {
                Vector3d p0 = m.plantedAt.get(l);
                // The first planted tick stores the reference point, and drift is horizontal
                // distance from it. Unplanting forgets the point, so each plant is judged on its
                // own.
                if (p0 == null) m.plantedAt.put(l, a);
                else m.drift = Math.max(m.drift, Math.hypot(a.x - p0.x, a.z - p0.z));
            } else m.plantedAt.remove(l);
            Vector3d hip = s.getShipToWorld().transformPosition(new Vector3d(l.pivots[0][0], l.pivots[0][1], l.pivots[0][2]).add(corner));
            hips.put(l, new double[] { hip.x, hip.z, a.x, a.z });
        }
        m.maxUp = Math.max(m.maxUp, up);
        // Feet that lifted this very tick; more than one counts against coordination.
        int liftsNow = 0; for (var l : m.names.keySet()) if (l.serverMotion.swinging() && l.serverMotion.swingAge() == 0) liftsNow++;
        if (liftsNow > 1) m.sameTickLifts += liftsNow - 1;
        if (up > 0 && m.firstLift < 0) m.firstLift = m.ticks;
        if (m.firstMove < 0 && Math.hypot(w.worldCentre().x - m.start.x, w.worldCentre().z - m.start.z) > 0.05) m.firstMove = m.ticks;
        // The smoothness figures skip the first 10 ticks after the hull starts moving.
        if (m.firstMove >= 0 && m.ticks > m.firstMove + 10) {
            if (up == 0) m.allDown++;
            if (up >= 2) m.overlapTicks++;
            double sp = speed();
            m.spSum += sp; m.spSq += sp * sp; m.spN++;
            // A drive gap: speed was asked for but the physics read had no contact or too little drive.
            double[] fl = WalkerBody.LAST.get(s.getId());
            if (fl != null) {
                double asked = FootMotion.intentSpeed(s.getId());
                m.driveTicks++;
                // A gap needs more than 0.1 asked, and then either no contact or a drive read
                // below 60% of what was asked. For example, with 2.0 asked any read under 1.2 is a
                // gap. Any other read resets the current run.
                if (asked > 0.1 && (fl[0] <= 0 || fl[6] < 0.6 * asked)) {
                    m.driveGaps++; m.gapRun++; m.longestGap = Math.max(m.longestGap, m.gapRun);
                }
                else m.gapRun = 0;
            }
        }
        // The planted minimum ignores the first 10 ticks of each meter.
        if (m.ticks > 10) m.minPlanted = Math.min(m.minPlanted, planted);
        double y = yawDeg(); double dy = y - m.lastYaw;
        // This wraps the yaw step into [-180, 180]. For example, going from 179 to -179 counts +2
        // degrees, not -358.
        if (dy > 180) dy -= 360; if (dy < -180) dy += 360;
        m.turned += dy; m.lastYaw = y;
        // Mixed groups: two feet up that are neighbours on one side or the same row on opposite sides.
        if (up > 1) { List<String> un = new ArrayList<>(upNames); boolean bad = false; for (int i = 0; i < un.size(); i++) for (int j = i + 1; j < un.size(); j++) { char a = un.get(i).charAt(0), b = un.get(j).charAt(0); int ia = legIndex(un.get(i)), ib = legIndex(un.get(j)); if (a == b ? Math.abs(ia - ib) == 1 : ia == ib) bad = true; } if (bad) m.mixed++; }
        // Leg clearance between every pair of legs, hip to foot in world space.
        List<BuiltWalkerLeg> ls = new ArrayList<>(hips.keySet());
        for (int i = 0; i < ls.size(); i++) for (int j = i + 1; j < ls.size(); j++) {
            double[] p = hips.get(ls.get(i)), q = hips.get(ls.get(j));
            // footGap is foot to foot. legGap is the closest approach between the two hip-to-foot
            // segments.
            m.footGap = Math.min(m.footGap, Math.hypot(p[2] - q[2], p[3] - q[3]));
            double gp = FootMotion.segmentGap(p[0], p[1], p[2], p[3], q[0], q[1], q[2], q[3]);
            m.legGap = Math.min(m.legGap, gp);
            String stepName = idx >= 0 && idx < STEPS.size() ? STEPS.get(idx).name() : "?";
            // Log close gaps, at most 12 and at least 10 ticks apart, outside the setup steps.
            if (gp < 0.3 && gapLogs < 12 && m.ticks - gapLoggedAt > 10
                    && !stepName.matches("(prep|print|assemble|sit|pilot) .*")) {
                gapLogs++; gapLoggedAt = m.ticks;
                log(String.format(Locale.ROOT, "    LEG OVERLAP %.2f %s/%s at t%d in %s | %s",
                        gp, m.names.get(ls.get(i)), m.names.get(ls.get(j)), m.ticks,
                        idx >= 0 && idx < STEPS.size() ? STEPS.get(idx).name() : "?", holds()));
            }
        }
        // Crossed legs: a foot less than 0.3 out on its own side of the centreline.
        Vector3d fw = new Vector3d(w.facing().method_10148(), 0, w.facing().method_10165());
        for (var l : ls) {
            // The foot is taken at the hull's world height, moved into ship space and made
            // relative to the core corner. Its across value is then positive on the right.
            Vector3d footShip = s.getWorldToShip().transformPosition(new Vector3d(hips.get(l)[2], s.getTransform().getPositionInWorld().y(), hips.get(l)[3])).sub(corner);
            double across = footShip.x * -fw.z + footShip.z * fw.x; // +right
            // This counts once per leg per tick that sits less than 0.3 out on its own named side.
            if (across * (m.names.get(l).startsWith("R") ? 1 : -1) < 0.3) m.crossed++;
        }
        // Bob: the hull centre's height over the ground below it, after the first 30 ticks.
        Vector3d c = w.worldCentre();
        // The search starts a block below the centre, so the hull's own blocks are not found as
        // ground.
        double g = groundBelow(c.x, c.y - 1.0, c.z);
        if (!Double.isNaN(g) && m.ticks > 30) {
            m.minY = Math.min(m.minY, c.y - g);
            m.maxY = Math.max(m.maxY, c.y - g);
        }
        // Tilt of the hull's up axis from world up.
        Vector3d up3 = s.getTransform().getShipToWorldRotation().transform(new Vector3d(0, 1, 0));
        // The clamp keeps a y slightly over 1 from rounding from making acos NaN.
        m.maxTilt = Math.max(m.maxTilt, Math.toDegrees(Math.acos(Math.min(1, up3.y))));
        // One trace line per tick: height over ground, speed, vertical speed and gait lag;
        // then per leg its swing/plant flag with its height over the ground; last the herd debug line.
        try {
            if (trace == null) trace = Files.newBufferedWriter(Path.of("accept-ticks.log"), StandardCharsets.UTF_8);
            StringBuilder t = new StringBuilder(String.format(Locale.ROOT,
                    "%s t%d h=%.2f v=%.2f vy=%.2f gl=%.2f |",
                    idx >= 0 && idx < STEPS.size() ? STEPS.get(idx).name() : "?", m.ticks,
                    Double.isNaN(g) ? -1.0 : c.y - g,
                    speed(), s.getVelocity().y(), w.gaitLag));
            for (var e : m.names.entrySet()) {
                FootMotion fm = e.getKey().serverMotion;
                Vector3d a = fm.anchor();
                double fg = groundBelow(a.x, a.y + 0.5, a.z);
                t.append(String.format(Locale.ROOT, " %s:%s%.2f", e.getValue(),
                        fm.swinging() ? "S" : fm.planted() ? "P" : "-",
                        Double.isNaN(fg) ? -9.0 : a.y - fg));
            }
            t.append(" || ").append(FootMotion.debugHerd(s.getId()));
            trace.write(t.append(System.lineSeparator()).toString());
            // The trace is flushed every 20 ticks, about once a second.
            if (m.ticks % 20 == 0) trace.flush();
        } catch (IOException ignored) {}
    }

    /** Row index from a leg name: digit, F/M/R, with R the second row on a quadruped. */
    static int legIndex(String n) { char c = n.charAt(1); return Character.isDigit(c) ? c - '1' : c == 'F' ? 0 : c == 'M' ? 1 : (legsOf(variant) == 4 ? 1 : 2); }
}
