/*
 * Writes a per-ship text log of walker body, leg and event data to a timestamped file under the
 * game's logs directory, switched on and off by a server command. register builds the command tree
 * and closes the log when the server stops. start opens the writer, clears the per-ship change
 * memory and writes a header, and close writes a footer and releases the writer. record runs per
 * ship per tick: it writes BODY and LEG lines on even ticks, and EV lines whenever a leg state, a
 * blocked flag or a body flag differs from the stored memory. Every output goes through line, and
 * the shared static writer and maps are only touched inside synchronized methods.
 */
package com.taltanix.striders.liw;

import com.taltanix.striders.FootMotion;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.valkyrienskies.core.api.ships.Ship;

// Debug log for walking machines. `/walkerdebug on` opens a log and turns the feed on,
// `/walkerdebug off` closes it, `/walkerdebug mark <note>` drops your own line,
// `/walkerdebug` reports whether it is on.
//
// What a line looks like. The log is three kinds, told apart by the first word:
//   BODY t ship pos vel horiz omegaY tiltDeg rollDeg pitchDeg | in throttle strafe turn gear |
//        feet planted/swinging/total lag blocked(longest) com=balanced footed=... rideH wantH
//        reachCap hullLift | flags
//   LEG t ship i side state foot target stretch need blockedTicks groundBelowHip
//   EV t ship what ...
//
// BODY and LEG lines are written on every second tick, EV lines whenever a state changes.
// Lines are streamed to the file and flushed about once a second.

public final class WalkerDebug {

    /**
     * Volatile so on() can be read without the class lock. start sets it only after the writer and
     * header exist, and it is cleared by close or by a failed write.
     */
    private static volatile boolean on = false;
    /**
     * Null whenever no log is open, and line and flush do nothing while it is null.
     */
    private static BufferedWriter out;
    /**
     * Path of the most recent log. close does not clear it, so it keeps the last path after the
     * feed stops.
     */
    private static Path file;
    /**
     * Wall-clock millis of the last periodic flush in record. It starts at 0, so the first record
     * call flushes.
     */
    private static long lastFlush;

    private WalkerDebug() {}

    public static boolean on() {
        return on;
    }

