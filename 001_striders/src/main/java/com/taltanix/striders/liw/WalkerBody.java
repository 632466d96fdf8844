package com.taltanix.striders.liw;

import com.taltanix.striders.Support;

import java.util.List;
import java.util.Map;

import org.valkyrienskies.core.api.ships.PhysShip;

/**
 * All per-ship state sits in concurrent maps keyed by ship id.
 */
public final class WalkerBody {

    private WalkerBody() {}

    // Gains are per physics step; impulses are turned into forces by dividing by the step length DT.
    private static final double LINEAR_GAIN = 0.22;
    private static final double ANGULAR_GAIN = LINEAR_GAIN;
    private static final double HEIGHT_GAIN = 4.0;
    private static final double ROTATION_GAIN = 4.0;
    /**
     * One physics step is 1/60 s.
     */
    private static final double DT = 0.016666666666666666;
    private static final double FRICTION = 1.2;
    private static final double MAX_SLOPE_TILT = Math.toRadians(45.0);
    private static final double BRACE_TILT = Math.toRadians(55.0); // below this tilt the airborne brace does nothing
    private static final double MAX_AIR_TILT = Math.toRadians(70.0);
    private static final double FREE_TILT = Math.toRadians(20.0);
    private static final boolean FREE_SAG = false;
    private static final double YAW_SLACK = 0.30;                  // max heading error (rad) kept between target and measured yaw
    private static final Map<Long, double[]> HEADING = new java.util.concurrent.ConcurrentHashMap<>();

    private static final double FALL_EXTRA = 1.8;        // extra downward acceleration, in multiples of gravity
    public static final double FALL_GRAVITY = 2.8;

    // Airborne ticks before the extra fall force is applied.
    private static final int FALL_AFTER = 9;
    // Grounded hold: with no drive commanded, the body is steered back to the position captured when the
    // drive dropped, so it does not coast away.
    private static final Map<Long, double[]> HOLD = new java.util.concurrent.ConcurrentHashMap<>();
    private static final double HOLD_GAIN = 2.0;           // per-second, body-displacement → commanded speed
    private static final double HOLD_SPEED = 0.6;          // max restore speed (m/s)
    private static final double HOLD_SLIP = 1.5;           // max held excursion (m); the anchor is dragged along beyond it
    private static final Map<Long, Object[]> LAUNCH = new java.util.concurrent.ConcurrentHashMap<>();
    private static final int LAUNCH_STEPS = 4;   // ticks a jump launch is spread over when legs carry mass
    private static final Map<Long, int[]> AIR = new java.util.concurrent.ConcurrentHashMap<>(); // [airtime, landingLock, jumpLatched]
    private static final int JUMP_LOCK = 18;

    public static void forget(long shipId) {
        AIR.remove(shipId);
        HEADING.remove(shipId);
        HOLD.remove(shipId);
        LAUNCH.remove(shipId);
    }

