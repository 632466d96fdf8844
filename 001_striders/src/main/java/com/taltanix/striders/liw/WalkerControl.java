package com.taltanix.striders.liw;

import com.taltanix.striders.Striders;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;
import com.simibubi.create.content.redstone.link.controller.LinkedControllerServerHandler;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntFunction;

import net.createmod.catnip.data.Couple;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/**
 * Server side of walker steering: reads the control packet from a control block or a held remote, forwards it to the
 * walker core and drives the remote's redstone links.
 */
public final class WalkerControl {
    private WalkerControl() {}

    /** the driver's steering. {@code roll}/{@code pitch} are in degrees, {@code turn} in tenths of a degree. */
    public record Message(class_2338 controls, int keys, byte roll, byte pitch, byte turn, byte source) {
        /**
         * The field order here must match read(): block position, keys as a var-int, then roll,
         * pitch, turn and source as single bytes.
         */
        public void write(class_2540 buf) {
            buf.method_10807(controls);
            buf.method_10804(keys);
            buf.writeByte(roll);
            buf.writeByte(pitch);
            buf.writeByte(turn);
            buf.writeByte(source);
        }

        /**
         * Reads in exactly the order write() puts the fields, so a change to one needs the same
         * change to the other.
         */
        public static Message read(class_2540 buf) {
            return new Message(buf.method_10811(), buf.method_10816(), buf.readByte(), buf.readByte(), buf.readByte(),
                buf.readByte());
        }

        /** this message written into a fresh buffer */
        public class_2540 buf() {
            class_2540 buf = new class_2540(Unpooled.buffer());
            write(buf);
            return buf;
        }
    }

    /** what is reported back to a remote's user: whether a walker was found, whether it turns, and its speed */
    public record Status(boolean found, boolean powered, int rpm, boolean jetJump) {
        /** no walker found */
        public static final Status NONE = new Status(false, false, 0, false);

        /**
         * Must stay in step with read(): three booleans around a var-int rpm.
         */
        public void write(class_2540 buf) {
            buf.writeBoolean(found);
            buf.writeBoolean(powered);
            buf.method_10804(rpm);
            buf.writeBoolean(jetJump);
        }

        public static Status read(class_2540 buf) {
            return new Status(buf.readBoolean(), buf.readBoolean(), buf.method_10816(), buf.readBoolean());
        }
    }

    public static final class_2960 CONTROL = Striders.id("walker_control");
    public static final class_2960 STATUS = Striders.id("pilot_status");

    /** the largest lean a driver may command, in radians */
    public static final double MAX_LEAN = Math.toRadians(25.0);

    /** the key bits that drive redstone links, one per pair of frequency slots */
    public static final int[] REDSTONE_KEYS = {2048, 4096, 8192, 16384};

    /** two frequency slots per redstone key */
    public static final int SLOTS = REDSTONE_KEYS.length * 2;

    /** the latch key bit */
    public static final int LATCH = 524288;

    /** speed multiplier of each gear */
    public static final double[] GEAR_SPEED = {0.5, 1.0, 2.2, 4.0, 5.5};

    /** the shaft speed, in RPM, each gear needs */
    public static final int[] GEAR_RPM = {0, 16, 32, 64, 128};

    /** the gear held in bits 8 to 10 of the keys, capped at the top gear */
    public static int gearOf(int keys) {
        // Bits 8 to 10 give 0 to 7, and anything above the top gear becomes 4. For example keys
        // 0x500 gives 5, capped to 4; keys 0x300 gives 3.
        return Math.min(GEAR_SPEED.length - 1, (keys >> 8) & 7);
    }

    /** the highest gear the walker's shaft speed allows */
    public static int maxGear(float rpm) {
        // The sign is dropped, so a shaft turning backwards allows the same gears. For example -40
        // RPM passes 16 and 32 but not 64, giving gear 2.
        float speed = Math.abs(rpm);
        int gear = 0;
        while (gear + 1 < GEAR_RPM.length && speed >= GEAR_RPM[gear + 1]) gear++;
        return gear;
    }

