/*
 * A Valkyrien Skies physics listener, attached to a ship, that pulls one point of the ship toward
 * a world target. Server code calls on(ship) to get or create the shared attachment, then calls
 * hold with a ship-local grab point and a target, which publishes them through volatile fields. On
 * the physics thread, physTick reads them and applies a capped spring-damper force, with spin
 * damping for light builds. A hold lapses 250 ms after the last renewal, or at once after release.
 * Registration is tried through reflection, and after one failure it is never retried.
 */
package com.taltanix.striders.liw;

import org.joml.Matrix3d;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.valkyrienskies.core.api.VsCoreApi;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.core.api.ships.PhysShip;
import org.valkyrienskies.core.api.ships.ShipPhysicsListener;
import org.valkyrienskies.core.api.world.PhysLevel;
import org.valkyrienskies.mod.common.ValkyrienSkiesMod;

public final class HandlePull implements ShipPhysicsListener {
    // The server thread writes the target; the physics thread reads it.
    private transient volatile Vector3dc local;
    private transient volatile Vector3dc target;
    /**
     * Wall-clock deadline in milliseconds; physTick does nothing once the current time is past it.
     */
    private transient volatile long until;
    /**
     * Set by the caller, but it only counts as carrying when the ship's mass is also at most
     * LIGHT_MASS.
     */
    private transient volatile boolean light;

    /**
     * Once either flag is set, register returns at once, so the reflective lookup runs at most
     * until its first success or failure.
     */
    private static volatile boolean registered;
    private static volatile boolean failed;

    // Light builds are pulled with a cap that climbs with mass; heavier ones only get a player's pull
    // and are never carried.
    private static final double MAX_FORCE = 1_200_000.0;
    private static final double LIGHT_MASS = 4_000.0;
    private static final double PLAYER_PULL = 2_500.0;

    // Looked up reflectively; any failure just turns dragging off.
    public static synchronized void register() {
        if (registered || failed) return;
        try {
            var api = ValkyrienSkiesMod.class.getMethod("getApi").invoke(null);
            VsCoreApi.class.getMethod("registerAttachment", Class.class).invoke(api, HandlePull.class);
            registered = true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            failed = true;
            PhysicalLegs.LOG.warn("Couldn't register the Handle with Valkyrien Skies; dragging is off", e);
        }
    }

    /**
     * Returns null when registration failed or the ship rejects the attachment. Otherwise it
     * returns the ship's existing instance or a new one, so repeated calls reuse the same object.
     */
    static HandlePull on(LoadedServerShip ship) {
        register();
        if (!registered) return null;
        HandlePull pull = ship.getAttachment(HandlePull.class);
        if (pull == null) {
            pull = new HandlePull();
            try {
                ship.setAttachment(HandlePull.class, pull);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return pull;
    }

    void hold(Vector3dc local, Vector3dc target, boolean light) {
        this.light = light;
        // Copies are stored, so later changes to the caller's vectors can't reach what the physics
        // thread reads.
        this.local = new Vector3d(local);
        this.target = new Vector3d(target);
        this.until = System.currentTimeMillis() + 250; // renewed by the server while the hold lasts
    }

    void release() {
        // A zero deadline makes the time check in physTick fail on the next tick, even if local
        // and target are still set.
        until = 0;
    }

    @Override
    public void physTick(PhysShip physShip, PhysLevel physLevel) {
        Vector3dc local = this.local;
        Vector3dc target = this.target;
        // Each volatile field is read once into a local, so the rest of the tick works on one
        // snapshot.
        if (local == null || target == null || System.currentTimeMillis() > until) return;
        double mass = physShip.getMass();
        Vector3dc com = physShip.getTransform().getPositionInWorld();
        Vector3d point = physShip.getShipToWorld().transformPosition(new Vector3d(local));
        // Velocity of the grab point: angular velocity crossed with its offset from the centre of
        // mass, plus linear velocity.
        Vector3d pointVel = new Vector3d(physShip.getAngularVelocity()).cross(new Vector3d(point).sub(com)).add(physShip.getVelocity());
        // Spring-damper toward the target, plus lift against gravity.
        Vector3d force = new Vector3d(target).sub(point).mul(64.0)
                .sub(pointVel.mul(16.0))
                .mul(mass)
                .add(0.0, mass * 10.0, 0.0);
        boolean carrying = light && mass <= LIGHT_MASS;
        // Example: a 1000-mass light build at rest, one unit below its target, gives 64·1000 +
        // 10·1000 = 74000 upward. The cap is min(60000, 1.2M) = 60000, so the force is cut to
        // 60000.
        double cap = carrying ? Math.min(mass * 60.0, MAX_FORCE) : PLAYER_PULL;
        // normalize(cap) keeps the direction and sets the length to cap.
        if (force.length() > cap) force.normalize(cap);
        // A NaN or infinite component makes the sum non-finite, so that tick's force is skipped.
        if (Double.isFinite(force.x + force.y + force.z)) physShip.applyWorldForce(force, point);
        if (!carrying) return;
        // Damp the spin of a carried build so it doesn't tumble.
        Matrix3d rot = new Matrix3d().set(physShip.getTransform().getShipToWorldRotation());
        // Rotates the ship-space inertia tensor into world space as R·I·Rᵀ.
        Matrix3d inertia = new Matrix3d(rot).mul(new Matrix3d(physShip.getMomentOfInertia())).mul(new Matrix3d(rot).transpose());
        // Torque is −6 times world inertia times angular velocity, so the damping scales with how
        // hard the build is to turn.
        Vector3d torque = inertia.transform(new Vector3d(physShip.getAngularVelocity()).mul(-6.0));
        if (Double.isFinite(torque.x + torque.y + torque.z)) physShip.applyWorldTorque(torque);
    }
}
