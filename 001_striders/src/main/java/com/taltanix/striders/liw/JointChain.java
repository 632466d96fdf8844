package com.taltanix.striders.liw;

import org.joml.Matrix4d;
import org.joml.Vector3d;

/**
 * Inverse kinematics of one leg: a serial chain of joints, each turning about its axis through its
 * pivot, ending in the foot. Arrays are core-relative; angle 0 at every joint is the pose the
 * blocks were built in, and {@code axes} are the joint axes in that pose. Angles are radians, one
 * per joint; swivel joints turn at most {@link #SWIVEL_RANGE} either side of their rest offset.
 */
public final class JointChain {
    /** How far a swivel may turn from its rest offset, radians. */
    public static final double SWIVEL_RANGE = Math.toRadians(60.0);
    /** Damping of the least-squares step: keeps the step small near a straight leg. */
    private static final double DAMPING = 0.15;
    /** No joint turns more than this in one iteration, radians. */
    private static final double MAX_STEP = 0.5;

    private final double[][] pivots;
    private final double[][] axes;
    private final double[] foot;
    private final boolean[] swivel;
    private final double[] offsets;
    private final double reach;

    private JointChain(double[][] pivots, double[][] axes, double[] foot, boolean[] swivel, double[] offsets) {
        this.pivots = pivots;
        this.axes = axes;
        this.foot = foot;
        this.swivel = swivel;
        this.offsets = offsets;
        // Outstretched, the chain is as long as its links laid end to end.
        double r = 0.0;
        for (int i = 0; i < pivots.length; i++) {
            double[] next = i + 1 < pivots.length ? pivots[i + 1] : foot;
            r += dist(pivots[i], next);
        }
        this.reach = r;
    }

    public static JointChain forLeg(double[][] pivots, double[][] axes, double[] foot, boolean[] swivel, double[] offsets) {
        return new JointChain(pivots, axes, foot, swivel, offsets);
    }

    /** Full outstretch reach: the summed link lengths from the first pivot to the foot. */
    public double reach() {
        return reach;
    }

    /**
     * The seed pose: the rest offsets, and where two or more hinges allow it the first hinge
     * lifted and the second folded back, so a built-straight leg starts with its knee bent.
     */
    public double[] preferred() {
        double[] a = offsets.clone();
        int hinges = 0;
        for (boolean s : swivel) if (!s) hinges++;
        if (hinges < 2) return a;
        int hinge = 0;
        for (int j = 0; j < a.length && hinge < 2; j++) {
            if (swivel[j]) continue;
            a[j] += hinge++ == 0 ? -0.3 : 0.6;
        }
        return a;
    }

    /**
     * Forward kinematics: the n+1 points of the pose, each pivot and then the foot. When
     * {@code axesOut} is given, its first n entries receive each joint's axis in that pose.
     */
    public double[][] forward(double[] angles, double[][] axesOut) {
        int n = pivots.length;
        double[][] pts = new double[n + 1][];
        Matrix4d m = new Matrix4d();
        for (int i = 0; i < n; i++) {
            double[] p = pivots[i];
            Vector3d at = m.transformPosition(new Vector3d(p[0], p[1], p[2]));
            pts[i] = new double[] {at.x, at.y, at.z};
            if (axesOut != null) {
                Vector3d ax = m.transformDirection(new Vector3d(axes[i][0], axes[i][1], axes[i][2])).normalize();
                axesOut[i] = new double[] {ax.x, ax.y, ax.z};
            }
            m.translate(p[0], p[1], p[2]).rotate(angles[i], axes[i][0], axes[i][1], axes[i][2])
                    .translate(-p[0], -p[1], -p[2]);
        }
        Vector3d f = m.transformPosition(new Vector3d(foot[0], foot[1], foot[2]));
        pts[n] = new double[] {f.x, f.y, f.z};
        return pts;
    }

