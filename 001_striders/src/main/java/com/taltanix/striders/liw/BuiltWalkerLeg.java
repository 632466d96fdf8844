package com.taltanix.striders.liw;

import com.taltanix.striders.FootMotion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2520;
import net.minecraft.class_2680;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;
import org.valkyrienskies.core.internal.joints.VSJoint;

/**
 * One leg (or arm) riding a walker: its skeleton, the segment blocks that swing with it, and
 * the live animation state.
 */
public final class BuiltWalkerLeg {
    /** A fixed structure segment block; {@code at} is core-relative. */
    public record Piece(class_2338 at, class_2680 state) {}

    // --- skeleton + blocks (immutable after construction) ---
    public final double[][] pivots;      // core-relative
    public final double[][] axes;        // unit hinge axes at rest pose
    public final boolean[] swivel;       // swivel joints
    public final double[] offsets;       // rest-pose angles
    public final double[] foot;          // core-relative
    public final LegFootBlock.Kind footKind;
    public final boolean arm;
    public final int side;               // -1 or +1, by which side of the core the limb is on
    public final double along;           // along-axis position of the mount
    public final List<List<Piece>> segments;
    public final JointChain chain;

    /** Mount side of each joint block, keyed core-relative. */
    public final Map<class_2338, class_2350> mounts = new HashMap<>();

    public final FootMotion motion = new FootMotion();
    public final FootMotion serverMotion = new FootMotion();

    // --- animation state ---
    /** Hinge angles; also the seed for the next solve. */
    public double[] angles;
    public double[] prevAngles; // pose before the last poseToward step

    public final int[] reachBudget = {8};

    /** Rendered angles; {@code null} until set. */
    @Nullable
    public double[] shownAngles;

    public Vector3d[] pivotLocal;
    public Vector3d[] pivotChild;

    public volatile double[] targetAngles;
    public double[] physAngles;
    public VSJoint[] hinges;
    public int[] hingeIds;
    public long[] bodies;

    public double[] serverAngles;
    public double[] heldAngles;
    public double[] heldStart;
    public double[] heldGoal;
    public double[] heldFor;
    public int heldStep;

    public double crouch = 0.15;

    /** Shoulder: first joint whose rotation swings the tip forward; elbow: a later one farther out. */
    int shoulder = -1, elbow = -1;
    /** +1/-1: does pushing this joint's angle swing the end effector toward +forward/-forward. */
    double armForwardSign, elbowForwardSign;
    // Procedural arm animation: each joint is a spring slewing toward a stride-derived target.
    double armSwing, armSwingVel; // shoulder, rad
    double armSwingCentre;        // smoothed stride
    double elbowBend, elbowBendVel; // elbow, rad

    public BuiltWalkerLeg(double[][] pivots, double[][] axes, boolean[] swivel, double[] offsets, double[] foot, LegFootBlock.Kind footKind, boolean arm, int side, double along, List<List<Piece>> segments) {
        this.pivots = pivots;
        this.axes = axes;
        this.swivel = swivel;
        this.offsets = offsets;
        this.foot = foot;
        this.footKind = footKind;
        this.arm = arm;
        this.side = side;
        this.along = along;
        this.segments = segments;
        this.chain = JointChain.forLeg(pivots, axes, foot, swivel, offsets);
        // Arms rest as built; legs are seeded at the solver's preferred pose.
        this.angles = arm ? offsets.clone() : chain.preferred();
    }

    /** Number of hinges (non-swivel joints). */
    public int hinges() {
        int n = 0;
        for (boolean s : swivel) if (!s) n++;
        return n;
    }

    /**
     * Stand height: the vertical drop from the first pivot to the foot, less the crouch when the
     * leg can bend; never below 0.5.
     */
    public double standHeight() {
        // Example: a first pivot at y 3.5 over a foot at y 0 gives a drop of 3.5; a bending leg
        // with crouch 0.15 stands at 2.975.
        double vertical = pivots[0][1] - foot[1];
        return Math.max(0.5, canBend() ? vertical * (1.0 - crouch) : vertical);
    }

    /** Whether the leg has at least two hinges. */
    public boolean canBend() { return hinges() >= 2; }

    /** Full outstretch reach of the chain. */
    public double reach() {
        return chain.reach();
    }