    public static final java.util.Map<Long, double[]> LAST = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Returns true only on the tick a jump fires. Returns false with no readings or without a
     * positive mass.
     */
    public static boolean tick(PhysShip ship, List<Support.Reading> readings,
                               boolean assisted, double reachCap, org.joml.Vector3dc jumpPush,
                               boolean feetDown, boolean comSupported) {
        int legs = readings.size();
        if (legs == 0) return false;
        double m = ship.getMass() + PhysicalLegs.LEG_MASS.getOrDefault(ship.getId(), 0.0);
        // Written as !(m > 0) so that NaN is rejected as well as zero.
        if (!(m > 0)) return false;
        org.joml.Matrix4dc toWorld = ship.getShipToWorld();
        org.joml.Quaterniondc q = ship.getTransform().getShipToWorldRotation();
        org.joml.Vector3dc com = ship.getTransform().getPositionInWorld();
        org.joml.Vector3d v = new org.joml.Vector3d(ship.getVelocity());
        org.joml.Vector3d w = new org.joml.Vector3d(ship.getAngularVelocity());

        int[] air = AIR.computeIfAbsent(ship.getId(), k -> new int[3]);
        // Spend the remaining share of a launch spread over several ticks.
        Object[] launch = LAUNCH.get(ship.getId());
        if (launch != null) {
            int[] left = (int[]) launch[1];
            PhysicalLegs.force(ship, ((org.joml.Vector3d) launch[0])
                .mul(m / DT, new org.joml.Vector3d()).add(0, m * 10.0, 0));
            if (--left[0] <= 0) LAUNCH.remove(ship.getId());
        }
        double[] heading = HEADING.computeIfAbsent(ship.getId(), k -> new double[]{Double.NaN});
        org.joml.Vector3d xAxis = q.transform(new org.joml.Vector3d(1, 0, 0));
        double yawNow = Math.atan2(-xAxis.z, xAxis.x);
        // air[0] counts consecutive ticks without feet down.
        if (feetDown) air[0] = 0; else air[0]++;

        // Airborne long enough and still upright: pull down harder than gravity alone.
        if (!assisted && !feetDown && air[0] >= FALL_AFTER) {
            // Applies only while the hull's up axis is within 60 degrees of vertical.
            org.joml.Vector3d topUp = q.transform(new org.joml.Vector3d(0, 1, 0));
            if (topUp.y > 0.5) {
                PhysicalLegs.force(ship, new org.joml.Vector3d(0, -m * 10.0 * FALL_EXTRA, 0));
            }
        }

        // Jump: fires once per jump request; the latch clears when no reading asks for a jump.
        double jump = 0;
        for (Support.Reading r : readings) if (r != null && r.jump() > 0) { jump = r.jump(); break; }
        if (jump <= 0) {
            air[2] = 0;
        } else if (air[2] == 0) {
            air[2] = 1;
            boolean onFeet = false;
            for (Support.Reading r : readings) if (r != null && r.grounded()) onFeet = true;
            // Launch only with ground contact or within a few ticks of leaving the ground.
            if (onFeet || feetDown || air[0] < 6) {
                // Vertical velocity shortfall up to the jump speed.
                org.joml.Vector3d dv = new org.joml.Vector3d(0, Math.max(0, jump - v.y), 0);
                // An optional ship-space push sets the planar launch velocity.
                if (jumpPush != null) {
                    org.joml.Vector3d p = toWorld.transformDirection(new org.joml.Vector3d(jumpPush));
                    // The planar part replaces the current planar velocity rather than adding to
                    // it.
                    dv.x = p.x - v.x;
                    dv.z = p.z - v.z;
                }
                if (PhysicalLegs.LEG_MASS.getOrDefault(ship.getId(), 0.0) > 0) {
                    // With leg mass the launch is spread over LAUNCH_STEPS ticks.
                    org.joml.Vector3d part = new org.joml.Vector3d(dv).div(LAUNCH_STEPS);
                    LAUNCH.put(ship.getId(), new Object[]{part, new int[]{LAUNCH_STEPS - 1}}); // this tick spends one
                    PhysicalLegs.force(ship, part.mul(m / DT, new org.joml.Vector3d()).add(0, m * 10.0, 0));
                } else {
                    PhysicalLegs.force(ship, dv.mul(m / DT).add(0, m * 10.0, 0));
                }
                air[1] = JUMP_LOCK;
                heading[0] = Double.NaN; // re-arm facing on touchdown, not stale release-time yaw
                return true;
            }
        }

        // Landing lock: no grounded control while it counts down, nor while the body still rises fast.
        if (air[1] > 0 && (--air[1] > 0 || v.y > 0.5)) {
            if (air[1] == 0) air[1] = 1;
            heading[0] = Double.NaN;
            return false;
        }

        Support.Reading first = null;
        for (Support.Reading r : readings) if (r != null && r.grounded()) { first = r; break; }

        // No grounded leg: only brace against tipping over.
        org.joml.Vector3d hullUp = q.transform(new org.joml.Vector3d(0, 1, 0));
        if (first == null) {
            // LAST layout: [stance, legs, force x, y, z, force limit, commanded planar speed,
            // measured planar speed, support]. Airborne entries report zero stance.
            LAST.put(ship.getId(), new double[]{0, legs, 0, 0, 0, 0, 0, Math.hypot(v.x, v.z), 0});
            org.joml.Vector3d up = new org.joml.Vector3d(0, 1, 0);
            for (Support.Reading r : readings) if (r != null) { up.set(r.up()); break; }
            brace(ship, q, hullUp, up, w);
            heading[0] = Double.NaN;
            HOLD.remove(ship.getId());
            return false;
        }

        // Grounded: work in the surface frame of the first grounded leg.
        org.joml.Quaterniondc frame = first.toSurface();
        org.joml.Vector3d frameUp = frame.transformInverse(new org.joml.Vector3d(0, 1, 0));

        // Average the demands of all stance legs into one body command.
        int stance = 0;
        double heightError = 0;
        double yawCmd = 0;
        org.joml.Vector3d travel = new org.joml.Vector3d(); // desired planar velocity (surface frame)
        org.joml.Vector3d middle = new org.joml.Vector3d(); // footprint centroid (surface frame)
        org.joml.Vector3d lean = new org.joml.Vector3d();   // up averaged over stance legs only
        double[][] pts = new double[legs][];
        org.joml.Vector3d[] drives = new org.joml.Vector3d[legs];
        for (Support.Reading r : readings) {
            if (r == null || !r.grounded()) continue;
            org.joml.Vector3d hip = frame.transform(toWorld.transformPosition(r.centre(), new org.joml.Vector3d()));
            org.joml.Vector3d drive = frame.transform(toWorld.transformDirection(r.drive(), new org.joml.Vector3d()));
            drive.y = 0;
            // Height above the leg's ground in the surface frame.
            heightError += r.groundY() + r.stand() + r.height() - hip.y;
            pts[stance] = new double[]{hip.x, r.groundY(), hip.z};
            drives[stance] = drive;
            travel.add(drive); middle.add(hip.x, 0, hip.z); yawCmd += r.yaw(); lean.add(r.up());
            stance++;
        }
        // A grounded leg was found, so stance is at least 1 and these divisions are defined.
        heightError = Math.min(heightError / stance, reachCap);
        travel.div(stance); middle.div(stance); yawCmd /= stance;
        lean.normalize();
        // Differences between leg drives and the mean drive, taken as moments about the footprint
        // centroid, give a turn rate.
        double turn = 0, spread = 0;
        for (int i = 0; i < stance; i++) {
            double rx = pts[i][0] - middle.x, rz = pts[i][2] - middle.z;
            // The 2D cross of each foot's arm with its drive relative to the mean drive, divided
            // by spread, gives a rigid turn rate.
            turn += rz * (drives[i].x - travel.x) - rx * (drives[i].z - travel.z);
            spread += rx * rx + rz * rz;
        }
        // A tight footprint gives no usable turn signal.
        double yawRate = (spread < 0.25 ? 0 : clamp(turn / spread, -1.2, 1.2)) + yawCmd;

        // Fraction of the expected supporting legs (half of all legs) that are grounded.
        double support = Math.min(1.0, stance / Math.max(1, Math.ceil(legs / 2.0)));
        boolean legsCarry = PhysicalLegs.LEG_MASS.getOrDefault(ship.getId(), 0.0) > 0;

        org.joml.Vector3d vf = frame.transform(new org.joml.Vector3d(v));
        // Grounded hold: with no drive and no turn commanded, steer back to the world position captured
        // when the drive dropped.
        double[] hold = HOLD.computeIfAbsent(ship.getId(), k -> new double[3]);
        if (travel.lengthSquared() < 1e-6 && Math.abs(yawCmd) < 1e-6) {
            // hold[2] marks that the world x,z anchor has been captured.
            if (hold[2] == 0) { hold[0] = com.x(); hold[1] = com.z(); hold[2] = 1; }
            org.joml.Vector3d off = new org.joml.Vector3d(hold[0] - com.x(), 0, hold[1] - com.z());
            double len = off.length();
            // Beyond HOLD_SLIP the anchor is moved to HOLD_SLIP from the body, so a pushed body
            // never returns more than 1.5 m.
            if (len > HOLD_SLIP) { hold[0] = com.x() + off.x / len * HOLD_SLIP; hold[1] = com.z() + off.z / len * HOLD_SLIP; off.set(hold[0] - com.x(), 0, hold[1] - com.z()); len = HOLD_SLIP; }
            // For example, 0.2 m away gives 0.4 m/s; beyond 0.3 m the speed stays at 0.6.
            double sp = Math.min(HOLD_SPEED, HOLD_GAIN * len);
            if (len > 1e-6) {
                // The anchor offset is in world axes and is rotated into the surface frame here.
                org.joml.Vector3d back = frame.transform(new org.joml.Vector3d(off.x / len * sp, 0, off.z / len * sp));
                travel.x = back.x; travel.z = back.z;
            }
        } else {
            // Recapture the anchor once the drive stops again.
            hold[2] = 0;
        }
        // The clamp is asymmetric: sinking is allowed up to 6 m/s and rising up to 4 m/s.
        double vyWanted = clamp(HEIGHT_GAIN * heightError, -6.0, 4.0);
        // When legs carry mass, the height correction is left to them.
        double vy = legsCarry ? 0.0 : vyWanted - vf.y;
        org.joml.Vector3d impulse = new org.joml.Vector3d(travel.x - vf.x, vy, travel.z - vf.z)
            .mul(m * LINEAR_GAIN * support);
        // Weight impulse along the surface up; only added when the legs don't carry mass themselves.
        org.joml.Vector3d weight = frame.transform(new org.joml.Vector3d(
            0, m * 10.0 * DT * support, 0));
        if (!legsCarry) impulse.add(weight);
        boolean level = frameUp.y > 0.9;
        // Level means the surface up is within about 26 degrees of vertical.
        if (level && impulse.y < 0) impulse.y = 0; // on level ground never pull the body down
        // Friction-like cap on the horizontal impulse relative to the normal; off level ground a fixed
        // allowance is added.
        double normal = Math.max(impulse.y, weight.y);
        double horizontal = Math.hypot(impulse.x, impulse.z);
        double limit = FRICTION * Math.max(0, normal) + (level ? 0.0 : m * LINEAR_GAIN * 4.0);
        if (horizontal > limit && horizontal > 1e-9) { impulse.x *= limit / horizontal; impulse.z *= limit / horizontal; }
        // This converts back to world axes in place and turns the impulse into a force by dividing
        // by DT.
        org.joml.Vector3d force = frame.transformInverse(impulse).div(DT);
        // A non-finite force is skipped for the tick.
        if (finite(force)) PhysicalLegs.force(ship, force);
        LAST.put(ship.getId(), new double[]{stance, legs, force.x, force.y, force.z, limit / DT,
            Math.hypot(travel.x, travel.z), Math.hypot(vf.x, vf.z), support});

        // Upright goal: the averaged lean, tilted by the fitted ground slope (capped at MAX_SLOPE_TILT).
        org.joml.Vector3d slope = slopeNormal(pts, stance);
        org.joml.Vector3d goalUp = new org.joml.Vector3d(lean);
        if (slope != null) {
            org.joml.Vector3d n = frame.transformInverse(slope);
            double a = frameUp.angle(n);
            if (a > MAX_SLOPE_TILT) {
                org.joml.Vector3d axis = new org.joml.Vector3d(frameUp).cross(n);
                // The normal is rotated exactly MAX_SLOPE_TILT from frameUp toward the slope. When
                // the two are antiparallel, no axis exists and n is kept.
                if (axis.lengthSquared() > 1e-12) { axis.normalize(); n = new org.joml.Quaterniond().rotationAxis(MAX_SLOPE_TILT, axis.x, axis.y, axis.z).transform(new org.joml.Vector3d(frameUp)); }
            }
            // The lean is turned by the same rotation that takes frameUp to n.
            new org.joml.Quaterniond().rotationTo(frameUp, n).transform(goalUp);
        }

        org.joml.Vector3d rotErr = new org.joml.Vector3d(hullUp).cross(goalUp);
        double s = rotErr.length();
        // Rescaled to a rotation vector whose length is the angle between hullUp and goalUp. atan2
        // keeps this well behaved near 0 and 180 degrees.
        if (s > 1e-9) rotErr.mul(Math.atan2(s, hullUp.dot(goalUp)) / s);
        // A re-armed heading starts from the current yaw, so there is no snap.
        if (Double.isNaN(heading[0])) heading[0] = yawNow;
        heading[0] += yawRate * DT;
        // Keep the target heading within YAW_SLACK of the measured yaw.
        double yawErr = wrap(heading[0] - yawNow);
        // For example, a 0.5 rad lead is cut to yawNow + 0.3.
        if (Math.abs(yawErr) > YAW_SLACK) { heading[0] = yawNow + Math.copySign(YAW_SLACK, yawErr); yawErr = Math.copySign(YAW_SLACK, yawErr); }
        // With leg mass, tilt correction is dropped and only the yaw error remains.
        if (legsCarry) rotErr.set(0, 0, 0);
        rotErr.add(new org.joml.Vector3d(frameUp).mul(yawErr));
        new org.joml.Vector3d(rotErr).sub(new org.joml.Vector3d(frameUp).mul(rotErr.dot(frameUp))).length();

        org.joml.Vector3d dw = rotErr.mul(ROTATION_GAIN)
            .add(new org.joml.Vector3d(frameUp).mul(yawRate)).sub(w);
        if (legsCarry) dw = new org.joml.Vector3d(frameUp).mul(dw.dot(frameUp)); // only the yaw part when legs carry mass
        org.joml.Vector3d alpha = new org.joml.Vector3d(dw).mul(ANGULAR_GAIN * support / DT);
        // The torque goes through world inertia; alpha is the same change without inertia and is
        // passed to spin.
        org.joml.Vector3d torque = worldInertia(ship, q)
            .transform(dw).mul(ANGULAR_GAIN * support / DT);
        if (finite(torque)) {
            ship.applyWorldTorque(torque);
            PhysicalLegs.spin(ship, alpha);
        }
        return false;
    }

