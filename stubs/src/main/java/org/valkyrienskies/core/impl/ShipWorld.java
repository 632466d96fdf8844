// Stand-in for Valkyrien Skies' ship world and physics world of one dimension: keeps the ships and joints,
// says which ship's shipyard region holds a position, and steps the physics (the host calls step(level, dt)),
// with a plain contact between ships' blocks and the world's solid blocks.
package org.valkyrienskies.core.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_2960;

import org.joml.Matrix3d;
import org.joml.Matrix4dc;
import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.joml.primitives.AABBdc;
import org.joml.primitives.AABBic;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.valkyrienskies.core.api.ships.PhysShip;
import org.valkyrienskies.core.api.ships.ShipPhysicsListener;
import org.valkyrienskies.core.internal.joints.VSFixedJoint;
import org.valkyrienskies.core.internal.joints.VSJoint;
import org.valkyrienskies.core.internal.joints.VSJointMaxForceTorque;
import org.valkyrienskies.core.internal.joints.VSJointPose;
import org.valkyrienskies.core.internal.world.VsiPhysLevel;
import org.valkyrienskies.mod.api.BlockEntityPhysicsListener;
import org.valkyrienskies.mod.common.ValkyrienSkiesMod;

public final class ShipWorld implements VsiPhysLevel {
    private static final Logger LOG = LoggerFactory.getLogger("valkyrienskies");
    /** Ship n owns the shipyard square x, z in [ORIGIN + n * REGION, ORIGIN + (n + 1) * REGION). */
    public static final int SHIPYARD_ORIGIN = 10_000_000;
    public static final int SHIPYARD_REGION = 4096;
    public static final double GRAVITY = 10.0;
    /** Joint spring natural frequency times the step length; small enough for a stable explicit step. */
    private static final double JOINT_RATE = 0.3;
    /** The same for the contact spring between a ship's blocks and the world's. */
    private static final double CONTACT_RATE = 0.5;
    /** Coulomb friction of a ship's block on a world block: the sideways force is at most this times the push. */
    private static final double FRICTION = 0.8;
    /** Short steps per physics tick for joints, contacts and the move, so that a joint holds a heavy ship on a light one. */
    private static final int SUBSTEPS = 8;

    private static final Map<String, ShipWorld> WORLDS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_SHIP_ID = new AtomicLong(1);

    private final String dimension;
    private final Map<Long, ShipObject> ships = new ConcurrentHashMap<>();
    private final Map<Integer, VSJoint> joints = new ConcurrentHashMap<>();
    private final AtomicInteger nextJointId = new AtomicInteger();

    private ShipWorld(String dimension) {
        this.dimension = dimension;
    }

    /** VS's dimension id, e.g. "minecraft:dimension:minecraft:overworld". Server and client worlds of a dimension share it, and so share its ships. */
    public static String dimensionId(class_1937 level) {
        class_2960 id = level.method_27983().method_29177();
        return "minecraft:dimension:" + id.method_12836() + ":" + id.method_12832();
    }

    public static ShipWorld of(class_1937 level) {
        return WORLDS.computeIfAbsent(dimensionId(level), ShipWorld::new);
    }

    public static long newShipId() {
        return NEXT_SHIP_ID.getAndIncrement();
    }

    /** The lowest x (and z) of ship {@code id}'s shipyard square. */
    public static int regionOrigin(long id) {
        return Math.toIntExact(SHIPYARD_ORIGIN + id * SHIPYARD_REGION);
    }

    /** The ship whose shipyard square holds block column x, z, or null. */
    public ShipObject managing(int x, int z) {
        if (x < SHIPYARD_ORIGIN || z < SHIPYARD_ORIGIN) return null;
        long id = Math.floorDiv(x - SHIPYARD_ORIGIN, SHIPYARD_REGION);
        if (Math.floorDiv(z - SHIPYARD_ORIGIN, SHIPYARD_REGION) != id) return null;
        return ships.get(id);
    }

    public ShipObject managing(double x, double z) {
        return managing((int) Math.floor(x), (int) Math.floor(z));
    }

    public Collection<ShipObject> ships() {
        return ships.values();
    }

    public void add(ShipObject ship) {
        ships.put(ship.getId(), ship);
    }

    /** Removes the ship and every joint that holds it. */
    public void remove(long id) {
        ships.remove(id);
        joints.values().removeIf(j -> Long.valueOf(id).equals(j.getShipId0()) || Long.valueOf(id).equals(j.getShipId1()));
    }

