package com.taltanix.striders.liw;

import org.joml.AxisAngle4d;
import org.joml.Matrix3d;
import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.valkyrienskies.core.api.VsCoreApi;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.core.api.ships.PhysShip;
import org.valkyrienskies.core.api.ships.ShipPhysicsListener;
import org.valkyrienskies.core.api.world.PhysLevel;
import org.valkyrienskies.mod.common.ValkyrienSkiesMod;

/**
 * Per-ship physics attachment that settles an assembled structure into place. Valkyrien Skies runs it
 * each of its physics ticks.
 *
 * <p>Pins one ship-local point to a world target and matches rotation, with PD controllers on both:
 * a force at that point for translation, and a torque springing the angular error directly.
 *
 * <p>{@link #hold} must be called again within 250 ms to keep the hold active; {@link #release} lets
 * the structure go at once.
 *
 * <p>The attachment is registered with Valkyrien Skies reflectively; if that fails, {@link #on}
 * returns {@code null}.
 */
public final class AssemblerAlign implements ShipPhysicsListener {
    /**
     * Transient, so attachment saving skips the hold. Volatile, because hold and release write
     * these fields while physTick reads them, possibly from another thread.
     */
    private transient volatile Vector3dc local;
    private transient volatile Vector3dc target;
    private transient volatile Quaterniondc rotation;
    private transient volatile long until;

    /**
     * The force is multiplied by mass and the torque by the inertia tensor, so all four gains act
     * as per-unit-mass acceleration gains.
     */
    private static final double LIN_K = 30;
    private static final double LIN_D = 11;
    private static final double ANG_K = 40;
    private static final double ANG_D = 12;

    /** Register this attachment type with Valkyrien Skies. Safe to call from any thread, repeatedly. */
    public static synchronized void register() {
        // Once registration has failed it is never retried, and every later on() returns null.
        if (registered || failed) return;
        try {
            Object api = ValkyrienSkiesMod.class.getMethod("getApi").invoke(null);
            VsCoreApi.class.getMethod("registerAttachment", Class.class).invoke(api, AssemblerAlign.class);
            registered = true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            failed = true;
            PhysicalLegs.LOG.warn("Couldn't register the Physics Assembler with Valkyrien Skies; structures will snap to the grid instead", e);
        }
    }

    private static volatile boolean registered, failed;

    /** The alignment on this ship, created on first use. {@code null} if VS isn't available. */
    static AssemblerAlign on(LoadedServerShip ship) {
        register();
        if (!registered) return null;
        AssemblerAlign a = ship.getAttachment(AssemblerAlign.class);
        if (a == null) {
            a = new AssemblerAlign();
            try {
                ship.setAttachment(AssemblerAlign.class, a);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return a;
    }

    /**
     * Refresh the target. Call this repeatedly while the structure should be held; if the calls
     * stop arriving, the structure is free again within a quarter of a second.
     *
     * @param local  hard-point position in ship-local coordinates
     * @param target world-space point to hold it at
     * @param rotation world-space ship orientation to square it into
     */
    void hold(Vector3dc local, Vector3dc target, Quaterniondc rotation) {
        // Copies are stored so the caller can reuse or mutate its own vectors after the call.
        this.local = new Vector3d(local);
        this.target = new Vector3d(target);
        this.rotation = new Quaterniond(rotation);
        // A hold made at t = 1000 ms stays active through t = 1250 ms; after that physTick does
        // nothing until the next hold.
        until = System.currentTimeMillis() + 250;
    }

    /** Let the structure go immediately. */
    void release() {
        until = 0;
    }

    @Override
    public void physTick(PhysShip ship, PhysLevel level) {
        // Each field is read once, so the whole tick uses the same values even if hold runs
        // meanwhile.
        Vector3dc l = local, t = target;
        Quaterniondc want = rotation;
        if (l == null || t == null || want == null || System.currentTimeMillis() > until) return;

        double mass = ship.getMass();

        // Translation: where that point sits, and how it's moving.
        Vector3dc com = ship.getTransform().getPositionInWorld();
        Vector3d at = ship.getShipToWorld().transformPosition(new Vector3d(l));
        // The velocity of the pinned point is ω × (point − centre of mass) plus the linear
        // velocity.
        Vector3d v = new Vector3d(ship.getAngularVelocity()).cross(new Vector3d(at).sub(com))
                .add(ship.getVelocity());
        Vector3d f = new Vector3d(t).sub(at).mul(LIN_K).sub(v.mul(LIN_D)).mul(mass);
        // A non-finite force is dropped instead of being passed to the physics engine.
        if (Double.isFinite(f.x + f.y + f.z)) ship.applyWorldForce(f, at);
        // Hold it weightless while it settles, lifting through the centre of mass as gravity pulls,
        // so the lift adds no turn.
        ship.applyInvariantForce(new Vector3d(0, mass * 10, 0));

        // Rotation: shorter way round, made into an axis-angle error.
        Quaterniond err = new Quaterniond(want).mul(new Quaterniond(ship.getTransform().getShipToWorldRotation()).invert());
        // q and −q are the same rotation. Forcing w ≥ 0 keeps the angle at π or less, so the
        // torque turns the short way.
        if (err.w < 0) err.set(-err.x, -err.y, -err.z, -err.w);
        AxisAngle4d aa = new AxisAngle4d().set(err);
        Vector3d alpha = new Vector3d(aa.x, aa.y, aa.z);
        // A near-zero axis means there is no rotation error, and normalising it would divide by
        // almost zero. Otherwise the axis length becomes ANG_K × angle.
        if (alpha.lengthSquared() > 1e-12 && Double.isFinite(aa.angle)) alpha.normalize(ANG_K * aa.angle);
        else alpha.zero();
        alpha.sub(new Vector3d(ship.getAngularVelocity()).mul(ANG_D));

        Matrix3d r = new Matrix3d().set(ship.getTransform().getShipToWorldRotation());
        // alpha is a world-frame angular acceleration. It is rotated into the ship frame, scaled
        // by the inertia tensor there, and rotated back to give a world torque.
        Vector3d torque = r.transform(new Matrix3d(ship.getMomentOfInertia()).transform(r.transformTranspose(alpha, new Vector3d())));
        if (Double.isFinite(torque.x + torque.y + torque.z)) ship.applyWorldTorque(torque);
    }
}