    /**
     * One short IK solve toward {@code target}, moving each angle at most 0.2 rad per call.
     */
    public void poseToward(double[] target) {
        if (angles == null) angles = chain.preferred();
        // prevAngles is captured before angles is changed in place below.
        prevAngles = angles.clone();
        double[] goal = angles.clone();
        // The solve goes into a copy, so the per-call limit can be applied to the step toward it.
        chain.solveRobust(target, goal, 6, 0.05);
        for (int j = 0; j < goal.length; j++) {
            // Example: from 0.5 toward a goal of 1.0, the joint moves to 0.7 on this call.
            angles[j] += Math.max(-0.2, Math.min(0.2, goal[j] - angles[j]));
        }
    }

    /** Per joint: whether its block entity marks it still; a still joint holds its rest angle when swinging arms. */
    public boolean[] still = new boolean[0];

    static BuiltWalkerLeg of(class_1937 level, LegScan.Planned p, class_2338 core) {
        int n = p.chain().joints().size();
        double[][] pivots = new double[n][], axes = new double[n][];
        boolean[] swivel = new boolean[n];
        double[] offsets = new double[n];
        for (int ji = 0; ji < n; ji++) {
            LegScan.JointInfo j = p.chain().joints().get(ji);
            class_243 axis = j.swivel()
                    ? class_243.method_24954(j.facing().method_10163())
                    : LegScan.unturned(p.hingeAxis(), p.chain().joints(), ji);
            // The +0.5 takes the block centre; subtracting the core makes the pivot core-relative.
            pivots[ji] = new double[] {
                    j.pos().method_10263() + 0.5 - core.method_10263(),
                    j.pos().method_10264() + 0.5 - core.method_10264(),
                    j.pos().method_10260() + 0.5 - core.method_10260()};
            axes[ji] = new double[] {axis.field_1352, axis.field_1351, axis.field_1350};
            swivel[ji] = j.swivel();
            offsets[ji] = j.offset();
        }
        class_243 f = p.chain().foot();
        double[] foot = {f.field_1352 - core.method_10263(), f.field_1351 - core.method_10264(), f.field_1350 - core.method_10260()};
        List<List<Piece>> segments = new ArrayList<>();
        for (Set<class_2338> seg : p.chain().segments()) {
            List<Piece> pieces = new ArrayList<>();
            for (class_2338 at : seg) {
                // The block state is captured now. Later changes in the world don't update the
                // piece.
                pieces.add(new Piece(at.method_10059(core), level.method_8320(at)));
            }
            segments.add(pieces);
        }
        BuiltWalkerLeg built = new BuiltWalkerLeg(
                pivots, axes, swivel, offsets, foot, p.chain().footKind(), p.arm(),
                p.across() < 0 ? -1 : 1, p.along(), segments);
        for (Set<class_2338> seg : p.chain().segments()) {
            for (class_2338 at : seg) built.putMount(level, at, core);
        }
        // The first joint gets a mount even if it is in no segment. putMount ignores any block
        // that isn't a LegJointBlock.
        built.putMount(level, p.chain().joints().get(0).pos(), core);
        built.still = new boolean[n];
        for (int ji = 0; ji < n; ji++) {
            built.still[ji] = level.method_8321(p.chain().joints().get(ji).pos()) instanceof LegJointBlockEntity je
                    && je.still();
        }
        return built;
    }

    private void putMount(class_1937 level, class_2338 at, class_2338 core) {
        class_2680 s = level.method_8320(at);
        if (!(s.method_26204() instanceof LegJointBlock)) return;
        // The block entity's stored mount wins; the side derived from FACING is only the fallback.
        class_2350 m = level.method_8321(at) instanceof LegJointBlockEntity je ? je.mount() : null;
        if (m == null) m = LegJointBlock.mountSide(level, at, s.method_11654(LegJointBlock.FACING));
        mounts.put(at.method_10059(core), m);
    }

