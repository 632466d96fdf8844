package com.taltanix.striders.liw;

import java.nio.file.Files;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

import org.joml.Matrix3dc;
import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.valkyrienskies.core.api.ships.PhysShip;
import org.valkyrienskies.core.api.ships.ServerShip;
import org.valkyrienskies.core.api.world.PhysLevel;
import org.valkyrienskies.core.internal.joints.VSFixedJoint;
import org.valkyrienskies.core.internal.joints.VSJoint;
import org.valkyrienskies.core.internal.joints.VSJointPose;
import org.valkyrienskies.core.internal.world.VsiPhysLevel;
import org.valkyrienskies.mod.common.assembly.ShipAssembler;

/** Physical walker legs: leg segments are assembled into their own ships, joined to the hull and
 *  to each other by fixed joints whose reference orientation is driven toward the IK angles.
 *
 *  Opt-in via a flag file in the config dir. */
public final class PhysicalLegs {
    private PhysicalLegs() {}

    public static final Logger LOG = LoggerFactory.getLogger("taltanix_striders/physical_legs");

    /** Compliance of the leg joints; effectively rigid. */
    private static final double LOCK_COMPLIANCE = 1e-100;
    /** Ticks over which the held angles ease to a new target. */
    private static final int EASE_STEPS = 3;
    /** Max held-angle change per tick (rad). */
    private static final double MAX_STEP = 0.06;
    public static final double MAX_RISE = 3.0;

    /** Flag-file gate, checked on each call. */
    public static boolean enabled() {
        // The flag file is checked on every call, so creating or deleting it takes effect without
        // a restart, at the cost of a file-system lookup each time.
        return Files.exists(FabricLoader.getInstance().getConfigDir().resolve("taltanix_striders_physical_legs.flag"));
    }

    /** Per built walker, parallel to its legs: each leg's segment ship ids, the hinge pivots in
     *  parent and child ship space, and the joints joining the segments. */
    public record Pending(List<long[]> bodies, List<Vector3d[]> pivots, List<Vector3d[]> childPivots,
                          List<VSJoint[]> joints) {}

    /**
     * Keyed by hull id, so a second split of the same hull replaces its earlier entry.
     */
    static final Map<Long, Pending> PENDING = new ConcurrentHashMap<>();
    public static final Map<Long, Double> LEG_MASS = new ConcurrentHashMap<>();

    // Hinge sign applied to the held angles.
    static final double TURN_SIGN = -1.0;

    static final int DEBUG_EVERY = 60;
    static long debugTick;
    static BuiltWalkerLeg firstLeg;

    /** Split every non-arm leg into one ship per segment and join the segments to the hull (the
     *  first) and to each other with fixed joints at the leg pivots. */
    static void split(class_3218 sl, class_2338 hullCore, List<BuiltWalkerLeg> legs, ServerShip hull) {
        List<long[]> bodies = new ArrayList<>();
        List<Vector3d[]> pivots = new ArrayList<>();
        List<Vector3d[]> childPivots = new ArrayList<>();
        List<VSJoint[]> joints = new ArrayList<>();
        for (BuiltWalkerLeg leg : legs) {
            // Skipped legs still add empty entries so every Pending list stays index-aligned with
            // the legs list.
            if (leg.arm || leg.segments.isEmpty()) { bodies.add(new long[0]); pivots.add(new Vector3d[0]); childPivots.add(new Vector3d[0]); joints.add(new VSJoint[0]); continue; }
            long[] ids = new long[leg.segments.size()];
            ServerShip[] segs = new ServerShip[ids.length];
            for (int i = 0; i < ids.length; i++) {
                Set<class_2338> all = new HashSet<>();
                for (BuiltWalkerLeg.Piece p : leg.segments.get(i)) {
                    class_2338 abs = hullCore.method_10081(p.at());
                    sl.method_8652(abs, p.state(), 18);
                    all.add(abs);
                }
                // Each segment becomes its own ship; ids keep segment order, so ids[0] is the
                // segment joined to the hull.
                segs[i] = ShipAssembler.assembleToShip(sl, all, 1.0);
                ids[i] = segs[i].getId();
            }
            Vector3d[] legPivots = new Vector3d[ids.length];
            Vector3d[] legChildPivots = new Vector3d[ids.length];
            List<VSJoint> hinges = new ArrayList<>();
            // Joints stop at the shorter of segments and pivots; when pivots is shorter, trailing
            // segments get no joint and their legPivots/legChildPivots slots stay null.
            for (int i = 0; i < ids.length && i < leg.pivots.length; i++) {
                // Chain order: joint 0 ties segment 0 to the hull, and joint i ties segment i to
                // segment i-1.
                ServerShip parent = i == 0 ? hull : segs[i - 1];
                double[] pivot = leg.pivots[i], ax = leg.axes[i];
                Vector3d world = new Vector3d(hullCore.method_10263() + pivot[0], hullCore.method_10264() + pivot[1], hullCore.method_10260() + pivot[2]);
                // Hinge frame with local X along the joint axis.
                Quaterniond rot = new Quaterniond().rotationTo(1, 0, 0, ax[0], ax[1], ax[2]);
                // The same world point is expressed in each ship's own space, so at build time the
                // two poses coincide and the joint holds the assembled shape.
                Vector3d p0 = parent.getTransform().getWorldToShip().transformPosition(world, new Vector3d());
                Vector3d p1 = segs[i].getTransform().getWorldToShip().transformPosition(world, new Vector3d());
                legPivots[i] = p0; legChildPivots[i] = p1;
                hinges.add(new VSFixedJoint(parent.getId(), new VSJointPose(p0, rot), ids[i], new VSJointPose(p1, rot), null, LOCK_COMPLIANCE));
            }
            joints.add(hinges.toArray(new VSJoint[0]));
            bodies.add(ids);
            pivots.add(legPivots);
            childPivots.add(legChildPivots);
        }
        PENDING.put(hull.getId(), new Pending(bodies, pivots, childPivots, joints));
    }

