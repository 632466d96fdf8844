// Stand-in for Valkyrien Skies' ship object (the one ship behind the server, client and physics views): id, slug, transform, motion, mass, shipyard bounds, attachments, and its rigid body stepped by ShipWorld.
package org.valkyrienskies.core.impl;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.joml.Matrix3d;
import org.joml.Matrix3dc;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.joml.primitives.AABBd;
import org.joml.primitives.AABBdc;
import org.joml.primitives.AABBi;
import org.joml.primitives.AABBic;
import org.valkyrienskies.core.api.ships.ClientShip;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.core.api.ships.PhysShip;
import org.valkyrienskies.core.api.ships.properties.ShipInertiaData;
import org.valkyrienskies.core.api.ships.properties.ShipTransform;

public final class ShipObject implements LoadedServerShip, ClientShip {
    private final long id;
    private volatile String slug;
    private volatile ShipTransform transform;
    private final Vector3d velocity = new Vector3d();
    private final Vector3d omega = new Vector3d();
    private final ShipInertiaData inertia;
    private final Matrix3d inverseInertia;
    private final AABBi shipAABB;
    private volatile boolean isStatic;
    private final Map<Class<?>, Object> attachments = new ConcurrentHashMap<>();
    final Body body = new Body();
    /** The joints' and contacts' force and torque, worked out anew for each short step. */
    private final Vector3d pushForce = new Vector3d();
    private final Vector3d pushTorque = new Vector3d();

    public ShipObject(long id, String slug, ShipTransform transform, ShipInertiaData inertia, AABBic shipAABB) {
        this.id = id;
        this.slug = slug;
        this.transform = transform;
        this.inertia = inertia;
        this.inverseInertia = new Matrix3d(inertia.getMomentOfInertiaTensor()).invert();
        this.shipAABB = new AABBi(shipAABB);
    }

    @Override public long getId() { return id; }

    @Override public void setSlug(String slug) { this.slug = slug; }

    @Override public ShipTransform getTransform() { return transform; }

    @Override public ShipTransform getRenderTransform() { return transform; }

    @Override public Vector3dc getVelocity() { return velocity; }

    @Override public Vector3dc getOmega() { return omega; }

    @Override public ShipInertiaData getInertiaData() { return inertia; }

    @Override public boolean isStatic() { return isStatic; }

    @Override public AABBic getShipAABB() { return shipAABB; }

    @Override
    public AABBdc getWorldAABB() {
        // The eight corners of the block box (max edge is max + 1) carried into the world.
        AABBd box = new AABBd(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY,
                Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
        Vector3d c = new Vector3d();
        for (int i = 0; i < 8; i++) {
            c.set((i & 1) == 0 ? shipAABB.minX() : shipAABB.maxX() + 1,
                    (i & 2) == 0 ? shipAABB.minY() : shipAABB.maxY() + 1,
                    (i & 4) == 0 ? shipAABB.minZ() : shipAABB.maxZ() + 1);
            transform.getShipToWorld().transformPosition(c);
            box.union(c.x, c.y, c.z);
        }
        return box;
    }

    @Override
    public <T> T getAttachment(Class<T> type) {
        return type.cast(attachments.get(type));
    }

    @Override
    public <T> void setAttachment(Class<T> type, T value) {
        if (value == null) attachments.remove(type);
        else attachments.put(type, value);
    }

    Collection<Object> attachments() {
        return attachments.values();
    }

    PhysShip physShip() {
        return body;
    }

    /** World velocity of a world point carried by this ship. */
    Vector3d pointVelocity(Vector3dc worldPoint) {
        return new Vector3d(omega).cross(new Vector3d(worldPoint).sub(transform.getPositionInWorld())).add(velocity);
    }

    /** R * I^-1 * R^T: the inverse moment of inertia in world axes. */
    Matrix3d worldInverseInertia() {
        Matrix3d r = new Matrix3d().set(transform.getShipToWorldRotation());
        return new Matrix3d(r).mul(inverseInertia).mul(r.transpose());
    }

    /** A joint's or contact's force at a world point, for this short step. */
    void push(Vector3dc f, Vector3dc at) {
        pushForce.add(f);
        pushTorque.add(new Vector3d(at).sub(transform.getPositionInWorld()).cross(f));
    }

    void twist(Vector3dc t) {
        pushTorque.add(t);
    }

    /**
     * One semi-implicit Euler step from the forces and torques gathered this tick and the pushes of this short
     * step, plus gravity; the tick's forces are cleared after its {@code last} short step.
     */
    void integrate(double dt, double gravity, boolean last) {
        Body b = body;
        if (isStatic) {
            velocity.zero();
            omega.zero();
        } else {
            double mass = inertia.getShipMass();
            velocity.add(new Vector3d(b.force).add(pushForce).div(mass).add(0.0, -gravity, 0.0).mul(dt));
            omega.add(worldInverseInertia().transform(new Vector3d(b.torque).add(pushTorque)).mul(dt));
            Vector3d position = new Vector3d(transform.getPositionInWorld()).fma(dt, velocity);
            // dq/dt = 0.5 * (0, omega) * q
            Quaterniond q = new Quaterniond(transform.getShipToWorldRotation());
            Quaterniond spin = new Quaterniond(omega.x, omega.y, omega.z, 0.0).mul(q);
            q.set(q.x + 0.5 * dt * spin.x, q.y + 0.5 * dt * spin.y, q.z + 0.5 * dt * spin.z, q.w + 0.5 * dt * spin.w).normalize();
            transform = new ShipTransform(position, transform.getPositionInShip(), q, transform.getShipToWorldScaling());
        }
        pushForce.zero();
        pushTorque.zero();
        if (!last) return;
        b.force.zero();
        b.torque.zero();
    }

    /** The physics view of this ship; what is applied here is gathered until the next step. */
    final class Body implements PhysShip {
        private final Vector3d force = new Vector3d();
        private final Vector3d torque = new Vector3d();

        @Override public long getId() { return id; }

        @Override public ShipTransform getTransform() { return transform; }

        @Override public Vector3dc getVelocity() { return velocity; }

        @Override public Vector3dc getAngularVelocity() { return omega; }

        @Override public Vector3dc getOmega() { return omega; }

        @Override public double getMass() { return inertia.getShipMass(); }

        @Override public Matrix3dc getMomentOfInertia() { return inertia.getMomentOfInertiaTensor(); }

        @Override public boolean isStatic() { return isStatic; }

        @Override public void setStatic(boolean value) { isStatic = value; }

        // This plain engine never puts a body to sleep.
        @Override public boolean isSleeping() { return false; }

        @Override
        public synchronized void applyInvariantForce(Vector3dc f) {
            force.add(f);
        }

        @Override
        public synchronized void applyWorldForce(Vector3dc f, Vector3dc pos) {
            force.add(f);
            torque.add(new Vector3d(pos).sub(transform.getPositionInWorld()).cross(f));
        }

        @Override
        public synchronized void applyWorldTorque(Vector3dc t) {
            torque.add(t);
        }
    }

    @Override
    public String toString() {
        return "Ship#" + id + (slug == null ? "" : " '" + slug + "'") + " at " + transform.getPositionInWorld();
    }
}
