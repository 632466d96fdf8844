package com.taltanix.striders;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.joml.Matrix4dc;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.valkyrienskies.core.api.ships.PhysShip;

/**
 * Holds a walker ship up on its grounded hips, pushes it the way its legs are driving, turns it when the
 * legs drive against each other, and keeps the hull upright.
 */
public final class WalkerPhysics {

    private WalkerPhysics() {}

    /** How hard the hull is pulled back toward standing. */
    private static final double STAND_GAIN = 12.0;
    /** Upper bound on the standing lift per unit of mass. */
    private static final double MAX_LIFT = 20.0;
    /** Extra lift per unit of jump. */
    private static final double JUMP_IMPULSE = 45.0;

    /** The hips registered against each ship, keyed by ship id. */
    private static final Map<Long, Set<Support>> HIPS = new ConcurrentHashMap<>();

    static void clear() {
        HIPS.clear();
    }

    /** Drops a hip that has gone away, and any ship left without hips. */
    public static void forget(Support hip) {
        HIPS.values().forEach(set -> set.remove(hip));
        HIPS.values().removeIf(Set::isEmpty);
    }

    /** One leg, in the surface frame, where it stands and which way it is trying to go. */
    private record Leg(Vector3dc position, Vector3dc drive, Vector3dc side) {}

    /**
     * Applies this hip's share of the lift, drive and righting torque to the ship. Every grounded hip on
     * the ship does the same, each carrying an equal share of the mass.
     */
    public static void tick(Support hip, PhysShip ship) {
        Support.Reading own = hip.reading();
        if (own == null) return;

        Set<Support> hips = HIPS.computeIfAbsent(ship.getId(), k -> ConcurrentHashMap.newKeySet());
        hips.add(hip);

        // A hip whose foot is off the ground pushes nothing.
        if (!own.grounded()) return;

        Matrix4dc toWorld = ship.getShipToWorld();
        Quaterniondc frame = own.toSurface();

        // Every grounded leg of this ship, in the frame of the surface this hip stands on.
        List<Leg> legs = new ArrayList<>(hips.size());
        Vector3d middle = new Vector3d();
        Vector3d travel = new Vector3d();
        double commanded = 0;
        for (Support other : hips) {
            Support.Reading r = other.reading();
            if (r == null || !r.grounded()) continue;

            Vector3d position = frame.transform(toWorld.transformPosition(r.centre(), new Vector3d()));
            // Drive and axle only count along the surface.
            Vector3d drive = flat(frame.transform(toWorld.transformDirection(r.drive(), new Vector3d())));
            Vector3d side = flat(frame.transform(toWorld.transformDirection(r.axle(), new Vector3d())));
            if (side.lengthSquared() < 1.0e-6) continue; // axle stands straight out of the surface
            side.normalize();

            legs.add(new Leg(position, drive, side));
            middle.add(position);
            travel.add(drive);
            commanded += r.yaw();
        }
        if (legs.isEmpty()) return;

        middle.div(legs.size());
        travel.div(legs.size());

        // Turning implied by how each leg's drive differs from the average, about the middle of the stance.
        double turn = 0;
        double spread = 0;
        for (Leg leg : legs) {
            double rx = leg.position().x() - middle.x;
            double rz = leg.position().z() - middle.z;
            turn += rz * (leg.drive().x() - travel.x) - rx * (leg.drive().z() - travel.z);
            double across = rx * leg.side().x() + rz * leg.side().z();
            spread += across * across;
        }
        // Too narrow a stance gives no usable turn; otherwise the turn rate is clamped.
        double yaw = spread < 0.25 ? 0 : Math.max(-Gait.MAX_YAW_RATE, Math.min(Gait.MAX_YAW_RATE, turn / spread));

        // Plus the average yaw the legs were commanded.
        yaw += commanded / legs.size();

        Vector3dc comWorld = ship.getTransform().getPositionInWorld();
        Vector3dc spin = ship.getAngularVelocity();

        // Each grounded leg carries an equal share of the mass.
        double support = ship.getMass() / legs.size();
        double stand = own.groundY() + own.stand() + own.height();

        // Velocity at this hip: the linear velocity plus the spin across the lever arm from the centre of mass.
        Vector3d atWorld = toWorld.transformPosition(own.centre(), new Vector3d());
        Vector3d velocity = frame.transform(new Vector3d(spin)
                .cross(new Vector3d(atWorld).sub(comWorld))
                .add(ship.getVelocity()));
        Vector3d at = frame.transform(new Vector3d(atWorld));
        Vector3d com = frame.transform(new Vector3d(comWorld));

        // Spring and damper toward standing height, clamped, plus any jump.
        double error = stand - at.y;
        double lift = 49.0 * error - 12.6 * velocity.y;
        lift = Math.max(-MAX_LIFT * 0.5, Math.min(MAX_LIFT, lift))
                + own.jump() * JUMP_IMPULSE;
        Vector3d force = frame.transformInverse(new Vector3d(0, support * lift, 0))
                .add(0, support * Gait.GRAVITY, 0); // offsets this leg's share of gravity
        ship.applyWorldForce(force, atWorld);

        // Push along the surface toward the averaged drive plus the turn, less the current velocity, capped.
        Vector3d push = new Vector3d(travel.x + yaw * (at.z - middle.z) - velocity.x, 0,
                        travel.z - yaw * (at.x - middle.x) - velocity.z)
                .mul(Gait.TRACTION);
        if (push.length() > Gait.MAX_TRACTION) push.normalize(Gait.MAX_TRACTION);
        // Applied under the hip at the height of the centre of mass, so the push does not tip the hull.
        ship.applyWorldForce(frame.transformInverse(push.mul(support)), frame.transformInverse(
                new Vector3d(at.x, com.y, at.z)));

        // Right the hull toward the hip's up and damp its spin about the other axes, scaled by the
        // moment of inertia in the ship's own frame.
        Quaterniondc rotation = ship.getTransform().getShipToWorldRotation();
        Vector3d normal = frame.transformInverse(new Vector3d(0, 1, 0));
        Vector3d wobble = new Vector3d(spin).sub(new Vector3d(normal).mul(normal.dot(spin)));
        Vector3d torque = rotation.transform(new Vector3d(0, 1, 0)).cross(own.up())
                .mul(STAND_GAIN)
                .sub(wobble.mul(Gait.UPRIGHT_DAMPING));
        rotation.transformInverse(torque);
        ship.getMomentOfInertia().transform(torque);
        rotation.transform(torque);
        ship.applyWorldTorque(torque.div(legs.size()));
    }

    /** Drops the vertical component. */
    private static Vector3d flat(Vector3d v) {
        v.y = 0;
        return v;
    }
}
