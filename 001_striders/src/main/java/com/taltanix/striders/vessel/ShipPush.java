package com.taltanix.striders.vessel;

import com.taltanix.striders.liw.ShipLinks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.valkyrienskies.core.api.ships.PhysShip;
import org.valkyrienskies.core.api.world.PhysLevel;

/** Physics-tick forces applied to ships: pushes and magnets. */
final class ShipPush {
    /** Gravity constant. */
    static final double G = 10.0;

    /** Number of physics steps in which a push applied force. */
    static final AtomicLong STEPS = new AtomicLong();
    /** Average block mass used to stiffen short-range contact relative to ship weight. */
    static final double PLANK = 500.0;

    /** World-space force (Newtons) at a local point on a ship; expires after {@code until} if set. */
    record Push(Vector3dc local, Vector3dc dirLocal, double newtons, long until) implements ShipLinks.Link {
        /**
         * Nothing is applied to a static ship, at zero force, or after expiry. An until of 0 or
         * less never expires.
         */
        @Override public void physTick(PhysShip self, PhysLevel world) {
            if (self.isStatic() || newtons == 0 || (until > 0 && System.currentTimeMillis() > until)) return;
            ShipPush.wake(self);
            // Counted before the finite check, so a step whose force is dropped still counts.
            ShipPush.STEPS.incrementAndGet();
            Vector3d at = self.getShipToWorld().transformPosition(new Vector3d(local));
            // With no direction the force points straight up in world space. Otherwise the local
            // direction turns with the ship, so the thrust follows its orientation.
            Vector3d force = (dirLocal == null)
                    ? new Vector3d(0, newtons, 0)
                    : self.getTransform().getShipToWorldRotation().transform(new Vector3d(dirLocal)).mul(newtons);
            // NaN or infinite forces are dropped, not handed to the physics engine.
            if (Double.isFinite(force.x + force.y + force.z)) self.applyWorldForce(force, at);
        }
    }

    /**
     * Pull from a ship-local point toward a world point or a point on another ship:
     * inverse-square attraction at range, a damped spring on contact.
     */
    record Magnet(Vector3dc local, Vector3dc targetWorld, long targetShip, Vector3dc targetLocal, double strength) implements ShipLinks.Link {
        /**
         * A negative targetShip pulls toward targetWorld. Otherwise it pulls toward targetLocal on
         * that ship.
         */
        @Override public void physTick(PhysShip self, PhysLevel world) {
            if (self.isStatic()) return;
            ShipPush.wake(self);
            Vector3d pos = self.getShipToWorld().transformPosition(new Vector3d(local));
            Vector3d target = new Vector3d(targetWorld);
            Vector3d targetVel = new Vector3d();
            if (targetShip >= 0) {
                PhysShip other = world.getShipById(targetShip);
                // While the target ship is missing, this step applies no force.
                if (other == null) return;
                target = other.getShipToWorld().transformPosition(new Vector3d(targetLocal));
                targetVel = ShipPush.velocityAt(other, target);
            }
            Vector3d toTarget = new Vector3d(target).sub(pos);
            double dist = toTarget.length();
            // Below 1e-3 blocks the direction is undefined, so no force is applied.
            if (dist < 1e-3) return;
            toTarget.div(dist);
            double mag;
            double mass = self.getMass();
            // Effective block count; force scales with its square root.
            double blocks = Math.max(1.0, mass / PLANK);
            // Example: mass 2000 gives blocks 4, a square root of 2, and stiffness 300000. At dist
            // 1.0 the pull is 300000 × 0.1 = 30000, less damping. Below 0.9 the sign flips and the
            // ships are pushed apart.
            if (dist < 1.2) {
                // Short-range contact: spring toward 0.9 blocks with velocity damping.
                double stiffness = 150000 * Math.sqrt(blocks);
                double vrel = new Vector3d(ShipPush.velocityAt(self, pos)).sub(targetVel).dot(toTarget);
                // 2·sqrt(k·m) is the critical-damping coefficient. Closing speed along toTarget
                // reduces the pull, so contact settles without bouncing.
                mag = stiffness * (dist - 0.9) - 2.0 * vrel * Math.sqrt(stiffness * mass);
            } else {
                // Example: strength 1, dist 2, blocks 4 give 125000 / 4 × 2 = 62500 N.
                mag = 125000 * strength / Math.max(1.0, dist * dist) * Math.sqrt(blocks);
            }
            Vector3d force = toTarget.mul(mag);
            if (Double.isFinite(force.x + force.y + force.z)) self.applyWorldForce(force, pos);
        }
    }

    /** Wakes a sleeping ship, at most once per second per ship. */
    static void wake(PhysShip ship) {
        // Throttled per ship id, so many links on one ship wake it at most once per second.
        if (!ship.isSleeping()) return;
        long now = System.currentTimeMillis();
        Long last = WOKEN.get(ship.getId());
        if (last != null && now - last < 1000) return;
        WOKEN.put(ship.getId(), now);
        WAKES.incrementAndGet();
        // Toggling static re-anchors the ship, which wakes it.
        ship.setStatic(true);
        ship.setStatic(false);
    }

    private static final Map<Long, Long> WOKEN = new ConcurrentHashMap<>();
    static final AtomicLong WAKES = new AtomicLong();

    /**
     * Point velocity: linear velocity plus angular × (point − centre of mass).
     */
    static Vector3d velocityAt(PhysShip ship, Vector3dc at) {
        Vector3dc com = ship.getTransform().getPositionInWorld();
        return new Vector3d(ship.getAngularVelocity()).cross(new Vector3d(at).sub(com))
                .add(ship.getVelocity());
    }

    private ShipPush() {}
}