    /** Join the leg hinges to the physics level and initialise the held angles. Returns false when
     *  the physics level is not a VsiPhysLevel. */
    static boolean addJoints(PhysLevel level, List<BuiltWalkerLeg> legs) {
        // On false the legs are untouched: hingeIds and heldAngles stay null and drive() returns
        // early for them.
        if (!(level instanceof VsiPhysLevel vsi)) return false;
        for (BuiltWalkerLeg leg : legs) {
            if (leg.hinges == null || leg.hinges.length == 0) continue;
            leg.hingeIds = new int[leg.hinges.length];
            for (int i = 0; i < leg.hinges.length; i++) leg.hingeIds[i] = vsi.addJoint(leg.hinges[i]);
            // Held angles start at zero, matching the build-time pose where both sides share the
            // same rotation.
            leg.heldAngles = new double[leg.hinges.length];
        }
        return true;
    }

    /** Per leg, per tick: step each held angle at most MAX_STEP toward the eased IK target and
     *  update the joint reference to match. Debug: every DEBUG_EVERY ticks, logs the angle
     *  measured on the bodies and the gap between the two sides of each pivot. */
    static void drive(PhysLevel level, PhysShip hull, BuiltWalkerLeg leg) {
        if (!(level instanceof VsiPhysLevel vsi)) return;
        long[] bodies = leg.bodies;
        double[] targets = leg.targetAngles;
        int[] ids = leg.hingeIds;
        VSJoint[] hinges = leg.hinges;
        double[] held = leg.heldAngles;
        if (bodies == null || targets == null || ids == null || hinges == null || held == null || bodies.length == 0) return;
        // n is the shortest of these arrays, so a short targets or axes array limits how many
        // joints are driven.
        int n = Math.min(Math.min(ids.length, held.length), Math.min(targets.length, leg.axes.length));

        // Eased approach: on a new target the held angles interpolate linearly from their current
        // values to the target over EASE_STEPS ticks.
        if (targets != leg.heldFor) {
            leg.heldFor = targets;
            leg.heldStart = held.clone();
            leg.heldGoal = targets.clone();
            leg.heldStep = 0;
        }
        // heldStep is capped, so s reaches 1 and stays there; with EASE_STEPS 3, s runs 1/3, 2/3,
        // 1 over the first three ticks.
        leg.heldStep = Math.min(leg.heldStep + 1, EASE_STEPS);
        double s = (double) leg.heldStep / EASE_STEPS;

        boolean dbg = (debugTick % DEBUG_EVERY) == 0 && (leg.pivotChild != null);
        PhysShip parent = hull;
        for (int i = 0; i < n; i++) {
            PhysShip child = level.getShipById(bodies[i]);
            // A missing body ends the pass; later joints keep their previous reference this tick.
            if (child == null) return;
            double ease = leg.heldStart[i] + (leg.heldGoal[i] - leg.heldStart[i]) * s;
            // The clamp can outlast the ease: moving from 0 to 0.5 rad at 0.06 per tick takes 9
            // ticks, not 3.
            double step = Math.max(-MAX_STEP, Math.min(MAX_STEP, ease - held[i]));
            // A NaN or infinite target leaves the held angle unchanged instead of corrupting it.
            if (Double.isFinite(step)) held[i] += step;
            // Absolute reference: the child pose is the parent pose rotated by TURN_SIGN * held
            // about the hinge axis, rebuilt each tick rather than accumulated.
            Vector3d ax = new Vector3d(leg.axes[i][0], leg.axes[i][1], leg.axes[i][2]);
            VSJoint j = hinges[i];
            // With held at 0 this reproduces the build-time rotation, so the reference is
            // absolute, not a sum of per-tick deltas.
            Quaterniond rot = new Quaterniond().rotateAxis(TURN_SIGN * held[i], ax.x, ax.y, ax.z).mul(j.getPose0().getRot());
            VSFixedJoint updated = new VSFixedJoint(j.getShipId0(), j.getPose0(), j.getShipId1(), new VSJointPose(j.getPose1().getPos(), rot), null, LOCK_COMPLIANCE);
            // Carry the serialization flag over to the replacement joint.
            updated.setShouldBeSerialized(j.getShouldBeSerialized());
            vsi.updateJoint(ids[i], updated);

            if (dbg && leg.pivotChild != null) {
                // Real relative rotation about the hinge axis, measured on the bodies.
                Quaterniondc qParent = parent.getTransform().getShipToWorldRotation();
                Quaterniondc qChild = child.getTransform().getShipToWorldRotation();
                Quaterniond qRel = new Quaterniond(qParent).conjugate().mul(qChild);
                // Twist about the hinge axis from qRel = parent⁻¹·child: theta = 2·atan2(v·axis,
                // w).
                double theta = 2.0 * Math.atan2(qRel.x * ax.x + qRel.y * ax.y + qRel.z * ax.z, qRel.w);
                // Brought into [-π, π] so it is comparable with the held angle.
                theta = wrap(theta);
                // Joint drift: where the two bodies' pivot points really are in the world.
                Vector3d wHull = parent.getTransform().getShipToWorld().transformPosition(pivotIn(leg, i, parent, hull), new Vector3d());
                Vector3d wSeg = child.getTransform().getShipToWorld().transformPosition(leg.pivotChild[i], new Vector3d());
                // Label is side*10 + sign(along); for example side 1 with along -2.5 prints leg9.
                LOG.info("leg{} joint {}: angle {} held {} target {} gap {}", leg.side * 10 + (int) Math.signum(leg.along),
                        i, String.format("%.2f", theta), String.format("%.2f", held[i]),
                        String.format("%.2f", targets[i]), String.format("%.3f", wSeg.distance(wHull)));
            }
            parent = child;
        }
    }

