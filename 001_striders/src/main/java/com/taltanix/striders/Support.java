package com.taltanix.striders;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * What a walker needs from a leg mount: its latest {@link Reading}.
 */
public interface Support {

    /** The mount's current reading, or null when it has nothing to report. */
    Reading reading();

    /**
     * What the system knows about one mount at one tick:
     * <ul>
     *   <li>{@code shipId} — the ship the mount is on;</li>
     *   <li>{@code centre} — the mount's pivot in the ship's frame;</li>
     *   <li>{@code axle} — the mount's rotation axis; {@code drive} — the requested drive, in the
     *       ship's frame;</li>
     *   <li>{@code groundY} — the ground height under the foot, or NaN when none was found;</li>
     *   <li>{@code yaw} — the requested turn; {@code height} and {@code jump} — the pilot's height
     *       and jump orders;</li>
     *   <li>{@code stand} — the neutral stance height;</li>
     *   <li>{@code up} and {@code toSurface} — the mount's up and its rotation to the surface,
     *       upright and identity unless given.</li>
     * </ul>
     */
    record Reading(long shipId, Vector3dc centre, Vector3dc axle, Vector3dc drive,
                   double groundY, double yaw, double height, double jump, double stand,
                   Vector3dc up, Quaterniondc toSurface) {

        /** The default up: world up. */
        public static final Vector3dc UPRIGHT = new Vector3d(0, 1, 0);

        /** The default surface rotation: none. */
        public static final Quaterniondc WORLD = new Quaterniond();

        /**
         * This is the short form for an upright mount: up is UPRIGHT and toSurface is WORLD. Both
         * constants are shared by every reading built this way.
         */
        public Reading(long shipId, Vector3dc centre, Vector3dc axle, Vector3dc drive,
                       double groundY, double yaw, double height, double jump, double stand) {
            this(shipId, centre, axle, drive, groundY, yaw, height, jump, stand, UPRIGHT, WORLD);
        }

        public boolean grounded() {
            // NaN never equals itself, so isNaN is the test. A groundY of 0 still counts as
            // grounded.
            return !Double.isNaN(groundY);
        }
    }
}
