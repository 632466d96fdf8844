package com.taltanix.striders.liw;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2338;
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3d;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.valkyrienskies.core.api.VsCoreApi;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.core.api.ships.PhysShip;
import org.valkyrienskies.core.api.ships.ShipPhysicsListener;
import org.valkyrienskies.core.api.world.PhysLevel;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import org.valkyrienskies.mod.common.ValkyrienSkiesMod;

/**
 * A Valkyrien Skies ship attachment that drives links between two ends (ropes, springs,
 * docking) once per physics tick.
 * <p>
 * Links are submitted from the server tick and must be submitted again while they are
 * wanted; each carries a short expiry, so a link whose source is gone stops on its own.
 */
public final class ShipLinks implements ShipPhysicsListener {

    public interface Link {
        void physTick(PhysShip self, PhysLevel world);
    }

    private record Entry(Link link, long until) {}

    /**
     * Concurrent because submissions arrive from the server tick while the physics tick iterates
     * and removes. Links are never saved; they are submitted again each tick.
     */
    private final transient Map<Object, Entry> links = new ConcurrentHashMap<>();

    private static volatile boolean registered;
    private static volatile boolean failed;

    /** Registers this class as a ship attachment with Valkyrien Skies, once. A failure is
     *  logged and not retried; ropes, springs and docking then don't pull. */
    public static synchronized void register() {
        // A failed registration is never retried.
        if (registered || failed) return;
        try {
            // Looked up reflectively, so a missing method lands in the catch below.
            Object api = ValkyrienSkiesMod.class.getMethod("getApi").invoke(null);
            VsCoreApi.class.getMethod("registerAttachment", Class.class).invoke(api, ShipLinks.class);
            registered = true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            failed = true;
            PhysicalLegs.LOG.warn("Couldn't register ropes/springs/docking with Valkyrien Skies; they won't pull", e);
        }
    }