    @Override
    public PhysShip getShipById(long id) {
        ShipObject s = ships.get(id);
        return s == null ? null : s.physShip();
    }

    @Override
    public int addJoint(VSJoint joint) {
        int id = nextJointId.getAndIncrement();
        joints.put(id, joint);
        return id;
    }

    @Override
    public void removeJoint(int id) {
        joints.remove(id);
    }

    @Override
    public VSJoint getJointById(int id) {
        return joints.get(id);
    }

    @Override
    public void updateJoint(int id, VSJoint joint) {
        joints.computeIfPresent(id, (k, old) -> joint);
    }

    /** One physics tick of {@code level}'s dimension, {@code dt} seconds long. Call it for server worlds only. */
    public static void step(class_1937 level, double dt) {
        of(level).run(level, dt);
    }

    private void run(class_1937 level, double dt) {
        // 1. Listeners: ship attachments, then block entities registered as physics tickers.
        for (ShipObject ship : ships.values()) {
            for (Object attachment : ship.attachments()) {
                if (attachment instanceof ShipPhysicsListener l) {
                    try {
                        l.physTick(ship.physShip(), this);
                    } catch (RuntimeException e) {
                        LOG.error("Physics listener {} on ship {} failed", attachment, ship.getId(), e);
                    }
                }
            }
        }
        Map<class_2338, BlockEntityPhysicsListener> tickers = ValkyrienSkiesMod.INSTANCE.blockEntityPhysTickers(dimension);
        for (Map.Entry<class_2338, BlockEntityPhysicsListener> e : tickers.entrySet()) {
            BlockEntityPhysicsListener l = e.getValue();
            if (l instanceof class_2586 be && be.method_11015()) {
                tickers.remove(e.getKey(), l);
                continue;
            }
            class_2338 pos = e.getKey();
            ShipObject ship = managing(pos.method_10263(), pos.method_10260());
            try {
                l.physTick(ship == null ? null : ship.physShip(), this);
            } catch (RuntimeException ex) {
                LOG.error("Block entity physics listener at {} failed", pos, ex);
            }
        }
        // 2. For each ship near the world's solid blocks, the points of its blocks' collision boxes (ship space) and
        // of theirs (world space).
        Map<ShipObject, Points> points = new HashMap<>();
        for (ShipObject ship : ships.values()) {
            if (ship.isStatic()) continue;
            AABBdc box = ship.getWorldAABB();
            List<Vector3d> world = points(level, (int) Math.floor(box.minX()) - 1, (int) Math.floor(box.minY()) - 1, (int) Math.floor(box.minZ()) - 1,
                    (int) Math.floor(box.maxX()) + 1, (int) Math.floor(box.maxY()) + 1, (int) Math.floor(box.maxZ()) + 1);
            AABBic yard = ship.getShipAABB();
            if (!world.isEmpty()) points.put(ship, new Points(points(level, yard.minX(), yard.minY(), yard.minZ(), yard.maxX(), yard.maxY(), yard.maxZ()), world));
        }
        // 3. In each short step, what the listeners applied acts on, the joints pull, ships' blocks sunk into the
        // world's solid blocks are pushed out, and every ship moves.
        double h = dt / SUBSTEPS;
        for (int i = 1; i <= SUBSTEPS; i++) {
            for (VSJoint joint : joints.values()) {
                if (joint instanceof VSFixedJoint fixed) pull(fixed, h);
            }
            points.forEach((ship, p) -> touch(level, ship, p, h));
            for (ShipObject ship : ships.values()) ship.integrate(h, GRAVITY, i == SUBSTEPS);
        }
    }

