package com.taltanix.striders.client;

import com.taltanix.striders.liw.PhysicalLegs;
import com.taltanix.striders.liw.StridersAccept;
import com.simibubi.create.AllPackets;
import com.simibubi.create.content.schematics.SchematicItem;
import com.simibubi.create.content.schematics.packet.SchematicPlacePacket;

import java.io.File;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_2350;
import net.minecraft.class_2415;
import net.minecraft.class_243;
import net.minecraft.class_2470;
import net.minecraft.class_2487;
import net.minecraft.class_2512;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_318;
import net.minecraft.class_364;
import net.minecraft.class_3675;
import net.minecraft.class_3965;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_525;
import net.minecraft.class_5498;
import net.minecraft.class_746;
import net.minecraft.class_8100;

/**
 * In-game side of the acceptance run: follows the current {@link StridersAccept.Want}
 * each client tick (held keys, camera, recording and one action at a time) and
 * reports the seat and pilot state back through {@link StridersAccept}.
 */
public final class StridersAcceptClient {

    private StridersAcceptClient() {}

    /**
     * Id of the want being worked on. It is -1 before any want, so the first want with an id above
     * ack always differs from it.
     */
    static long doing = -1;
    /**
     * sub counts ticks spent on the current want and restarts at 0 when the want id changes.
     * quitIn is -1 while no quit is pending; otherwise it holds the ticks left.
     */
    static int sub, frame, quitIn = -1, camTicks;
    /**
     * Empty means no clip and no camera mode seen yet. A change in either resets the frame count
     * or the camera tick count.
     */
    static String lastClip = "", lastCam = "";
    static int worldTicks;
    /**
     * Set once a world with a player has been seen. After that, newWorld never acts again, even if
     * the world is left.
     */
    static boolean worldMade;

    public static void init() {
        // Runs at the end of every client tick, including on menus with no world loaded.
        ClientTickEvents.END_CLIENT_TICK.register(StridersAcceptClient::tick);
    }

    /**
     * Only the latest note is kept in StridersAccept, but every note is logged.
     */
    static void note(String s) {
        StridersAccept.clientNote = s;
        PhysicalLegs.LOG.info("[accept-client] {}", s);
    }

    static void tick(class_310 mc) {
        // The quit countdown runs before everything else, so it keeps going with no world loaded.
        // Nothing else happens on the tick it reaches zero.
        if (quitIn > 0 && --quitIn == 0) { mc.method_1592(); return; }

        if (mc.field_1687 == null) {
            newWorld(mc);
            return;
        }
        // Both fields are dereferenced below, so wait until both exist.
        if (mc.field_1724 == null || mc.field_1761 == null) return;
        worldMade = true;

        // Reported every tick before any action, so StridersAccept sees the seat state even while
        // no action is pending.
        StridersAccept.clientSeated = mc.field_1724.method_5765();
        StridersAccept.clientPiloting = PilotInput.isActive();

        var w = StridersAccept.want;
        // Keys, camera and recording follow the want every tick, even after its action has been
        // acknowledged.
        keys(mc, w.keys());
        camera(mc, w.camera());
        record(mc, w.clip());

        // An action runs only while its id is above ack, and setting ack to that id ends it. A
        // want with an older or equal id does nothing here.
        if (w.id() <= StridersAccept.ack) return;
        // A new id restarts the tick count, so every action sees sub 0 on its first tick.
        if (w.id() != doing) {
            doing = w.id();
            sub = 0;
        }
        try {
            switch (w.action()) {
                case "sit" -> clickAt(mc, w, false);
                case "pilot" -> clickAt(mc, w, true);
                case "useCore" -> useCore(mc, w);
                case "print" -> print(mc, w);
                case "quit" -> {
                    // The 60-tick countdown is set only once, so repeating quit does not restart
                    // it.
                    if (quitIn < 0) quitIn = 60;
                    StridersAccept.ack = w.id();
                }
                // Unknown actions are acknowledged at once so the run does not stall on them.
                default -> StridersAccept.ack = w.id();
            }
        } catch (RuntimeException e) {
            // A throwing action is logged and acknowledged, so it is not retried on every tick.
            PhysicalLegs.LOG.error("[accept-client] action failed", e);
            note("action " + w.action() + " failed: " + e);
            StridersAccept.ack = w.id();
        }
        // Counted after the action runs, so an action sees 0, 1, 2 on successive ticks. Ticks that
        // return early at the ack check are not counted.
        sub++;
    }