    /**
     * Damped least-squares steps of the whole chain toward {@code target}, written into
     * {@code angles}. Returns the foot's remaining distance to the target.
     */
    public double solve(double[] target, double[] angles, int iterations) {
        int n = pivots.length;
        double[][] ax = new double[n][];
        for (int it = 0; it < iterations; it++) {
            double[][] pts = forward(angles, ax);
            double[] tip = pts[n];
            double[] e = {target[0] - tip[0], target[1] - tip[1], target[2] - tip[2]};
            if (Math.sqrt(e[0] * e[0] + e[1] * e[1] + e[2] * e[2]) < 1e-4) break;
            // Column j: how the foot moves per radian of joint j, axis × (foot - pivot).
            double[][] jac = new double[n][];
            for (int j = 0; j < n; j++) {
                double[] r = {tip[0] - pts[j][0], tip[1] - pts[j][1], tip[2] - pts[j][2]};
                jac[j] = cross(ax[j], r);
            }
            // step = Jt (J Jt + d² I)^-1 e
            double[][] a = new double[3][3];
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    double s = r == c ? DAMPING * DAMPING : 0.0;
                    for (int j = 0; j < n; j++) s += jac[j][r] * jac[j][c];
                    a[r][c] = s;
                }
            }
            double[] y = solve3(a, e);
            if (y == null) break;
            for (int j = 0; j < n; j++) {
                double step = jac[j][0] * y[0] + jac[j][1] * y[1] + jac[j][2] * y[2];
                angles[j] = limit(j, angles[j] + Math.max(-MAX_STEP, Math.min(MAX_STEP, step)));
            }
        }
        return dist(forward(angles, null)[n], target);
    }

    /**
     * {@link #solve} from the given angles, and when that ends farther than {@code tolerance}
     * from the target, again from the preferred pose and from its mirror; the closest result is
     * written into {@code angles}. Returns its distance to the target.
     */
    public double solveRobust(double[] target, double[] angles, int iterations, double tolerance) {
        double[] best = angles.clone();
        double bestErr = solve(target, best, iterations);
        if (bestErr > tolerance) {
            double[] seed = preferred();
            double[] mirror = offsets.clone();
            for (int j = 0; j < mirror.length; j++) mirror[j] -= seed[j] - offsets[j];
            for (double[] s : new double[][] {seed, mirror}) {
                double err = solve(target, s, 2 * iterations);
                if (err < bestErr) {
                    bestErr = err;
                    best = s;
                }
                if (bestErr <= tolerance) break;
            }
        }
        System.arraycopy(best, 0, angles, 0, angles.length);
        return bestErr;
    }

    /** The largest share of its range that any swivel uses, 0 with no swivel. */
    public double swivelUse(double[] angles) {
        double use = 0.0;
        for (int j = 0; j < swivel.length; j++) {
            if (swivel[j]) use = Math.max(use, Math.abs(angles[j] - offsets[j]) / SWIVEL_RANGE);
        }
        return use;
    }

    /**
     * Whether the foot can be put within {@code tolerance} of {@code target}. A target beyond the
     * reach is refused at once; otherwise a solve from {@code warm} (left unchanged) decides,
     * taking one of the {@code budget[0]} solves; with none left the reach alone decides.
     */
    public boolean reachable(double[] target, double[] warm, double tolerance, int[] budget) {
        if (dist(pivots.length == 0 ? foot : pivots[0], target) > reach + tolerance) return false;
        if (budget[0] <= 0) return true;
        budget[0]--;
        return solve(target, warm.clone(), 12) <= tolerance;
    }

    private double limit(int j, double angle) {
        if (!swivel[j]) return Math.IEEEremainder(angle, 2.0 * Math.PI);
        return Math.max(offsets[j] - SWIVEL_RANGE, Math.min(offsets[j] + SWIVEL_RANGE, angle));
    }

    private static double[] cross(double[] a, double[] b) {
        return new double[] {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    private static double dist(double[] a, double[] b) {
        double dx = a[0] - b[0], dy = a[1] - b[1], dz = a[2] - b[2];
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Solves the 3×3 system a·x = b by Cramer's rule; null when singular. */
    private static double[] solve3(double[][] a, double[] b) {
        double det = det3(a[0], a[1], a[2]);
        if (Math.abs(det) < 1e-12) return null;
        double[] x = new double[3];
        for (int c = 0; c < 3; c++) {
            double[][] m = {a[0].clone(), a[1].clone(), a[2].clone()};
            for (int r = 0; r < 3; r++) m[r][c] = b[r];
            x[c] = det3(m[0], m[1], m[2]) / det;
        }
        return x;
    }

    private static double det3(double[] r0, double[] r1, double[] r2) {
        return r0[0] * (r1[1] * r2[2] - r1[2] * r2[1])
                - r0[1] * (r1[0] * r2[2] - r1[2] * r2[0])
                + r0[2] * (r1[0] * r2[1] - r1[1] * r2[0]);
    }
}