    public static void register() {
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> close());
        CommandRegistrationCallback.EVENT.register((dispatcher, registry, env) -> dispatcher.register(
                class_2170.method_9247("walkerdebug")
                        .requires(src -> src.method_9259(2) || src.method_9211().method_3724())
                        .then(class_2170.method_9247("on").executes(c -> start(c.getSource())))
                        .then(class_2170.method_9247("off").executes(c -> stop(c.getSource())))
                        .then(class_2170.method_9247("mark")
                                .then(class_2170.method_9244("note", StringArgumentType.greedyString())
                                        .executes(c -> mark(c.getSource(), StringArgumentType.getString(c, "note")))))
                        .executes(c -> {
                            // The bare command only reports status and never opens or closes
                            // anything.
                            c.getSource().method_9226(() -> class_2561.method_43470(on
                                    ? "Walker debug is ON, writing " + file
                                    : "Walker debug is off. /walkerdebug on to start"), false);
                            return 1;
                        })));
    }

    /**
     * If the feed is already on, opening is skipped and the current path is reported again. An
     * IOException reports the error, returns 0 and leaves the feed off.
     */
    private static synchronized int start(class_2168 src) {
        if (!on) {
            try {
                Path dir = FabricLoader.getInstance().getGameDir().resolve("logs");
                Files.createDirectories(dir);
                // Names have one-second resolution, so two starts in the same second resolve to
                // the same file, and newBufferedWriter with default options truncates it.
                file = dir.resolve("taltanix-striders-walker-"
                        + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")) + ".log");
                // A writer left open by a failed write is released first.
                close();
                out = Files.newBufferedWriter(file, StandardCharsets.UTF_8);
                // After clearing, every leg is first compared against state 0. A leg that is
                // already planted then changes 0 to 1 silently, because PLANT needs a previous
                // swing.
                LEG_STATE.clear();
                BODY_STATE.clear();
                // the header describes the fields of each line kind.
                line("# Taltanix Striders walker debug, started " + LocalDateTime.now());
                line("# BODY t ship pos vel(xyz, horiz) omegaY tilt(deg) roll pitch | in throttle strafe turn gear | feet planted/swinging/total lag blocked(longest) com=balanced footed rideH wantH reachCap hullLift | flags");
                line("# LEG t ship i side state foot(xyz) target(xyz when swinging) stretch(hip-foot/reach) need blockedTicks groundBelowHip(- = none found)");
                line("# EV t ship what ...");
                on = true;
            } catch (IOException e) {
                src.method_9213(class_2561.method_43470("Couldn't open the walker debug log: " + e.getMessage()));
                return 0;
            }
        }
        // The lambda needs an effectively final copy of the static path.
        final Path f = file;
        src.method_9226(() -> class_2561.method_43470("Walker debug ON, writing " + f), true);
        return 1;
    }

    /**
     * The path is read before close so the reply can still name the log that was just finished.
     */
    private static synchronized int stop(class_2168 src) {
        Path f = file;
        close();
        src.method_9226(() -> class_2561.method_43470(f == null ? "Walker debug was off" : "Walker debug off. Log: " + f), true);
        return 1;
    }

    private static synchronized int mark(class_2168 src, String note) {
        if (!on) {
            src.method_9213(class_2561.method_43470("Walker debug is off. /walkerdebug on first"));
            return 0;
        }
        // A MARK line is flushed at once so the note reaches disk even between periodic flushes.
        line("MARK " + src.method_9225().method_8510() + " " + src.method_9214() + ": " + note);
        flush();
        src.method_9226(() -> class_2561.method_43470("Marked: " + note), false);
        return 1;
    }

    /**
     * Keyed by ship id, and holds two ints per leg.
     */
    private static final Map<Long, int[]> LEG_STATE = new HashMap<>();

    /**
     * Slot 0 is the last comSupported and slot 1 the last footed, both starting true. A ship first
     * seen unbalanced logs UNBALANCED at once, while a balanced one logs nothing.
     */
    private static final Map<Long, boolean[]> BODY_STATE = new HashMap<>();

    /**
     * Can be called with nothing open. The footer is written before closing, and the writer is
     * nulled even if closing throws.
     */
    public static synchronized void close() {
        on = false;
        if (out != null) {
            try {
                line("# stopped " + LocalDateTime.now());
                out.close();
            } catch (IOException ignored) {
            }
        }
        out = null;
    }

    /**
     * On failure only the flag drops and the writer stays open. record then stops because it
     * checks on, and the next start releases the writer.
     */
    private static void line(String s) {
        if (out == null) return;
        try {
            out.write(s);
            out.newLine();
        } catch (IOException e) {
            // a broken log stops debugging quietly.
            on = false;
        }
    }

    private static void flush() {
        try {
            if (out != null) out.flush();
        } catch (IOException ignored) {
        }
    }

    /**
     * Locale.ROOT keeps '.' as the decimal mark so the comma-joined triple stays parseable, e.g.
     * (3.14159, -2, 0.5) gives "3.14,-2.00,0.50".
     */
    private static String v(Vector3dc p) {
        return String.format(java.util.Locale.ROOT, "%.2f,%.2f,%.2f", p.x(), p.y(), p.z());
    }

    /**
     * NaN prints "-" and either infinity prints "inf", otherwise two decimals, e.g. 0.876 gives
     * "0.88".
     */
    private static String f(double d) {
        return Double.isNaN(d) ? "-" : Double.isInfinite(d) ? "inf" : String.format(java.util.Locale.ROOT, "%.2f", d);
    }

    static synchronized void record(WalkerCoreBlockEntity core, Ship ship, long t,
                                    List<BuiltWalkerLeg> legs, Vector3dc corner, double[] below,
                                    int planted, int swinging, double wantHeight,
                                    double rideHeight, double reachCap,
                                    boolean comSupported, boolean footed, boolean fewStanding,
                                    boolean flying, boolean swimming, boolean rising, boolean parked) {
        if (!on || out == null) return;
        final long id = ship.getId();
        // Even ticks carry the bulk BODY, LEG and OVERSTRETCH lines, while change events are
        // checked on every tick.
        final boolean sample = t % 2 == 0;

        Vector3dc vel = ship.getVelocity();
        // The ship's up axis rotated into world space, whose y component gives tilt.
        Vector3d up = ship.getTransform().getShipToWorldRotation().transform(new Vector3d(0, 1, 0));
        Vector3d fwd = ship.getTransform().getShipToWorldRotation()
                .transform(new Vector3d(core.facing().method_10148(), 0, core.facing().method_10165()));
        // the hull's right-hand axis in world space, used for roll.
        Vector3d right = new Vector3d(fwd).cross(up);

        if (sample) {
            // Clamping keeps acos and asin from getting a value pushed just past ±1 by rounding,
            // which would yield NaN. For example, up.y = 0.966 gives a tilt of about 15°.
            double tilt = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, up.y))));
            double roll = Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, right.y))));
            double pitch = Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, fwd.y))));
            StringBuilder flags = new StringBuilder();
            if (flying) flags.append(" flying");
            if (swimming) flags.append(" swimming");
            if (rising) flags.append(" rising");
            if (parked) flags.append(" parked");
            if (fewStanding) flags.append(" fewStanding");
            if (core.physicalLegs) flags.append(" physicalLegs");

            line(String.format(java.util.Locale.ROOT,
                    "BODY %d %d %s %s %.2f %.3f %.1f %.1f %.1f | in %.2f %.2f %.3f %d | feet %d/%d/%d lag %.2f blocked %d(%d) com=%s footed=%s rideH %s wantH %s reachCap %s hullLift %.2f |%s",
                    t, id,
                    v(ship.getTransform().getPositionInWorld()), v(vel),
                    Math.hypot(vel.x(), vel.z()), ship.getOmega().y(),
                    tilt, roll, pitch,
                    core.throttle, core.strafe, core.turnRate, core.gear,
                    planted, swinging, legs.size(), core.gaitLag,
                    core.blockedFeet, core.longestBlock,
                    comSupported, footed, f(rideHeight), f(wantHeight), f(reachCap), core.hullLift, flags));
        }

        // per-leg memory: [2i] is the last foot state, [2i+1] the last blocked flag.
        int[] last = LEG_STATE.computeIfAbsent(id, k -> new int[legs.size() * 2]);
        // A fresh zeroed array means each leg's next non-none state is treated as a change from
        // none.
        if (last.length != legs.size() * 2) {
            last = new int[legs.size() * 2]; // leg count changed, start fresh
            LEG_STATE.put(id, last);
        }
        for (int i = 0; i < legs.size(); i++) {
            BuiltWalkerLeg leg = legs.get(i);
            FootMotion m = leg.serverMotion;
            // Swinging is tested before planted. The resulting index 0 to 3 selects the name in
            // the LEG line's array.
            int state = !m.ready() ? 0 : m.swinging() ? 2 : m.planted() ? 1 : 3;
            // hip in world space: the first pivot, offset by the corner, through the ship transform.
            Vector3d foot = m.ready() ? m.anchor() : null;
            Vector3d hip = ship.getShipToWorld().transformPosition(new Vector3d(
                            leg.pivots[0][0], leg.pivots[0][1], leg.pivots[0][2]).add(corner));
            // Hip-to-foot distance over reach, with reach floored at 0.01 against division by
            // zero. For example, 3.06 over a reach of 3 gives 1.02. It is NaN when the foot is not
            // ready and prints as "-".
            double stretch = foot == null ? Double.NaN : hip.distance(foot) / Math.max(0.01, leg.reach());
            // A below array shorter than the leg list gives NaN, printed "-", for the missing
            // legs.
            double g = i < below.length ? below[i] : Double.NaN;

            if (sample) {
                line(String.format(java.util.Locale.ROOT,
                        "LEG %d %d %d %s %s %s %s %s %.2f %d %s",
                        t, id, i, leg.side < 0 ? "L" : "R",
                        (new String[]{"none", "planted", "swing", "air"})[state],
                        foot == null ? "-" : v(foot),
                        state == 2 ? v(m.target()) : "-",
                        f(stretch), m.need, m.blockedTicks, f(g)));
            }

            // events fire on change at any tick, sampled or not.
            int was = last[2 * i];
            // LIFT fires on any entry into swing, while PLANT and NO_GROUND fire only when leaving
            // swing. Other changes, such as planted to none, just update the memory.
            if (state != was) {
                if (state == 2)
                    line(String.format(java.util.Locale.ROOT, "EV %d %d LIFT leg %d from %s to %s need %.2f",
                            t, id, i, foot == null ? "-" : v(foot), v(m.target()), m.need));
                else if (state == 1 && was == 2)
                    line(String.format(java.util.Locale.ROOT, "EV %d %d PLANT leg %d at %s off-target %.2f stretch %s",
                            t, id, i, v(foot), foot.distance(m.target()), f(stretch)));
                else if (state == 3 && was == 2)
                    line(String.format(java.util.Locale.ROOT, "EV %d %d NO_GROUND leg %d at %s (swing ended in the air)",
                            t, id, i, foot == null ? "-" : v(foot)));
                last[2 * i] = state;
            }
            // A leg counts as blocked past 10 ticks. At 11 it logs BLOCKED once, then UNBLOCKED
            // once it falls back to 10 or fewer.
            int blocked = m.blockedTicks > 10 ? 1 : 0;
            if (blocked != last[2 * i + 1]) {
                line(String.format(java.util.Locale.ROOT, "EV %d %d %s leg %d at %s",
                        t, id, blocked == 1 ? "BLOCKED" : "UNBLOCKED", i, foot == null ? "-" : v(foot)));
                last[2 * i + 1] = blocked;
            }
            // Unlike the events above, this repeats on every sampled tick while stretch stays
            // above 1.02. A NaN stretch compares false and never triggers it.
            if (stretch > 1.02 && sample) {
                line(String.format(java.util.Locale.ROOT, "EV %d %d OVERSTRETCH leg %d stretch %.2f",
                        t, id, i, stretch));
            }
        }

        // Each flag logs only on the tick it flips, and the memory is updated so it fires once per
        // flip.
        boolean[] b = BODY_STATE.computeIfAbsent(id, k -> new boolean[]{true, true});
        if (b[0] != comSupported) {
            line(String.format(java.util.Locale.ROOT, "EV %d %d %s (planted %d of %d)",
                    t, id, comSupported ? "BALANCED" : "UNBALANCED: centre of mass outside the feet",
                    planted, legs.size()));
            b[0] = comSupported;
        }
        if (b[1] != footed) {
            line(String.format(java.util.Locale.ROOT, "EV %d %d %s",
                    t, id, footed ? "FOOTED" : "LOST_FOOTING: under half the legs find ground"));
            b[1] = footed;
        }
        // lastFlush is static and shared by all ships, so the file is flushed at most about once
        // per wall-clock second whatever the ship count.
        if (System.currentTimeMillis() - lastFlush > 1000) {
            lastFlush = System.currentTimeMillis();
            flush();
        }
    }
}
