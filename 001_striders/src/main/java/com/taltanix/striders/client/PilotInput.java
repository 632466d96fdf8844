package com.taltanix.striders.client;

import com.taltanix.striders.liw.PilotControlsBlock;
import com.taltanix.striders.liw.PilotControlsBlockEntity;
import com.taltanix.striders.liw.RemoteControllerItem;
import com.taltanix.striders.liw.WalkerControl;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_3675;
import net.minecraft.class_744;

import org.lwjgl.glfw.GLFW;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/**
 * Client side of walker piloting: while a walker is controlled from a Pilot Controls block or a
 * held remote controller, reads the keys and the mouse and sends them to the server.
 */
public final class PilotInput {

    private static final String CATEGORY = "key.categories.taltanix_striders";

    public static final class_304 RAISE = new class_304("key.taltanix_striders.raise",
            class_3675.class_307.field_1668, GLFW.GLFW_KEY_X, CATEGORY);
    public static final class_304 LOWER = new class_304("key.taltanix_striders.lower",
            class_3675.class_307.field_1668, GLFW.GLFW_KEY_Z, CATEGORY);
    /** Held to lean (or turn) with the mouse. */
    public static final class_304 LEAN = new class_304("key.taltanix_striders.lean",
            class_3675.class_307.field_1668, GLFW.GLFW_KEY_LEFT_ALT, CATEGORY);
    /** Toggles the mouse between leaning and turning. */
    public static final class_304 LEAN_MODE = new class_304("key.taltanix_striders.lean_mode",
            class_3675.class_307.field_1668, GLFW.GLFW_KEY_TAB, CATEGORY);
    /** Toggles crab-walk. */
    public static final class_304 CRAB = new class_304("key.taltanix_striders.crab",
            class_3675.class_307.field_1668, GLFW.GLFW_KEY_V, CATEGORY);
    public static final class_304 FLIGHT = new class_304("key.taltanix_striders.flight",
            class_3675.class_307.field_1668, GLFW.GLFW_KEY_G, CATEGORY);
    public static final class_304 DASH = new class_304("key.taltanix_striders.dash",
            class_3675.class_307.field_1668, GLFW.GLFW_KEY_F, CATEGORY);
    public static final class_304 GRAB = new class_304("key.taltanix_striders.grab",
            class_3675.class_307.field_1668, GLFW.GLFW_KEY_R, CATEGORY);

    /**
     * 100 pixels of motion lean 9 degrees.
     */
    private static final double LEAN_PER_PIXEL = 0.09;   // degrees of lean per pixel of mouse motion
    private static final double TURN_PER_PIXEL = 0.10;

    /** The controls block being piloted (origin for a remote), or null. */
    private static class_2338 active;
    /** 0 = Pilot Controls block, 1 = remote in the main hand, 2 = remote in the off hand. */
    private static byte source;
    /** The walker status the server last reported (used for remote sessions). */
    private static WalkerControl.Status remoteStatus = WalkerControl.Status.NONE;
    /** What the server last heard, to suppress duplicates. */
    private static int lastSent = -1;
    private static int lastRoll = 0, lastPitch = 0;
    /**
     * Ticks since the last send.
     */
    private static int sinceSend = 0;
    /** Ticks until the next status message on the action bar. */
    private static int messageTimer = 0;
    /**
     * Ticks since the session began.
     */
    private static int pilotTicks = 0;
    /** Ticks the jump key has been held. */
    private static int jumpTicks = 0;
    /** The selected gear; sent along with the keys. */
    private static int gear = 1;
    /** The keys held this tick. */
    private static int heldKeys = 0;
    /** Redstone channels armed this session: a bit is set once the key is seen up, and only
     *  then may it power. */
    private static int redstoneArmed = 0;
    /** The keys sent when the last session stopped, still shown on the remote's levers. */
    private static int latchedKeys = 0;
    /**
     * The source when the last session stopped; decides which arm shows latchedKeys.
     */
    private static byte latchedSource;
    /** Accumulated lean, in degrees; decays once the lean key is released. */
    private static double leanRoll = 0.0;
    private static double leanPitch = 0.0;
    /** Mouse turn accumulated since the last send. */
    private static double turnPending = 0.0;
    /** True while the mouse turns instead of leaning. */
    private static boolean turnMode = false;
    /** Whether the toggle key was down last tick (rising edge toggles). */
    private static boolean leanModeHeld = false;
    /**
     * Kept across sessions; begin does not reset it.
     */
    private static boolean crab = false;

