package com.taltanix.striders;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2540;
import net.minecraft.class_2960;

import org.joml.Vector3dc;

/**
 * What the pilots are asking for: the latest seat input per player, as received from their
 * packets, and the latest order per ship.
 */
public final class Pilots {

    private Pilots() {}

    /** The channel the client reports seat input on. */
    public static final class_2960 CHANNEL = Striders.id("pilot");

    /**
     * One pilot's input. {@code forward} and {@code left} are -1, 0 or +1; the four flags are sent
     * packed into one byte, and {@code gearPresses} counts the gear steps pressed since the last
     * packet.
     */
    public record Input(int forward, int left, boolean sprint, boolean jump,
                        boolean raise, boolean lower, int gearPresses) {

        /**
         * The fallback input() returns, so a player with no packet yet reads as idle and never as
         * null.
         */
        public static final Input NONE = new Input(0, 0, false, false, false, false, 0);

        /**
         * The byte order must match read(): two axis bytes, the flag byte, then gearPresses.
         */
        public void write(class_2540 buf) {
            buf.writeByte(forward);
            buf.writeByte(left);
            // Flags pack as sprint 1, jump 2, raise 4, lower 8. For example, sprint with raise
            // sends 5.
            buf.writeByte((sprint ? 1 : 0) | (jump ? 2 : 0) | (raise ? 4 : 0) | (lower ? 8 : 0));
            buf.method_10804(gearPresses);
        }

        public static Input read(class_2540 buf) {
            // Out-of-range axis bytes are clamped, so 5 reads as 1 and -7 as -1.
            int forward = Math.max(-1, Math.min(1, buf.readByte()));
            int left = Math.max(-1, Math.min(1, buf.readByte()));
            int flags = buf.readByte();
            return new Input(forward, left,
                (flags & 1) != 0, (flags & 2) != 0, (flags & 4) != 0, (flags & 8) != 0,
                buf.method_10816());
        }
    }

    /**
     * Concurrent maps, so puts and reads may come from different threads without locking.
     */
    private static final Map<UUID, Input> INPUTS = new ConcurrentHashMap<>();

    /**
     * A pilot's order for a ship: the direction to walk, throttle, turn, height and jump, stamped
     * with the game tick it was given on.
     */
    public record Order(Vector3dc ahead, double throttle, double turn, double height, double jump, long tick) {}

    private static final Map<Long, Order> ORDERS = new ConcurrentHashMap<>();

    static void receive(UUID player, Input input) {
        INPUTS.put(player, input);
    }

    static Input input(UUID player) {
        return INPUTS.getOrDefault(player, Input.NONE);
    }

    /**
     * A departed player's last input does not linger as a live request.
     */
    static void leave(UUID player) {
        INPUTS.remove(player);
    }

    static void order(long shipId, Order order) {
        ORDERS.put(shipId, order);
    }

    /** A ship's order, if one was stamped no more than two ticks ago. */
    public static Order order(long shipId, long now) {
        Order order = ORDERS.get(shipId);
        // An order stamped at tick 100 is returned at ticks 100 to 102 and is null from 103. An
        // order stamped after now is also returned.
        return order == null || now - order.tick() > 2 ? null : order;
    }

    static void clear() {
        INPUTS.clear();
        ORDERS.clear();
    }
}