    /**
     * One arm cycle: the shoulder springs against the stride, the elbow bends as the arm moves and
     * reaches forward, each around its rest offset. {@code fwd} is the forward direction and
     * {@code run} scales the amplitude.
     */
    void swingArm(double[] fwd, double stride, double run) {
        int joints = offsets.length;
        if (joints == 0) return;
        // The search runs only once. If no joint qualifies, shoulder stays 0 and armForwardSign
        // stays 0, which keeps the shoulder target at 0.
        if (shoulder < 0) {
            // Find joints whose rotation about their own axis swings the end effector along
            // +-forward, from the chain's actual geometry at rest.
            double[][] axes = new double[joints][];
            double[][] pts = chain.forward(offsets, axes);
            double[] tip = pts[joints];
            shoulder = 0;
            for (int j = 0; j < joints; j++) {
                double[] leverVec = {tip[0] - pts[j][0], tip[1] - pts[j][1], tip[2] - pts[j][2]};
                // tip velocity direction = axes[j] x (tip - pivot)
                double tx = axes[j][1] * leverVec[2] - axes[j][2] * leverVec[1];
                double ty = axes[j][2] * leverVec[0] - axes[j][0] * leverVec[2];
                double tz = axes[j][0] * leverVec[1] - axes[j][1] * leverVec[0];
                double tlen = Math.sqrt(tx * tx + ty * ty + tz * tz);
                // |axis × lever| under 0.5 means rotating this joint barely moves the tip.
                if (tlen < 0.5) continue;
                double heading = (tx * fwd[0] + ty * fwd[1] + tz * fwd[2]) / tlen;
                // heading compares the tip's motion with fwd. Under 0.3 the motion is mostly
                // sideways and the joint is skipped.
                if (Math.abs(heading) < 0.3) continue;
                if (armForwardSign == 0) {
                    // First joint with a usable forward lever drives the shoulder swing.
                    shoulder = j;
                    armForwardSign = Math.signum(heading);
                } else {
                    // A later one is the elbow only if clearly farther out than the shoulder.
                    double dx = pts[j][0] - pts[shoulder][0], dy = pts[j][1] - pts[shoulder][1], dz = pts[j][2] - pts[shoulder][2];
                    // A joint within 1.5 of the shoulder is not taken as the elbow, and the search
                    // continues past it.
                    if (Math.sqrt(dx * dx + dy * dy + dz * dz) > 1.5) { elbow = j; elbowForwardSign = Math.signum(heading); break; }
                }
            }
        }
        boolean[] still = this.still.length == joints ? this.still : new boolean[joints];

        // Each call closes 3% of the gap to the current stride. drift is the remaining offset,
        // clamped to ±1.
        armSwingCentre += (stride - armSwingCentre) * 0.03; // smoothed stride
        double drift = Math.max(-1.0, Math.min(1.0, stride - armSwingCentre));
        // The amplitude is 30° at run 0 and 60° at run 1.
        double amp = Math.toRadians(30.0) + Math.toRadians(30.0) * run;

        // Whole-arm swing against the stride; the spring smooths it.
        double swingTarget =
                !still[shoulder] && armForwardSign != 0
                        ? -drift * amp * armForwardSign
                        : 0;

        double[] s = spring(armSwing, armSwingVel, swingTarget);
        armSwing = s[0];
        armSwingVel = s[1];

        // Each call moves the joint at most 0.15 rad toward rest plus swing.
        angles[shoulder] += clamp(offsets[shoulder] + armSwing - angles[shoulder], -0.15, 0.15);

        if (elbow >= 0) {
            double swing = clamp(Math.abs(drift) * 3.0 + run, 0, 1);
            // How far the arm is swung forward, normalised by the amplitude.
            double forward = clamp(armSwing * armForwardSign / amp, 0, 1);
            // Example: with swing 1, run 0 and forward 0, the elbow target is 12° times
            // elbowForwardSign.
            double elbowTarget =
                    still[elbow]
                            ? 0
                            : elbowForwardSign * swing
                            * (Math.toRadians(12.0)
                            + Math.toRadians(25.0) * run
                            + Math.toRadians(25.0) * forward);

            double[] e = spring(elbowBend, elbowBendVel, elbowTarget);
            elbowBend = e[0];
            elbowBendVel = e[1];
            angles[elbow] += clamp(offsets[elbow] + elbowBend - angles[elbow], -0.15, 0.15);
        }
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    /** One 0.05 s step of a spring-damper (stiffness 81, damping 18), velocity limited to 5. */
    private static double[] spring(double pos, double vel, double target) {
        double dt = 0.05;
        vel = clamp(vel + (81 * (target - pos) - 18 * vel) * dt, -5, 5);
        return new double[] { pos + vel * dt, vel };
    }

    // ---------------------------------------------------------------- NBT

    /** Serialise the skeleton, segments and mounts. */
    public class_2487 save() {
        class_2487 tag = new class_2487();
        class_2499 joints = new class_2499();
        for (int i = 0; i < pivots.length; i++) {
            class_2487 j = new class_2487();
            putArr(j, "p", pivots[i]);
            putArr(j, "a", axes[i]);
            j.method_10556("swivel", swivel[i]);
            j.method_10549("offset", offsets[i]);
            // still may be shorter than the joint list, so missing entries are saved as false.
            j.method_10556("still", i < still.length && still[i]);
            joints.add(j);
        }
        tag.method_10566("joints", joints);
        putArr(tag, "foot", foot);
        tag.method_10582("footKind", footKind.name());
        tag.method_10556("arm", arm);
        tag.method_10569("side", side);
        tag.method_10549("along", along);
        class_2499 segs = new class_2499();
        for (List<Piece> seg : segments) {
            class_2499 pieces = new class_2499();
            for (Piece p : seg) {
                class_2487 t = new class_2487();
                t.method_10544("at", p.at().method_10063());
                t.method_10566("state", class_2512.method_10686(p.state()));
                pieces.add(t);
            }
            segs.add(pieces);
        }
        tag.method_10566("segments", segs);
        class_2499 ms = new class_2499();
        mounts.forEach((at, d) -> {
            class_2487 t = new class_2487();
            t.method_10544("at", at.method_10063());
            t.method_10567("d", (byte) d.method_10146());
            ms.add(t);
        });
        tag.method_10566("mounts", ms);
        return tag;
    }

    /** Inverse of {@link #save}. */
    public static BuiltWalkerLeg load(class_2487 tag) {
        // List type 10 holds compound tags and type 9 holds nested lists, following the NBT tag
        // ids.
        class_2499 joints = tag.method_10554("joints", 10);
        int n = joints.size();
        double[][] pivots = new double[n][], axes = new double[n][];
        boolean[] swivel = new boolean[n];
        double[] offsets = new double[n];
        boolean[] stillJ = new boolean[n];
        for (int i = 0; i < n; i++) {
            class_2487 j = joints.method_10602(i);
            stillJ[i] = j.method_10577("still");
            pivots[i] = getArr(j, "p");
            axes[i] = getArr(j, "a");
            swivel[i] = j.method_10577("swivel");
            offsets[i] = j.method_10574("offset");
        }
        LegFootBlock.Kind kind;
        try {
            kind = LegFootBlock.Kind.valueOf(tag.method_10558("footKind"));
        } catch (IllegalArgumentException e) {
            // A missing or unknown footKind falls back to NORMAL.
            kind = LegFootBlock.Kind.NORMAL;
        }
        List<List<Piece>> segments = new ArrayList<>();
        for (class_2520 s : tag.method_10554("segments", 9)) {
            List<Piece> pieces = new ArrayList<>();
            for (class_2520 p : (class_2499) s) {
                class_2487 t = (class_2487) p;
                pieces.add(new Piece(
                        class_2338.method_10092(t.method_10537("at")),
                        class_2512.method_10681(class_7923.field_41175.method_46771(), t.method_10562("state"))));
            }
            segments.add(pieces);
        }
        // The constructor rebuilds the chain and reseeds the angles. Animation state is not
        // restored.
        BuiltWalkerLeg built = new BuiltWalkerLeg(
                pivots, axes, swivel, offsets,
                getArr(tag, "foot"), kind, tag.method_10577("arm"), tag.method_10550("side"), tag.method_10574("along"), segments);
        // This is set after construction because the constructor doesn't take still flags.
        built.still = stillJ;
        for (class_2520 m : tag.method_10554("mounts", 10)) {
            class_2487 t = (class_2487) m;
            built.mounts.put(class_2338.method_10092(t.method_10537("at")), class_2350.method_10143(t.method_10571("d")));
        }
        return built;
    }

    /**
     * Stored as three keys, e.g. "px", "py", "pz"; only the first three entries of v are used.
     */
    private static void putArr(class_2487 tag, String key, double[] v) {
        tag.method_10549(key + "x", v[0]);
        tag.method_10549(key + "y", v[1]);
        tag.method_10549(key + "z", v[2]);
    }

    private static double[] getArr(class_2487 tag, String key) {
        return new double[] {tag.method_10574(key + "x"), tag.method_10574(key + "y"), tag.method_10574(key + "z")};
    }
}