    /** Disposable-world creation, driven from the create-world screen tree. */
    static void newWorld(class_310 mc) {
        // Acts only before the first world, and only when the system property
        // striders.accept.newworld is true.
        if (worldMade || !Boolean.getBoolean("striders.accept.newworld")) return;
        class_437 sc = mc.field_1755;
        if (sc == null) return;
        // Act only once every 20 ticks.
        if (++worldTicks % 20 != 0) return;
        // An overlay is showing; wait for it and restart the count.
        if (mc.method_18506() != null) { worldTicks = 0; return; }

        // Give the title screen time to settle before leaving it.
        if (sc instanceof class_442 && worldTicks < 600) return;

        // Reached only once worldTicks is at least 600 and a multiple of 20.
        if (sc instanceof class_442) {
            class_525.method_31130(mc, sc);
            note("title screen: opening Create New World");
            return;
        }
        if (sc instanceof class_525 cw) {
            class_8100 ui = cw.method_48657();
            // Epoch seconds keep the names apart between runs started in different seconds.
            String name = "striders-natural-" + (System.currentTimeMillis() / 1000);
            ui.method_48710(name);
            ui.method_48704(class_8100.class_4539.field_20626);
            ui.method_48713(true);
            // One button per step; the next screen is handled on a later 20-tick step.
            if (press(sc, "Create New World")) note("creating disposable world " + name);
            return;
        }
        // Dialog chains: confirm whatever follows.
        for (String t : new String[] {"Proceed", "I know what I'm doing", "Yes", "Continue", "OK", "Done"}) {
            // Labels are tried in this order, and only the first match is pressed.
            if (press(sc, t)) { note("pressed " + t + " on " + sc.getClass().getSimpleName()); return; }
        }
    }

    /**
     * Matches button text ignoring case and skips buttons whose field_22763 is false. Returns
     * whether a button was pressed.
     */
    static boolean press(class_437 sc, String label) {
        for (class_364 child : sc.method_25396()) {
            if (child instanceof class_4185 b
                    && b.field_22763 && b.method_25369().getString().equalsIgnoreCase(label)) {
                b.method_25306();
                return true;
            }
        }
        return false;
    }

    // ── Shared helpers ──────────────────────────────────────────────────

    /** Clear the selected hotbar slot, also on the server, so clicks are made
     * with an empty hand. */
    static void emptyHand(class_310 mc) {
        int slot = mc.field_1724.method_31548().field_7545;
        mc.field_1724.method_31548().field_7547.set(slot, class_1799.field_8037);
        // The server-side index is 36 plus the selected index, so slots 0..8 map to 36..44. print
        // uses the same mapping.
        mc.field_1761.method_2909(class_1799.field_8037, 36 + slot);
    }

    /** Put the flying player at a fixed position and rotation with no momentum. */
    static void pose(class_310 mc, double x, double y, double z, float yaw, float pitch) {
        class_746 p = mc.field_1724;
        p.method_31549().field_7479 = true;
        p.method_18799(class_243.field_1353);
        p.method_5808(x, y, z, yaw, pitch);
        p.method_5847(yaw);
    }