    /** Parent-side pivot point of joint i, or the origin when it is unknown. */
    private static Vector3dc pivotIn(BuiltWalkerLeg leg, int i, PhysShip parent, PhysShip hull) {
        // Falls back to the origin when pivotLocal is null, shorter than i, or null at i.
        return (leg.pivotLocal != null && i < leg.pivotLocal.length && leg.pivotLocal[i] != null)
            ? leg.pivotLocal[i] : new org.joml.Vector3d();
    }

    private static final Map<Long, Vector3d[]> PUSHED = new ConcurrentHashMap<>();
    static int wakes;

    /** Drop-in wrapper for ship.applyInvariantForce: same push, but it is also booked per ship so
     *  carry() can pass the reaction on to the leg bodies. Ships without registered leg mass are
     *  not booked. */
    public static void force(PhysShip ship, Vector3dc f) {
        ship.applyInvariantForce(f);
        Double m = LEG_MASS.get(ship.getId());
        if (m == null || m <= 0) return;
        // Slot 0 accumulates forces here; slot 1 accumulates angular accelerations from spin().
        PUSHED.computeIfAbsent(ship.getId(), k -> new Vector3d[]{new Vector3d(), new Vector3d()})[0].add(f);
    }

    /** Books an angular acceleration for carry(); applies nothing itself. */
    public static void spin(PhysShip ship, Vector3dc alpha) {
        Double m = LEG_MASS.get(ship.getId());
        if (m == null || m <= 0) return;
        PUSHED.computeIfAbsent(ship.getId(), k -> new Vector3d[]{new Vector3d(), new Vector3d()})[1].add(alpha);
    }