    /** A fixed joint as a critically damped spring between its two frames, in position and in rotation. */
    private void pull(VSFixedJoint joint, double dt) {
        Long id0 = joint.getShipId0(), id1 = joint.getShipId1();
        ShipObject a = id0 == null ? null : ships.get(id0);
        ShipObject b = id1 == null ? null : ships.get(id1);
        if ((id0 != null && a == null) || (id1 != null && b == null)) return;
        boolean moveA = a != null && !a.isStatic(), moveB = b != null && !b.isStatic();
        if (!moveA && !moveB) return;
        VSJointPose pose0 = joint.getPose0(), pose1 = joint.getPose1();
        double w = JOINT_RATE / dt;
        VSJointMaxForceTorque limit = joint.getMaxForceTorque();

        // Position: the anchors in the world and their velocities.
        Vector3d pa = anchor(a, pose0.getPos()), pb = anchor(b, pose1.getPos());
        Vector3d va = a == null ? new Vector3d() : a.pointVelocity(pa);
        Vector3d vb = b == null ? new Vector3d() : b.pointVelocity(pb);
        // Wanted relative acceleration of a toward b, then the force that gives it through the
        // effective mass of both bodies at their anchors along that direction.
        Vector3d gap = new Vector3d(pb).sub(pa), slip = new Vector3d(vb).sub(va);
        Vector3d accel = new Vector3d(gap).mul(w * w).add(new Vector3d(slip).mul(2.0 * w));
        double len = accel.length();
        if (len > 1e-12 && Double.isFinite(len)) {
            Vector3d n = new Vector3d(accel).div(len);
            double mass = 1.0 / ((moveA ? inverseMassAlong(a, pa, n) : 0.0) + (moveB ? inverseMassAlong(b, pb, n) : 0.0));
            // The compliance caps the spring's stiffness at 1 / compliance.
            double stiffness = mass * w * w;
            if (joint.getCompliance() > 0.0) stiffness = Math.min(stiffness, 1.0 / joint.getCompliance());
            Vector3d force = gap.mul(stiffness).add(slip.mul(2.0 * w * mass));
            if (limit != null && force.length() > limit.maxForce()) force.normalize(limit.maxForce());
            if (moveA) a.push(force, pa);
            if (moveB) b.push(new Vector3d(force).negate(), pb);
        }

        // Rotation: turn frame a toward frame b.
        Quaterniond qa = frame(a, pose0.getRot()), qb = frame(b, pose1.getRot());
        Quaterniond err = new Quaterniond(qb).mul(qa.invert());
        if (err.w < 0) err.set(-err.x, -err.y, -err.z, -err.w);
        double sinHalf = Math.sqrt(err.x * err.x + err.y * err.y + err.z * err.z);
        Vector3d angle = sinHalf < 1e-12 ? new Vector3d()
                : new Vector3d(err.x, err.y, err.z).mul(2.0 * Math.atan2(sinHalf, err.w) / sinHalf);
        Vector3d wa = a == null ? new Vector3d() : new Vector3d(a.getOmega());
        Vector3d wb = b == null ? new Vector3d() : new Vector3d(b.getOmega());
        Vector3d alpha = angle.mul(w * w).add(new Vector3d(wb).sub(wa).mul(2.0 * w));
        if (!Double.isFinite(alpha.x + alpha.y + alpha.z) || alpha.lengthSquared() < 1e-24) return;
        // Reduced inertia of both bodies: (Ia^-1 + Ib^-1)^-1, an immovable body adding nothing.
        Matrix3d invSum = new Matrix3d().zero();
        if (moveA) invSum.add(a.worldInverseInertia());
        if (moveB) invSum.add(b.worldInverseInertia());
        Vector3d torque = new Matrix3d(invSum).invert().transform(alpha);
        if (limit != null && torque.length() > limit.maxTorque()) torque.normalize(limit.maxTorque());
        if (moveA) a.twist(torque);
        if (moveB) b.twist(new Vector3d(torque).negate());
    }

    private record Points(List<Vector3d> ship, List<Vector3d> world) {}

    /** A contact: the world point where the ship is pushed, the way it is pushed, and how deep it sank. */
    private record Contact(Vector3d at, Vector3d normal, double depth) {}