    /**
     * Maps an angle into [-π, π]. NaN passes through unchanged.
     */
    private static double wrap(double a) {
        while (a > Math.PI) a -= 2 * Math.PI;
        while (a < -Math.PI) a += 2 * Math.PI;
        return a;
    }

    // BRACE: past BRACE_TILT, damp the angular velocity that tips the body further down the lean;
    // past MAX_AIR_TILT, also push it back regardless of spin.
    private static void brace(PhysShip ship, org.joml.Quaterniondc q, org.joml.Vector3d hullUp, org.joml.Vector3dc up, org.joml.Vector3d w) {
        double tilt = hullUp.angle(new org.joml.Vector3d(up));
        if (tilt < BRACE_TILT) return;
        org.joml.Vector3d axis = new org.joml.Vector3d(hullUp).cross(up);
        if (axis.lengthSquared() < 1e-12) return;
        axis.normalize();
        double tipping = -w.dot(axis); // >0 = spinning down the lean
        // The brace ramps from 0 at 55 degrees to 1 at 70 degrees.
        double brace = Math.min(1.0, (tilt - BRACE_TILT) / (MAX_AIR_TILT - BRACE_TILT));
        org.joml.Vector3d dw = new org.joml.Vector3d();
        if (tipping > 0) dw.add(new org.joml.Vector3d(axis).mul(tipping * brace));
        // For example, a tilt of 80 degrees gives a 10 degree excess: 0.175 rad × 4 = 0.70 rad/s.
        if (tilt > MAX_AIR_TILT) dw.add(new org.joml.Vector3d(axis).mul((tilt - MAX_AIR_TILT) * ROTATION_GAIN));
        org.joml.Vector3d alpha = new org.joml.Vector3d(dw).mul(30.0);
        org.joml.Vector3d torque = worldInertia(ship, q)
            .transform(dw).mul(30.0);
        if (finite(torque)) {
            ship.applyWorldTorque(torque);
            PhysicalLegs.spin(ship, alpha);
        }
    }