    /** Returns the attachment for a ship, creating it on first use. {@code null} when
     *  registration failed or the attachment couldn't be set. */
    @Nullable
    static ShipLinks on(LoadedServerShip ship) {
        register();
        if (!registered) return null;
        ShipLinks links = ship.getAttachment(ShipLinks.class);
        if (links == null) {
            links = new ShipLinks();
            try {
                ship.setAttachment(ShipLinks.class, links);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return links;
    }

    /** Submits a link under {@code key}, expiring in a quarter second unless submitted again.
     *  It is attached to the ship of the first end that is on a ship, and only while that
     *  end's position is still managed by that ship. */
    public static boolean put(class_3218 level, Object key, End a, End b, Link link) {
        // The first end that is on a ship drives the link. A world-to-ship rope is therefore
        // driven by its ship end.
        long driver = a.ship >= 0L ? a.ship : b.ship;
        if (driver < 0L) return false; // neither end is on a ship
        Vector3dc p = driver == a.ship ? a.local : b.local;
        class_2338 at = class_2338.method_49637(p.x(), p.y(), p.z());
        LoadedServerShip ship = VSGameUtilsKt.getShipObjectManagingPos(level, at);
        if (ship == null || ship.getId() != driver) return false; // the anchor fell off the ship
        ShipLinks links = on(ship);
        if (links == null) return false;
        // The same key replaces the previous entry, so a resubmitted link never doubles. 250 ms is
        // about five server ticks at 20 per second.
        links.links.put(key, new Entry(link, System.currentTimeMillis() + 250L));
        return true;
    }

    @Override
    public void physTick(PhysShip ship, PhysLevel world) {
        JointHub.drain(world);
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<Object, Entry>> it = this.links.entrySet().iterator();
        while (it.hasNext()) {
            Entry e = it.next().getValue();
            // Expired links are dropped here; nothing else removes them.
            if (now > e.until) {
                it.remove();
                continue;
            }
            try {
                e.link.physTick(ship, world);
            } catch (RuntimeException ex) {
                it.remove();
                PhysicalLegs.LOG.warn("A rope/spring/dock tie failed and was dropped", ex);
            }
        }
    }

    /**
     * One end of a link: a point in its ship's local space, or in world space when the
     * ship id is -1.
     */
    public record End(long ship, Vector3dc local) {
        public static End at(class_3218 level, Vector3dc local) {
            LoadedServerShip s = VSGameUtilsKt.getShipObjectManagingPos(level,
                    class_2338.method_49637(local.x(), local.y(), local.z()));
            // The position is copied, so later changes to the caller's vector don't move the end.
            return new End(s == null ? -1L : s.getId(), new Vector3d(local));
        }

        @Nullable
        public PhysShip body(PhysLevel world) {
            return this.ship < 0L ? null : world.getShipById(this.ship);
        }

        /** Where this end is in world space right now; {@code null} while its ship is away. */
        @Nullable
        public Vector3d world(PhysLevel world) {
            if (this.ship < 0L) return new Vector3d(this.local);
            PhysShip s = world.getShipById(this.ship);
            return s == null ? null : s.getShipToWorld().transformPosition(new Vector3d(this.local));
        }

        /** A direction in this end's ship frame turned into world space (unchanged for a
         *  world end). */
        public Vector3d direction(PhysLevel world, Vector3dc dir) {
            PhysShip s = body(world);
            return s == null ? new Vector3d(dir)
                    : s.getTransform().getShipToWorldRotation().transform(new Vector3d(dir));
        }

        /** Linear velocity of this end's point: the ship's velocity plus its spin carried to
         *  the point. A world end has none. */
        public Vector3d velocity(PhysLevel world, Vector3dc at) {
            PhysShip s = body(world);
            if (s == null) return new Vector3d();
            // v + ω × (point − ship position in world).
            return new Vector3d(s.getAngularVelocity()).cross(new Vector3d(at).sub(s.getTransform().getPositionInWorld()))
                    .add(s.getVelocity());
        }

        /** Mass of this end's body — infinite for the world and for static ships. */
        public double mass(PhysLevel world) {
            PhysShip s = body(world);
            return s == null || s.isStatic() ? Double.POSITIVE_INFINITY : s.getMass();
        }
    }

    /** Reduced mass of two bodies, reading an infinite mass as immovable: one infinite mass
     *  leaves the other's, and two give zero. */
    static double reducedMass(double a, double b) {
        // One infinite mass leaves the other's; masses 2 and 6 give 12 / 8 = 1.5.
        if (Double.isInfinite(a) && Double.isInfinite(b)) return 0.0;
        if (Double.isInfinite(a)) return b;
        if (Double.isInfinite(b)) return a;
        return a * b / (a + b);
    }

    /** Applies {@code f} to a at pa and {@code -f} to b at pb, skipping missing or static
     *  bodies and non-finite forces. */
    static void pull(PhysLevel world, End a, Vector3dc pa, End b, Vector3dc pb, Vector3dc f) {
        // The sum is non-finite if any component is NaN or infinite, so one test covers all three.
        if (!Double.isFinite(f.x() + f.y() + f.z())) return;
        PhysShip sa = a.body(world), sb = b.body(world);
        if (sa != null && !sa.isStatic()) sa.applyWorldForce(new Vector3d(f), pa);
        if (sb != null && !sb.isStatic()) sb.applyWorldForce(new Vector3d(f).negate(), pb);
    }

    /** The angular twin of {@link #pull}: gives a the angular acceleration {@code alpha} and b
     *  its opposite, as world torques through each body's world inertia. Missing or static
     *  bodies and non-finite input are skipped. */
    static void turn(PhysLevel world, End a, End b, Vector3dc alpha) {
        if (!Double.isFinite(alpha.x() + alpha.y() + alpha.z())) return;
        PhysShip sa = a.body(world), sb = b.body(world);
        if (sa != null && !sa.isStatic()) sa.applyWorldTorque(worldInertia(sa).transform(new Vector3d(alpha)));
        if (sb != null && !sb.isStatic()) sb.applyWorldTorque(worldInertia(sb).transform(new Vector3d(alpha).negate()));
    }

    // R * I * R^T: the ship's moment of inertia in world axes
    private static Matrix3d worldInertia(PhysShip s) {
        Matrix3d r = new Matrix3d().set(s.getTransform().getShipToWorldRotation());
        // The copy of r is taken before r.transpose() changes r in place, so the left factor is
        // still R.
        return new Matrix3d(r).mul(new Matrix3d(s.getMomentOfInertia())).mul(r.transpose());
    }
}
