package com.taltanix.striders.vessel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manual ship control. The throttle lever and steering wheel latch their intent per ship;
 * {@link #keys} turns fresh intents into control bits.
 */
public final class VesselHelm {
    /** Latched intent: what the helm is doing and how fresh (server ticks). */
    private record Helm(int throttle, int steer, long tick) {}

    /**
     * Keyed by ship id and shared across all worlds. clearAll() empties both maps.
     */
    private static final Map<Long, Helm> LEVER = new ConcurrentHashMap<>();
    private static final Map<Long, Helm> WHEEL = new ConcurrentHashMap<>();

    // Same-tick updates combine: levers keep the highest level; otherwise the newest wins.
    static void lever(long ship, int level, long tick) {
        // Several levers on one ship in the same tick: the highest level wins. On a later tick,
        // the new entry replaces the old.
        LEVER.merge(ship, new Helm(level, 0, tick),
                (a, b) -> a.tick() == b.tick()
                        ? new Helm(Math.max(a.throttle(), b.throttle()), 0, b.tick()) : b);
    }

    static void wheel(long ship, int setting, long tick) {
        // Same-tick wheel settings add up; otherwise the newest wins.
        WHEEL.merge(ship, new Helm(0, setting, tick),
                (a, b) -> a.tick() == b.tick()
                        ? new Helm(0, a.steer() + b.steer(), b.tick()) : b);
    }

    /** Control bits for this ship this tick (bit2 negative steer, bit3 positive steer, bit0|bits8-10 forward gear). */
    public static int keys(long ship, long tick) {
        // A negative id means no ship, which gives no control bits.
        if (ship < 0) return 0;
        int keys = 0;
        Helm lever = LEVER.get(ship);
        Helm wheel = WHEEL.get(ship);
        // An intent counts for 3 ticks after its latch. Example: latched at tick 100, it is still
        // active at tick 103 but not at 104.
        if (lever != null && tick - lever.tick() <= 3 && lever.throttle() > 0) {
            // LEVEL → GEAR: 1-3→1, 4-6→2, 7-9→3, 10 and up→4.
            int gear = Math.min(4, (lever.throttle() + 2) / 3);
            keys |= 1 | (gear << 8);
        }
        if (wheel != null && tick - wheel.tick() <= 3 && wheel.steer() != 0) {
            keys |= wheel.steer() < 0 ? 1 << 2 : 1 << 3;
        }
        return keys;
    }

    public static void clearAll() {
        LEVER.clear();
        WHEEL.clear();
    }

    private VesselHelm() {}
}