    /** Share this hull's booked pushes with its legs' rigid bodies: a = F/M_total, the hull keeps
     *  its own share and each leg body gets m_leg * (a + alpha x r). No-op for ships without
     *  booked pushes. */
    static void carry(PhysLevel level, PhysShip hull, List<BuiltWalkerLeg> legs) {
        // remove() consumes the bookings, so pushes booked after this call wait for the next
        // carry().
        Vector3d[] booked = PUSHED.remove(hull.getId());
        if (booked == null) return;
        double m = LEG_MASS.getOrDefault(hull.getId(), 0.0);
        double mTotal = hull.getMass() + m;
        // Written negated so a NaN mass also returns here.
        if (!(mTotal > 0 && m > 0)) return;
        // Example: a 1000 booked force with a hull mass of 800 and leg mass of 200 gives a = 1;
        // the hull gets -200 back and keeps 800, its own share.
        Vector3d a = new Vector3d(booked[0]).div(mTotal);
        Vector3d alpha = booked[1];
        // Logging thresholds only; nothing is clamped.
        if (a.length() > 60 || alpha.length() > 20) {
            LOG.info("carry big: hull {} m {} legs {} a {} alpha {} v {} w {}", hull.getId(),
                String.format("%.0f", hull.getMass()), String.format("%.0f", m), a.toString(NumberFormat.getNumberInstance()),
                alpha.toString(NumberFormat.getNumberInstance()),
                new Vector3d(hull.getVelocity()).toString(NumberFormat.getNumberInstance()),
                new Vector3d(hull.getOmega()).toString(NumberFormat.getNumberInstance()));
        }
        Vector3dc hc = hull.getTransform().getPositionInWorld();
        // Take the legs' share of the push back off the hull; the leg bodies get it below.
        hull.applyInvariantForce(new Vector3d(a).mul(-m));
        for (BuiltWalkerLeg leg : legs) {
            if (leg.bodies == null) continue;
            for (long id : leg.bodies) {
                PhysShip seg = level.getShipById(id);
                if (seg == null) continue;
                Vector3d r = new Vector3d(seg.getTransform().getPositionInWorld()).sub(hc);
                // Per segment: m_seg * (alpha × r + a), with r measured from the hull position.
                Vector3d f = new Vector3d(alpha).cross(r).add(a).mul(seg.getMass());
                // Non-finite forces are dropped rather than applied.
                if (Double.isFinite(f.x + f.y + f.z)) seg.applyInvariantForce(f);
            }
        }
    }

    /** Wake the hull and all leg bodies when any of them is asleep, by toggling each static and
     *  back. */
    static void keepAwake(PhysLevel level, PhysShip hull, List<BuiltWalkerLeg> legs) {
        boolean asleep = hull.isSleeping();
        for (BuiltWalkerLeg leg : legs) {
            if (leg.bodies == null) continue;
            for (long id : leg.bodies) { PhysShip b = level.getShipById(id); if (b != null && b.isSleeping()) asleep = true; }
        }
        if (!asleep) return;
        // wakes is shared by all walkers; this logs the first wake and every 100th after it.
        if (wakes++ % 100 == 0) LOG.info("physical legs: walker asleep, waking it ({} times)", wakes);
        // All bodies are toggled together once any one sleeps, so no jointed body is left asleep
        // while the rest move.
        hull.setStatic(true);
        hull.setStatic(false);
        for (BuiltWalkerLeg leg : legs) {
            if (leg.bodies == null) continue;
            for (long id : leg.bodies) {
                PhysShip b = level.getShipById(id);
                if (b != null) { b.setStatic(true); b.setStatic(false); }
            }
        }
    }

    /** Sum of the leg bodies' masses. */
    static double legMass(PhysLevel level, List<BuiltWalkerLeg> legs) {
        // Bodies that cannot be found add nothing, so the sum covers only segments present in the
        // level.
        double m = 0;
        for (BuiltWalkerLeg leg : legs) {
            if (leg.bodies == null) continue;
            for (long id : leg.bodies) {
                PhysShip b = level.getShipById(id);
                if (b != null) m += b.getMass();
            }
        }
        return m;
    }

    /**
     * The loops handle any number of turns; the result lies in [-π, π].
     */
    private static double wrap(double a) {
        while (a > Math.PI) a -= 2 * Math.PI;
        while (a < -Math.PI) a += 2 * Math.PI;
        return a;
    }

    /** Moment of inertia about a unit axis: a . (I a). */
    private static double axisInertia(Matrix3dc moment, Vector3dc a) {
        // For a non-unit axis the result scales with its squared length.
        Vector3d t = moment.transform(new Vector3d(a));
        return t.dot(a);
    }
}