    // The ship's world-frame inertia R * I_body * R^T.
    private static org.joml.Matrix3d worldInertia(PhysShip ship, org.joml.Quaterniondc q) {
        // This is the rotation matrix R of q.
        org.joml.Matrix3d r = new org.joml.Matrix3d().set(q);
        return new org.joml.Matrix3d(r).mul(ship.getMomentOfInertia()).mul(new org.joml.Matrix3d(r).transpose());
    }

    // PLANE FIT: least-squares y = a*x + b*z + c through the contact points, normal (-a, 1, -b).
    // Null with fewer than three points or a poorly conditioned footprint.
    private static org.joml.Vector3d slopeNormal(double[][] pts, int n) {
        if (n < 3) return null;
        double mx = 0, my = 0, mz = 0;
        for (int i = 0; i < n; i++) { mx += pts[i][0]; my += pts[i][1]; mz += pts[i][2]; }
        mx /= n; my /= n; mz /= n;
        double sxx = 0, sxz = 0, szz = 0, sxy = 0, szy = 0;
        for (int i = 0; i < n; i++) {
            double x = pts[i][0] - mx, y = pts[i][1] - my, z = pts[i][2] - mz;
            sxx += x * x; sxz += x * z; szz += z * z; sxy += x * y; szy += z * y;
        }
        double det = sxx * szz - sxz * sxz;
        // Reject footprints too narrow for a reliable fit.
        if (det < 1.0) return null;
        // Solves the 2x2 normal equations by Cramer's rule.
        double a = (sxy * szz - szy * sxz) / det;   // d(height)/dx
        double b = (szy * sxx - sxy * sxz) / det;   // d(height)/dz
        return new org.joml.Vector3d(-a, 1, -b).normalize();
    }

    private static boolean finite(org.joml.Vector3d v) {
        return Double.isFinite(v.x) && Double.isFinite(v.y) && Double.isFinite(v.z);
    }
    private static double clamp(double v, double lo, double hi) { return Math.max(lo, Math.min(hi, v)); }
}