    private PilotInput() {}

    static void register() {
        KeyBindingHelper.registerKeyBinding(RAISE);
        KeyBindingHelper.registerKeyBinding(LOWER);
        KeyBindingHelper.registerKeyBinding(LEAN);
        KeyBindingHelper.registerKeyBinding(LEAN_MODE);
        KeyBindingHelper.registerKeyBinding(CRAB);
        KeyBindingHelper.registerKeyBinding(FLIGHT);
        KeyBindingHelper.registerKeyBinding(DASH);
        KeyBindingHelper.registerKeyBinding(GRAB);

        ClientTickEvents.START_CLIENT_TICK.register(mc -> tickPre());
        ClientTickEvents.END_CLIENT_TICK.register(PilotInput::tick);
        ClientPlayNetworking.registerGlobalReceiver(WalkerControl.STATUS, (client, handler, buf, responseSender) -> {
            WalkerControl.Status status = WalkerControl.Status.read(buf);
            // The receiver runs off the client thread; the status is only written on it.
            client.execute(() -> remoteStatus = status);
        });

        PilotControlsBlock.clientStartPiloting = controls -> begin(controls.method_10062(), (byte) 0);
        // A held controller: the hand it is held in decides the source
        RemoteControllerItem.clientStartPiloting = hand -> begin(class_2338.field_10980,
                (byte) (hand == class_1268.field_5808 ? 1 : 2));
    }

    /** The walker status: read from the controls block entity for a block session, otherwise
     *  what the server last reported. */
    private static WalkerControl.Status status() {
        if (source != 0)
            return remoteStatus;
        class_310 mc = class_310.method_1551();
        if (active == null || mc.field_1687 == null
                || !(mc.field_1687.method_8321(active) instanceof PilotControlsBlockEntity controls))
            return WalkerControl.Status.NONE;
        return new WalkerControl.Status(controls.walkerFound, controls.walkerPowered,
                controls.walkerRpm, controls.walkerJetJump);
    }

    private static void begin(class_2338 controls, byte from) {
        // Gear, crab and turnMode are not reset here and carry over between sessions, and so does
        // remoteStatus: the server sends the status only when it differs from the last one it sent.
        latchedKeys = 0;
        active = controls;
        source = from;
        lastSent = -1;
        messageTimer = 0;
        pilotTicks = 0;
        jumpTicks = 0;
        leanRoll = 0;
        leanPitch = 0;
        // A redstone key held at engage stays unpowered until it is seen released.
        redstoneArmed = 0;
        // method_1436 drains one queued press per call; presses from before the session must not
        // toggle crab on its first tick.
        while (CRAB.method_1436()) {}     // drop crab presses queued before engaging
        turnPending = 0.0;
        // A mode key still down from before must not toggle on the first tick
        leanModeHeld = true;
    }

    /**
     * Ends the session and tells the server. If a walk key is still down, the walk keys, gear and
     * crab bits are kept and bit 0x80000 is added; otherwise all keys are released.
     */
    public static void stop() {
        // Only a walk key held at stop latches; then the walk bits (0xf), gear bits (0x700) and
        // crab (0x40000) are kept with 0x80000 added. Forward in gear 2 gives 0x80201.
        if (active != null) {
            int walk = heldKeys & 0xf;
            int keys = walk != 0 ? heldKeys & 0x4070f | 0x80000 : 0;
            latchedKeys = keys;
            latchedSource = source;
            // Roll, pitch and turn are always sent as zero on stop.
            send(new WalkerControl.Message(active, keys, (byte) 0, (byte) 0, (byte) 0, source));
        }
        // Cleared even with no session, so the levers and keysAt never show stale keys.
        active = null;
        heldKeys = 0;
    }

    private static void send(WalkerControl.Message msg) {
        if (class_310.method_1551().method_1562() == null
                || !ClientPlayNetworking.canSend(WalkerControl.CONTROL))
            return;
        ClientPlayNetworking.send(WalkerControl.CONTROL, msg.buf());
    }

    public static boolean isActive() {
        return active != null;
    }