    /** the last status sent to each remote user, so it is only sent again when it changes */
    private static final Map<UUID, Status> TOLD = new ConcurrentHashMap<>();

    /** the redstone keys each player's remote last powered; dropped when the player leaves, like {@link #TOLD} */
    private static final Map<UUID, int[]> REMOTE_POWERED = new ConcurrentHashMap<>();

    public static void register() {
        JointPose.register();
        HandleServer.register();
        PhysicsAssembly.register();
        NameplateBlockEntity.register();
        LinkedTypewriterBlockEntity.register();
        // The message is read from the buffer here, and it is applied later on the server thread,
        // where world access happens.
        ServerPlayNetworking.registerGlobalReceiver(CONTROL, (server, player, handler, buf, sender) -> {
            Message msg = Message.read(buf);
            server.execute(() -> apply(msg, player));
        });
    }

    /** drop a player's remote state and last status when they leave */
    public static void forget(UUID player) {
        REMOTE_POWERED.remove(player);
        TOLD.remove(player);
    }

    /** source 0 is a control block; otherwise a remote held in the off hand (2) or the main hand */
    public static void apply(Message msg, class_3222 player) {
        // Any source other than 0 goes to remote(), which treats every value but 2 as the main
        // hand.
        if (msg.source() == 0) block(msg, player);
        else remote(msg, player);
    }

    /** squared distance from the player to the block's centre, ships included */
    private static double distanceSq(class_1937 level, class_3222 player, class_2338 at) {
        return VSGameUtilsKt.squaredDistanceBetweenInclShips(level, player.method_23317(), player.method_23318(),
            player.method_23321(), at.method_10263() + 0.5, at.method_10264() + 0.5, at.method_10260() + 0.5);
    }

    /** steering from a control block: a linked walker, or else the walker on the block's own ship */
    private static void block(Message msg, class_3222 player) {
        class_1937 level = player.method_37908();
        // Packets from more than 12 blocks away, compared squared against 144, are ignored.
        if (distanceSq(level, player, msg.controls()) > 12 * 12.0) return;

        PilotControlsBlockEntity station = level.method_8321(msg.controls()) instanceof PilotControlsBlockEntity c ? c : null;
        WalkerCoreBlockEntity core;
        // A linked walker wins; if the link is set but its core is missing, the block's own ship
        // is not tried.
        if (station != null && station.linkedWalker != null) {
            core = linkedCore(player, station.linkedWalker, msg.keys());
        } else {
            Ship ship = VSGameUtilsKt.getShipManagingPos(level, msg.controls());
            core = ship == null ? null : WalkerCoreBlockEntity.onShip(ship.getId());
        }
        // The station hears about found, turning and rounded absolute RPM even when no walker is
        // found; jetJump is always false here.
        if (station != null) station.receive(player, msg.keys(), core != null,
            core != null && core.getSpeed() != 0, core == null ? 0 : Math.round(Math.abs(core.getTheoreticalSpeed())), false);
        if (core != null) drive(msg, player, core);
        else if ((msg.keys() & 0xff) != 0
            && (station == null || station.linkedWalker == null))
            player.method_7353(class_2561.method_43471("taltanix_striders.controls.no_walker"), true);
    }

    /** steering from a held remote: drives its redstone links, reports the status and drives the linked walker */
    private static void remote(Message msg, class_3222 player) {
        class_1799 stack = player.method_5998(msg.source() == 2
            ? class_1268.field_5810 : class_1268.field_5808);
        if (!(stack.method_7909() instanceof RemoteControllerItem)) return; // a remote packet from a hand not holding one

        // One powered-keys array per player, created on first use and shared by both hands.
        Station station = RemoteControllerItem.station(stack,
            REMOTE_POWERED.computeIfAbsent(player.method_5667(), id -> new int[1]));
        WalkerCoreBlockEntity core = station.linkedWalker() == null ? null
            : linkedCore(player, station.linkedWalker(), msg.keys());

        // Redstone links are driven whether or not a walker was found.
        station.setPoweredKeys(redstone(player.method_37908(), player.method_24515(), player.method_5667(),
            station::frequency, msg.keys(), station.poweredKeys()));

        Status status = new Status(core != null, core != null && core.getSpeed() != 0,
            core == null ? 0 : Math.round(Math.abs(core.getTheoreticalSpeed())), false);
        // send the status only when it changed
        if (!status.equals(TOLD.put(player.method_5667(), status))) {
            class_2540 out = new class_2540(Unpooled.buffer());
            status.write(out);
            ServerPlayNetworking.send(player, STATUS, out);
        }
        if (core != null) drive(msg, player, core);
    }