    /** Aim straight at a world point. */
    static void look(class_310 mc, double x, double y, double z) {
        class_746 p = mc.field_1724;
        class_243 eye = p.method_33571();
        double dx = x - eye.field_1352, dy = y - eye.field_1351, dz = z - eye.field_1350;
        // A target along +z gives yaw 0 and one along -x gives 90. Pitch is negative when the
        // target is above the eye.
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) Math.toDegrees(-Math.atan2(dy, Math.hypot(dx, dz)));
        p.method_36456(yaw);
        p.method_36457(pitch);
        p.method_5847(yaw);
        p.field_5982 = yaw;
        p.field_6004 = pitch;
    }

    /**
     * Place the schematic file named by the want at its position with Create's
     * Schematic tool, deployed there with no rotation or mirroring.
     */
    static void print(class_310 mc, StridersAccept.Want w) {
        // The first tick only poses the player. The packet goes out on tick 5 at the earliest, and
        // is acknowledged on that same tick so it is sent once.
        if (sub == 0) {
            pose(mc, w.x(), w.y(), w.z(), w.yaw(), w.pitch());
            return;
        }
        if (sub < 5) return; // let the pose settle before the packet leaves.

        String owner = mc.field_1724.method_7334().getName();
        class_1799 st = SchematicItem.create(mc.field_1687, w.text() /* file name */, owner);
        class_2487 tag = st.method_7948();
        tag.method_10566("Anchor", class_2512.method_10692(w.pos()));
        tag.method_10556("Deployed", true);
        tag.method_10582("Rotation", class_2470.field_11467.name());
        tag.method_10582("Mirror", class_2415.field_11302.name());
        // The configured stack goes into the selected slot on both sides before the place packet
        // is sent.
        int slot = mc.field_1724.method_31548().field_7545;
        mc.field_1724.method_31548().field_7547.set(slot, st);
        mc.field_1761.method_2909(st, 36 + slot);
        AllPackets.getChannel().sendToServer(new SchematicPlacePacket(st));
        note("printed " + w.text() + " at " + w.pos().method_23854()
                + " with the Schematic tool (owner " + owner + ")");
        StridersAccept.ack = w.id();
    }

    /** Right-click the Walker Core in-world with an empty hand. */
    static void useCore(class_310 mc, StridersAccept.Want w) {
        if (sub == 0) {
            emptyHand(mc);
            pose(mc, w.x(), w.y(), w.z(), w.yaw(), w.pitch());
            return;
        }
        if (sub < 4) return; // settled before the click goes out

        // Click the top face of the core block.
        class_243 hit = class_243.method_24953(w.pos()).method_1031(0, 0.5, 0);
        class_1269 r = mc.field_1761.method_2896(mc.field_1724, class_1268.field_5808,
                new class_3965(hit, class_2350.field_11036, w.pos(), false));
        mc.field_1724.method_6104(class_1268.field_5808);
        note("right-clicked the Walker Core with an empty hand: " + r);
        // Acknowledged after one click whatever the result; r is only reported.
        StridersAccept.ack = w.id();
    }

    /** Keep clicking until seated (sit) or piloting (pilot), giving up after
     * 330 ticks; the result is the game's own state. */
    static void clickAt(class_310 mc, StridersAccept.Want w, boolean controls) {
        // Checked first on every tick, so success ends the want on any tick, tick 0 included.
        boolean doneNow = controls ? PilotInput.isActive() : mc.field_1724.method_5765();
        if (doneNow) {
            note((controls ? "piloting from the Pilot Controls" : "sitting in the seat")
                    + " after " + sub + " ticks");
            StridersAccept.ack = w.id();
            return;
        }
        // Gives up once sub passes 330, that is, on the 332nd tick of this want.
        if (sub > 330) {
            note("could not " + (controls ? "take the Pilot Controls" : "sit")
                    + "; hit " + mc.field_1765);
            StridersAccept.ack = w.id();
            return;
        }
        // The hand is emptied only on the first tick.
        if (sub == 0) emptyHand(mc);

        // Stand 1.8 blocks from the seat, starting at the walker's heading and
        // moving a quarter turn every 40 ticks; rise half a block every 80.
        if (!controls && !mc.field_1724.method_5765()) {
            double[] v = StridersAccept.view;
            // v[3] is treated as a heading in degrees, as in camera. With no view the orbit starts
            // at 0.
            double orbit = v == null ? 0 : Math.toRadians(v[3]);
            // Integer division: ticks 0-39 add 0°, 40-79 add 90°, 80-119 add 180°.
            orbit += Math.toRadians(90 * (sub / 40));
            // Ticks 0-79 stand 0.9 above w.y and ticks 80-159 stand 1.4 above it. At heading 0,
            // the player stands 1.8 blocks toward -z.
            pose(mc, w.x() + Math.sin(orbit) * 1.8, w.y() + 0.9 + 0.5 * (sub / 80),
                    w.z() - Math.cos(orbit) * 1.8, 0, 0);
        }
        // Past 40 ticks, click the target block directly every 10 ticks;
        // otherwise press the right mouse button every 5 ticks.
        look(mc, w.x(), w.y(), w.z());
        // Direct clicks fall on ticks 40, 50, 60 and so on. Since sub % 5 == 3 is never a multiple
        // of 10, mouse presses still go on at 43, 48 and so on after tick 40.
        if (sub >= 40 && sub % 10 == 0 && w.pos() != null) {
            var target = new class_3965(class_243.method_24953(w.pos()), class_2350.field_11036, w.pos(), false);
            mc.field_1761.method_2896(mc.field_1724, class_1268.field_5808, target);
        } else if (sub >= 3 && sub % 5 == 3) {
            class_304.method_1420(class_3675.class_307.field_1672.method_1447(1));
        }
    }

    // ── Held keys ───────────────────────────────────────────────────────

    /** Hold the keys named in the want, re-applied every tick: W/A/S/D move,
     * R sprints (a walker gallops), SNEAK sneaks and releases all the others, and G followed by a
     * digit selects a gear. */
    static void keys(class_310 mc, String down) {
        class_315 opts = mc.field_1690;
        // m is blanked when sneaking because "SNEAK" itself contains S and A, which would
        // otherwise also be held.
        boolean sneak = down.contains("SNEAK");
        String m = sneak ? "" : down;
        opts.field_1894.method_23481(m.contains("W"));
        opts.field_1881.method_23481(m.contains("S"));
        opts.field_1913.method_23481(m.contains("A"));
        opts.field_1849.method_23481(m.contains("D"));
        opts.field_1832.method_23481(sneak);
        opts.field_1867.method_23481(m.contains("R"));
        // Only the first G and the single digit after it count, so "WG3" selects gear 3. A
        // trailing G is ignored. The gear is re-sent every tick while it stays in the string.
        int g = m.indexOf('G');
        if (g >= 0 && g + 1 < m.length() && Character.isDigit(m.charAt(g + 1))) {
            PilotInput.devGear(m.charAt(g + 1) - '0');
        }
    }

    // ── Camera reframe ──────────────────────────────────────────────────

    /** Point the camera relative to the walker while seated. Without the
     * walker's view the camera goes back to the third-person back view. */
    static void camera(class_310 mc, String cam) {
        double[] v = StridersAccept.view;
        // Applied on every tick with no view or no seat, so leaving the seat resets the
        // perspective.
        if (v == null || !mc.field_1724.method_5765()) {
            mc.field_1690.method_31043(class_5498.field_26665);
            return;
        }
        // camTicks restarts when the mode changes, so an orbit always begins at the walker's
        // heading.
        if (!cam.equals(lastCam)) {
            lastCam = cam;
            camTicks = 0;
            note("camera " + cam);
        }
        camTicks++;
        float yaw = (float) v[3]; // the walker's heading
        // Unknown modes keep this default: the walker's heading, pitch 20, third-person back view.
        float pitch = 20;
        var type = class_5498.field_26665;
        switch (cam) {
            case "side" -> yaw += -90; // ninety off the flank
            // front changes only the perspective and keeps the heading and pitch.
            case "front" -> type = class_5498.field_26666;
            case "rear" -> pitch = 38;
            case "orbit" -> {
                yaw += camTicks * 4.5f; // one full turn per 80 ticks
                pitch = 25;
            }
            default -> { }
        }
        mc.field_1690.method_31043(type);
        class_746 p = mc.field_1724;
        p.method_36456(yaw);
        p.method_36457(pitch);
        p.method_5847(yaw);
        p.field_5982 = yaw;
        p.field_6004 = pitch;
    }

    // ── Recording ───────────────────────────────────────────────────────

    static void record(class_310 mc, String clip) {
        // Clearing the clip and then reusing the same name starts again at f00000, over the
        // earlier files.
        if (clip.isEmpty()) {
            lastClip = "";
            return;
        }
        if (!clip.equals(lastClip)) {
            lastClip = clip;
            frame = 0;
            // Creates the clip's folder under screenshots; a folder that already exists is fine.
            new File(mc.field_1697, "screenshots/" + clip).mkdirs();
        }
        // One frame every 6 ticks for "course" clips, every 4 for "nat", else every 2.
        long t = mc.field_1687.method_8510();
        // Timing follows the world's tick value, not sub. For example, a course clip captures when
        // that value is 0, 6, 12 and so on.
        int every = clip.startsWith("course") ? 6 : clip.startsWith("nat") ? 4 : 2;
        if (t % every != 0) return;
        try {
            // Files are named clip/f00000.png, f00001.png and so on. frame grows on every attempt,
            // including failed ones.
            class_318.method_22690(mc.field_1697, String.format("%s/f%05d.png", clip, frame++),
                    mc.method_1522(), msg -> {});
        } catch (Throwable e) {
            // A failed frame must not interrupt the run.
            PhysicalLegs.LOG.warn("frame failed", e);
        }
    }
}