    /** Charge progress of a held jump, 0..1 over 30 ticks, or -1 when not piloting, not
     *  jumping, or the walker is missing or unpowered. */
    public static float jumpCharge(float partialTick) {
        if (active == null || jumpTicks == 0)
            return -1f;
        WalkerControl.Status status = status();
        if (!status.found() || !status.powered())
            return -1f;
        // The -1 makes the first held tick read 0; jumpTicks 16 at partialTick 0 gives 0.5, full
        // at 31.
        return Math.min(1f, (jumpTicks - 1 + partialTick) / 30.0f);
    }

    public static int gear() {
        return gear;
    }

    /**
     * Not clamped here; the next tick limits it to topGear.
     */
    public static void devGear(int newGear) {
        gear = newGear;
    }

    /** The top gear the controlled walker's RPM reaches; every gear when no walker is known. */
    public static int topGear() {
        WalkerControl.Status status = status();
        return active != null && status.found()
                ? WalkerControl.maxGear(status.rpm()) : WalkerControl.GEAR_SPEED.length - 1;
    }

    /** The keys held on the given controls block in this block session, or -1. */
    public static int keysAt(class_2338 controls) {
        return source == 0 && controls.equals(active) ? heldKeys : -1;
    }

    /**
     * The keys to show on a remote held in the given arm: the live keys while piloting with it,
     * the latched keys after stopping, 0 otherwise.
     */
    public static int remoteLevers(class_1306 arm) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null)
            return 0;
        class_1306 main = mc.field_1724.method_6068();
        if (active != null && (source == 1 || source == 2)) {
            // Source 2 is the off hand, the arm opposite the main arm.
            class_1306 mine = source == 1 ? main : main.method_5928();
            return mine == arm ? heldKeys : 0;
        }
        if (active == null && latchedKeys != 0) {
            // latchedSource 0 matches neither case, so block sessions never show on a remote.
            boolean mine = (latchedSource == 1 && main == arm)
                    || (latchedSource == 2 && main != arm);
            return mine ? latchedKeys : 0;
        }
        return 0;
    }

    /** The vanilla binding used for each redstone channel. */
    public static class_304 redstoneKey(int index) {
        class_315 options = class_310.method_1551().field_1690;
        return switch (index) {
            case 0 -> options.field_1904;
            case 1 -> options.field_1886;
            case 2 -> options.field_1869;
            default -> options.field_1822;
        };
    }

    /** Whether the key bound to this binding is physically down right now. */
    private static boolean physicallyDown(class_304 key) {
        // Reads GLFW directly because tickPre forces the redstone bindings unpressed, so their
        // method_1434 state cannot be used.
        class_3675.class_306 bound = KeyBindingHelper.getBoundKeyOf(key);
        long window = class_310.method_1551().method_22683().method_4490();
        // A key equal to field_16237 is never reported down.
        if (bound.equals(class_3675.field_16237))
            return false;
        // Mouse buttons and keyboard keys are polled through different GLFW calls.
        return bound.method_1442() == class_3675.class_307.field_1672
                ? GLFW.glfwGetMouseButton(window, bound.method_1444()) == GLFW.GLFW_PRESS
                : class_3675.method_15987(window, bound.method_1444());
    }

    /** Clears the player's movement input while piloting. */
    public static void freeze(class_744 input) {
        if (active == null)
            return;
        input.field_3905 = 0;
        input.field_3907 = 0;
        input.field_3906 = false;
        input.field_3908 = false;
        input.field_3909 = false;
        input.field_3910 = false;
        input.field_3904 = false;
    }

    /**
     * Start of the tick: swallows vanilla presses of the keys the pilot uses, so they do nothing
     * in the game while piloting.
     */
    private static void tickPre() {
        if (active == null)
            return;
        class_315 options = class_310.method_1551().field_1690;

        // Only when LEAN_MODE shares its key with this binding is that binding released, so
        // Tab-style toggling does not also act in the game.
        if (KeyBindingHelper.getBoundKeyOf(LEAN_MODE).equals(KeyBindingHelper.getBoundKeyOf(options.field_1907))) {
            options.field_1907.method_23481(false);
        }

        while (options.field_1831.method_1436()) {}
        for (int i = 0; i < 4; i++)
            while (options.field_1852[i].method_1436()) {}
        // Redstone keys are both drained and released; tick reads them physically instead.
        for (int i = 0; i < WalkerControl.REDSTONE_KEYS.length; i++) {
            class_304 key = redstoneKey(i);
            while (key.method_1436()) {}
            key.method_23481(false);
        }
    }

    private static void tick(class_310 mc) {
        if (active == null)
            return;

        // World or player gone: the session is dropped without a stop message.
        if (mc.field_1724 == null || mc.field_1687 == null) {
            active = null;
            return;
        }
        // Controls block: more than 10 blocks away. Remote: no longer held in its hand.
        boolean gone = source != 1 && source != 2
                ? VSGameUtilsKt.squaredDistanceBetweenInclShips(mc.field_1687,
                mc.field_1724.method_23317(), mc.field_1724.method_23318(), mc.field_1724.method_23321(),
                active.method_10263() + 0.5, active.method_10264() + 0.5, active.method_10260() + 0.5) > 100.0
                : !(mc.field_1724.method_5998(source == 1 ? class_1268.field_5808 : class_1268.field_5810)
                        .method_7909() instanceof RemoteControllerItem);
        // An open screen also ends the session.
        if (mc.field_1755 != null || mc.field_1690.field_1832.method_1434() || gone) {
            stop();
            return;
        }

        class_315 options = mc.field_1690;
        // Bits: 0x1-0x8 walk, 0x10 raise, 0x20 lower, 0x40 jump, 0x80, gear at 0x700, 0x8000
        // flight, 0x10000 dash, 0x20000 grab, 0x40000 crab; redstone bits come from REDSTONE_KEYS.
        int keys = 0;
        if (options.field_1894.method_1434())
            keys |= 0x1;
        if (options.field_1881.method_1434())
            keys |= 0x2;
        if (options.field_1913.method_1434())
            keys |= 0x4;
        if (options.field_1849.method_1434())
            keys |= 0x8;
        if (RAISE.method_1434())
            keys |= 0x10;
        if (LOWER.method_1434())
            keys |= 0x20;
        boolean jump = options.field_1903.method_1434();
        if (jump)
            keys |= 0x40;
        // Counts from 1 on the first held tick; any release resets it to 0.
        jumpTicks = jump ? jumpTicks + 1 : 0;
        if (options.field_1867.method_1434())
            keys |= 0x80;
        if (FLIGHT.method_1434())
            keys |= 0x8000;
        if (DASH.method_1434())
            keys |= 0x10000;
        if (GRAB.method_1434())
            keys |= 0x20000;
        // Each queued press toggles, so two presses in one tick cancel out.
        while (CRAB.method_1436()) {
            crab = !crab;
            mc.field_1724.method_7353(class_2561.method_43471(crab ? "taltanix_striders.controls.crab_on"
                    : "taltanix_striders.controls.crab_off"), true);
            messageTimer = 60;
        }
        if (crab)
            keys |= 0x40000;

        // The mode toggle reads the physical key state (rising edge)
        boolean modeHeld = physicallyDown(LEAN_MODE);
        // Rising edge only: holding the key toggles once.
        if (modeHeld && !leanModeHeld) {
            turnMode = !turnMode;
            // A turn accumulated in the old mode is not sent.
            turnPending = 0.0;
            mc.field_1724.method_7353(class_2561.method_43471(turnMode
                    ? "taltanix_striders.controls.mouse_turns" : "taltanix_striders.controls.mouse_leans"), true);
            messageTimer = 60;
        }
        leanModeHeld = modeHeld;

        for (int i = 0; i < WalkerControl.REDSTONE_KEYS.length; i++) {
            int bit = WalkerControl.REDSTONE_KEYS[i];
            if (!physicallyDown(redstoneKey(i)))
                redstoneArmed |= bit;      // seen up: armed
            else if ((redstoneArmed & bit) != 0)
                keys |= bit;               // held and armed: powers
        }

        // Clamped every tick, so a walker losing RPM drops the gear, and it does not return on its
        // own.
        gear = Math.min(gear, topGear());
        keys |= (gear << 8);
        heldKeys = keys;

        // Without the lean key the lean decays back to level; turn mode also lets roll decay
        if (!LEAN.method_1434() || turnMode) {
            // Decays by 20% per tick and snaps to 0 below 0.5 degrees: 10 degrees reaches 0 after
            // 14 ticks.
            leanRoll *= 0.8;
            if (Math.abs(leanRoll) < 0.5)
                leanRoll = 0.0;
        }
        if (!LEAN.method_1434()) {
            leanPitch *= 0.8;
            if (Math.abs(leanPitch) < 0.5)
                leanPitch = 0.0;
        }

        // Send when something changed, while turning, and at least every 5 ticks
        int roll = (int) Math.round(leanRoll);
        int pitch = (int) Math.round(leanPitch);
        // Turn is sent in tenths and clamped to fit a byte: turnPending 3.4 sends 34.
        int turn = (int) Math.max(-127.0, Math.min(127.0, turnPending * 10.0));
        // Any nonzero turn always sends; ++sinceSend only runs when nothing else changed, forcing
        // a resend every 5 quiet ticks.
        if (keys != lastSent || roll != lastRoll || pitch != lastPitch || turn != 0
                || ++sinceSend >= 5) {
            send(new WalkerControl.Message(active, keys, (byte) roll, (byte) pitch,
                    (byte) turn, source));
            // Only cleared once sent; a turn below 0.1 keeps accumulating.
            if (turn != 0)
                turnPending = 0.0;
            lastSent = keys;
            lastRoll = roll;
            lastPitch = pitch;
            sinceSend = 0;
        }

        pilotTicks++;
        // Runs when the timer was already 0 or less before the decrement; toggle messages set it
        // to 60 so they stay visible.
        if (messageTimer-- <= 0) {
            WalkerControl.Status status = status();
            if (status.found() && !status.powered())
                mc.field_1724.method_7353(class_2561.method_43471("taltanix_striders.controls.no_rotation"), true);
            else if (pilotTicks + 60 <= 101)
                mc.field_1724.method_7353(class_2561.method_43471("taltanix_striders.controls.active"), true);
            messageTimer = 40;
        }
    }

    /**
     * Mouse movement while piloting with the lean key held: leans the walker, or in turn mode
     * turns it horizontally and pitches it vertically. Returns whether the movement was consumed.
     */
    public static boolean onMouseMove(double mouseX, double mouseY) {
        class_310 mc = class_310.method_1551();
        if (active == null || mc.field_1755 != null || !LEAN.method_1434())
            return false;

        // MAX_LEAN goes through toDegrees; the lean values are in degrees.
        double max = Math.toDegrees(WalkerControl.MAX_LEAN);
        if (turnMode) {
            // Scaled like the vanilla mouse sensitivity curve
            double s = 0.6 * mc.field_1690.method_42495().method_41753() + 0.2;
            turnPending -= mouseX * TURN_PER_PIXEL * s * s * s * 8.0;
            // Turn mode clamps pitch on its own axis; lean mode below clamps the combined
            // magnitude.
            leanPitch = Math.max(-max, Math.min(max, leanPitch - mouseY * LEAN_PER_PIXEL));
        } else {
            leanRoll += mouseX * LEAN_PER_PIXEL;
            leanPitch -= mouseY * LEAN_PER_PIXEL;
            // With a 10 degree limit, roll 8 and pitch 8 (magnitude 11.3) scale to about 7.07
            // each.
            double mag = Math.hypot(leanRoll, leanPitch);
            if (mag > max) {
                leanRoll *= max / mag;
                leanPitch *= max / mag;
            }
        }
        return true;
    }

    /**
     * Scrolling while piloting shifts the gear by one; a gear above what the walker's RPM reaches
     * is refused with a message. Returns whether the scroll was consumed.
     */
    public static boolean onScroll(double vertical) {
        if (active == null || vertical == 0)
            return false;
        // One step per scroll event whatever its size, kept within the GEAR_SPEED indices.
        int next = Math.max(0, Math.min(WalkerControl.GEAR_SPEED.length - 1, gear + (vertical > 0 ? 1 : -1)));
        if (next > topGear()) {
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 != null) {
                mc.field_1724.method_7353(class_2561.method_43469("taltanix_striders.gear.needs_rpm",
                        next + 1, WalkerControl.GEAR_RPM[next]), true);
                messageTimer = 60;
            }
        } else {
            gear = next;
        }
        return true;
    }
}