    /** the linked walker's core; a missing one is only reported when keys were pressed */
    private static @Nullable WalkerCoreBlockEntity linkedCore(class_3222 player, UUID walker, int keys) {
        // Only the low eight key bits count as pressed, so packets that only carry gear, redstone
        // or latch bits raise no message.
        WalkerCoreBlockEntity core = WalkerCoreBlockEntity.linked(walker);
        if (core == null && (keys & 0xff) != 0)
            player.method_7353(class_2561.method_43471("taltanix_striders.link.not_found"), true);
        return core;
    }

    /** hands the keys, the clamped lean and the turn to the core */
    private static void drive(Message msg, class_3222 player, WalkerCoreBlockEntity core) {
        core.receiveInput(msg.keys(), player.method_37908().method_8510());
        // Degrees become radians and are clamped to ±25°. For example roll 40 gives 0.698 rad,
        // which is clamped to 0.436.
        core.receiveLean(Math.max(-MAX_LEAN, Math.min(MAX_LEAN, Math.toRadians(msg.roll()))),
            Math.max(-MAX_LEAN, Math.min(MAX_LEAN, Math.toRadians(msg.pitch()))));
        // Turn is in tenths of a degree: 15 gives 1.5°, about 0.0262 rad. A zero turn calls
        // nothing on the core.
        if (msg.turn() != 0) core.receiveTurn(Math.toRadians(msg.turn() / 10.0));
    }

    /**
     * Presses the redstone links of held keys and releases those of keys powered before but no longer held. Keys with
     * no frequency set are skipped. Returns the keys now powered.
     */
    public static int redstone(class_1937 level, class_2338 at, UUID player,
            IntFunction<class_1799> frequency, int keys, int pressed) {
        List<Couple<RedstoneLinkNetworkHandler.Frequency>> held = new ArrayList<>();
        List<Couple<RedstoneLinkNetworkHandler.Frequency>> released = new ArrayList<>();
        int nowPressed = 0;
        for (int i = 0; i < REDSTONE_KEYS.length; i++) {
            Couple<RedstoneLinkNetworkHandler.Frequency> freq = Couple.create(
                RedstoneLinkNetworkHandler.Frequency.of(frequency.apply(2 * i)),
                RedstoneLinkNetworkHandler.Frequency.of(frequency.apply(2 * i + 1)));
            // A key with both slots empty is neither pressed nor released, and its bit never
            // enters the returned value.
            if (freq.getFirst() == RedstoneLinkNetworkHandler.Frequency.EMPTY
                && freq.getSecond() == RedstoneLinkNetworkHandler.Frequency.EMPTY) continue;
            int bit = REDSTONE_KEYS[i];
            if ((keys & bit) != 0) {
                held.add(freq);
                nowPressed |= bit;
            } else if ((pressed & bit) != 0) released.add(freq);
        }
        // Presses and releases go out as two batches. For example, with pressed 2048, keys 4096
        // and both keys set, key 1 is pressed, key 0 is released, and 4096 is returned.
        if (!held.isEmpty()) LinkedControllerServerHandler.receivePressed(level, at, player, held, true);
        if (!released.isEmpty()) LinkedControllerServerHandler.receivePressed(level, at, player, released, false);
        return nowPressed;
    }

    /** a control source with an optional linked walker and redstone frequency slots */
    public interface Station {
        /** the linked walker, if any */
        @Nullable
        UUID linkedWalker();

        /** the frequency item in the given slot */
        class_1799 frequency(int slot);

        /** the redstone keys last powered, so releases are only sent on a change */
        int poweredKeys();

        void setPoweredKeys(int keys);
    }
}