    /**
     * The corners, edge middles, face middles and middles of the collision boxes of the blocks from x0, y0, z0 to
     * x1, y1, z1, each point once: a block that meets another face to face or edge to edge has some of them inside it.
     */
    private static List<Vector3d> points(class_1937 level, int x0, int y0, int z0, int x1, int y1, int z1) {
        Set<Vector3d> out = new LinkedHashSet<>();
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++)
                    for (class_238 b : boxes(level, new class_2338(x, y, z)))
                        for (int i = 0; i < 27; i++)
                            out.add(new Vector3d(x + b.field_1323 + (b.field_1320 - b.field_1323) * (i % 3) / 2,
                                    y + b.field_1322 + (b.field_1325 - b.field_1322) * (i / 3 % 3) / 2, z + b.field_1321 + (b.field_1324 - b.field_1321) * (i / 9) / 2));
        return new ArrayList<>(out);
    }

    /**
     * Contact of a ship with the world: a point of a ship block's collision box that lies in a world block's, or one
     * of a world block's that lies in a ship block's, is pushed out of it by a spring-damper on its depth, with
     * friction against its sliding capped at FRICTION times the push. The spring is critically damped at
     * CONTACT_RATE / dt for the ship's mass as felt at the point, shared among the points in contact.
     */
    private static void touch(class_1937 level, ShipObject ship, Points points, double dt) {
        List<Contact> contacts = new ArrayList<>();
        Matrix4dc toWorld = ship.getShipToWorld(), toShip = ship.getWorldToShip();
        for (Vector3d point : points.ship()) {
            Vector3d p = toWorld.transformPosition(point, new Vector3d());
            double[] out = exit(level, p);
            if (out != null) contacts.add(new Contact(p, new Vector3d(out[0], out[1], out[2]), out[3]));
        }
        for (Vector3d p : points.world()) {
            double[] out = exit(level, toShip.transformPosition(p, new Vector3d()));
            if (out == null) continue;
            // The world's point leaves the ship's block through that face: the ship moves the other way.
            Vector3d n = toWorld.transformDirection(new Vector3d(-out[0], -out[1], -out[2]));
            double scale = n.length();
            contacts.add(new Contact(p, n.div(scale), out[3] * scale));
        }
        double w = CONTACT_RATE / dt;
        for (Contact c : contacts) {
            Vector3d p = c.at(), n = c.normal();
            Vector3d v = ship.pointVelocity(p);
            double sink = v.dot(n);
            double mass = 1.0 / inverseMassAlong(ship, p, n) / contacts.size();
            double push = mass * (w * w * c.depth() - 2.0 * w * sink);
            if (push <= 0.0) continue;
            Vector3d force = new Vector3d(n).mul(push);
            // Friction: at most half the slide stopped in a step, at most FRICTION times the push.
            Vector3d slide = v.fma(-sink, n);
            double speed = slide.length();
            if (speed > 1e-9) {
                slide.div(speed);
                double slideMass = 1.0 / inverseMassAlong(ship, p, slide) / contacts.size();
                force.fma(-Math.min(FRICTION * push, 0.5 * slideMass * speed / dt), slide);
            }
            ship.push(force, p);
        }
    }

    /**
     * The way out of the blocks for a point inside a block's collision box: the nearest face of that box not shut by
     * a solid neighbour block, as {its outward normal, the point's depth below it}; null for a point in no box.
     */
    private static double[] exit(class_1937 level, Vector3dc p) {
        class_2338 cell = class_2338.method_49637(p.x(), p.y(), p.z());
        double[] at = {p.x() - cell.method_10263(), p.y() - cell.method_10264(), p.z() - cell.method_10260()};
        for (class_238 b : boxes(level, cell)) {
            double[] min = {b.field_1323, b.field_1322, b.field_1321}, max = {b.field_1320, b.field_1325, b.field_1324};
            if (at[0] < min[0] || at[0] > max[0] || at[1] < min[1] || at[1] > max[1] || at[2] < min[2] || at[2] > max[2]) continue;
            double[] out = null;
            for (class_2350 d : class_2350.values()) {
                int axis = d.method_10166().ordinal();
                boolean up = d.method_10148() + d.method_10164() + d.method_10165() > 0;
                if ((up ? max[axis] >= 1.0 : min[axis] <= 0.0) && !boxes(level, cell.method_10093(d)).isEmpty()) continue;
                double depth = up ? max[axis] - at[axis] : at[axis] - min[axis];
                if (out == null || depth < out[3]) out = new double[] {d.method_10148(), d.method_10164(), d.method_10165(), depth};
            }
            if (out != null) return out;
        }
        return null;
    }

    /** The boxes of a block's collision shape, in the block's own coordinates. */
    private static List<class_238> boxes(class_1937 level, class_2338 pos) {
        return level.method_8320(pos).method_26220(level, pos).method_1090();
    }

    private static Vector3d anchor(ShipObject ship, Vector3dc local) {
        return ship == null ? new Vector3d(local) : ship.getShipToWorld().transformPosition(local, new Vector3d());
    }

    private static Quaterniond frame(ShipObject ship, Quaterniondc local) {
        return ship == null ? new Quaterniond(local) : new Quaterniond(ship.getTransform().getShipToWorldRotation()).mul(local);
    }

    /** 1/m + n . ((I^-1 (r x n)) x r): how easily a push along n at world point p moves that point. */
    private static double inverseMassAlong(ShipObject ship, Vector3dc p, Vector3dc n) {
        Vector3d r = new Vector3d(p).sub(ship.getTransform().getPositionInWorld());
        Vector3d turn = ship.worldInverseInertia().transform(new Vector3d(r).cross(n)).cross(r);
        return 1.0 / ship.getInertiaData().getShipMass() + turn.dot(n);
    }
}
