package com.taltanix.striders.liw;

import com.taltanix.striders.Striders;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

import org.jetbrains.annotations.Nullable;

/**
 * Scans a body and its leg chains from the world and plans each leg: the
 * body flood fill, the chain walk from every root, feet, and each leg's
 * hinge axis, yaw and position on the body.
 */
public final class LegScan {

    private LegScan() {}

    /** Blocks with this tag are never assembled into a body or a leg. */
    public static final class_6862<class_2248> NEVER_ASSEMBLE =
            class_6862.method_40092(class_7924.field_41254, Striders.id("never_assemble"));
    /** Body flood-fill cap. */
    private static final int MAX_BODY = 4096;
    /** Block cap for a single segment. */
    private static final int MAX_SEGMENT = 512;
    /** Joint cap for a single chain. */
    private static final int MAX_JOINTS_PER_LEG = 32;

    /** One chain joint as seen in the world. */
    public record JointInfo(class_2338 pos, class_2350 facing, boolean swivel,
                            double offset,     // the authored pose, radians
                            int parentSet,     // free-segment index above, -1 = body
                            int childSet,      // free-segment index below (this set's end)
                            @Nullable class_2350 lock) {
        /** The side the joint is locked against, if any. */
        public @Nullable class_2350 lock() {
            return lock;
        }
    }

    /**
     * One leg chain: its joints and segments. {@code foot} is the contact point
     * in world space (a foot block's base centre, or the centre of the lowest
     * layer of the last segment when the tip is bare). {@code footed} says a
     * foot is mounted; {@code armed} says some joint is set to arm mode.
     */
    public record ChainInfo(List<JointInfo> joints, List<Set<class_2338>> segments,
                            class_243 foot, boolean footed, boolean armed, LegFootBlock.Kind footKind) {}

    /** A planned chain: hinge axis, base yaw and its place along and across the body. */
    public record Planned(ChainInfo chain, class_243 hingeAxis, double baseYaw,
                          double along, double across, boolean swivel, boolean arm) {}

    /** A scanned body: its blocks plus all of its planned legs. */
    public record Plan(Set<class_2338> hull, List<Planned> legs) {}

    /** Not air, no fluid, not tagged {@link #NEVER_ASSEMBLE} and not bedrock. */
    public static boolean assemblable(class_2680 state) {
        return !state.method_26215() && state.method_26227().method_15769()
                && !state.method_26164(NEVER_ASSEMBLE) && !state.method_27852(class_2246.field_9987);
    }

    /** The locked side of the joint at {@code pos}, or null. */
    private static @Nullable class_2350 lock(class_1937 level, class_2338 pos) {
        return level.method_8321(pos) instanceof LegJointBlockEntity j ? j.locked() : null;
    }

    private static int offset(class_1937 level, class_2338 pos) {
        return level.method_8321(pos) instanceof LegJointBlockEntity j ? j.restOffset() : 0;
    }

    /** Whether the joint at {@code pos} is set to {@link LimbMode#ARM}. */
    private static boolean arm(class_1937 level, class_2338 pos) {
        return level.method_8321(pos) instanceof LegJointBlockEntity j
                && j.limbMode() == LimbMode.ARM;
    }

    /**
     * A locked joint closes any step except along its pointing direction or its
     * lock direction. Used by both {@link #gather} and {@link #gatherAll}.
     */
    private static boolean lockedOut(class_1937 level, class_2338 from, class_2680 fs, class_2350 d,
                                     class_2338 to, class_2680 ts) {
        if (fs.method_26204() instanceof LegJointBlock) {
            class_2350 lock = lock(level, from);
            // Leaving a locked joint is allowed only toward its lock side or its pointing side.
            if (lock != null && d != lock && d != fs.method_11654(LegJointBlock.FACING)) return true;
        }
        if (ts.method_26204() instanceof LegJointBlock) {
            class_2350 lock = lock(level, to);
            // On entry the joint sees the step from its own side, d reversed, so the same two
            // sides are the only ones open.
            if (lock != null && d.method_10153() != lock && d.method_10153() != ts.method_11654(LegJointBlock.FACING)) return true;
        }
        return false;
    }

    /** Floods never continue downward out of a foot. */
    private static boolean soleDown(class_2680 from, class_2350 d) {
        // This keeps a foot from flooding into whatever it stands on.
        return d == class_2350.field_11033 && from.method_26204() instanceof LegFootBlock;
    }

    /**
     * The assembly scan and plan: body flood fill, chain walk from every root,
     * then each leg's outward direction, hinge axis and placement. Null when
     * the body grows past {@link #MAX_BODY}.
     */
    public static @Nullable Plan analyse(class_1937 level, class_2338 corePos, class_2350 facing) {
        Set<class_2338> hull = gather(level, corePos, Set.of(), MAX_BODY);
        if (hull == null) return null;
        // Chains add their blocks to used, so a block claimed by an earlier root is closed to
        // later ones.
        Set<class_2338> used = new HashSet<>(hull);
        List<ChainInfo> chains = new ArrayList<>();
        for (class_2338 root : roots(level, hull)) {
            ChainInfo chain = walkChain(level, root, used);
            if (chain != null) chains.add(chain);
        }
        class_243 fwd = class_243.method_24954(facing.method_10163());
        class_243 right = class_243.method_24954(facing.method_10170().method_10163());
        double cx = 0, cz = 0;
        for (ChainInfo c : chains) {
            cx += c.joints().get(0).pos().method_10263() + 0.5;
            cz += c.joints().get(0).pos().method_10260() + 0.5;
        }
        // Math.max avoids dividing by zero when there are no chains. The centre is then unused.
        cx /= Math.max(1, chains.size());
        cz /= Math.max(1, chains.size());
        boolean anyFooted = chains.stream().anyMatch(ChainInfo::footed);
        List<Planned> planned = new ArrayList<>();
        for (ChainInfo c : chains) {
            // A chain without a foot becomes an arm whenever some other chain has one. For
            // example, four footed legs plus one bare chain make the bare one an arm.
            boolean arm = c.armed() || (!c.footed() && anyFooted);
            JointInfo root = c.joints().get(0);
            boolean swivel = c.joints().stream().anyMatch(JointInfo::swivel);
            class_243 builtReach = new class_243(c.foot().field_1352 - (root.pos().method_10263() + 0.5), 0,
                    c.foot().field_1350 - (root.pos().method_10260() + 0.5));
            // Outward direction: forward for a hanging swivel chain, else toward
            // the foot, else along a horizontal root, else away from the centre
            // of all roots.
            boolean hanging = builtReach.method_1027() <= 0.25 && root.facing() == class_2350.field_11033;
            class_243 out;
            if (swivel && hanging) {
                out = fwd;
            } else if (builtReach.method_1027() > 0.25) {
                out = builtReach.method_1029();
            } else if (root.facing().method_10166().method_10179()) {
                out = class_243.method_24954(root.facing().method_10163());
            } else {
                out = new class_243(root.pos().method_10263() + 0.5 - cx, 0,
                        root.pos().method_10260() + 0.5 - cz);
                // 0.09 is 0.3 blocks squared. A root that close to the centre of all roots falls
                // back to the right vector.
                out = out.method_1027() < 0.09 ? right : out.method_1029();
            }
            for (JointInfo j : c.joints()) {
                if (j.swivel() && j.facing().method_10166() == class_2350.class_2351.field_11052) {
                    // the first vertical swivel turns the outward direction by its resting offset
                    double turn = j.offset() * j.facing().method_10164();
                    out = new class_243(out.field_1352 * Math.cos(turn) + out.field_1350 * Math.sin(turn), 0,
                            -out.field_1352 * Math.sin(turn) + out.field_1350 * Math.cos(turn));
                    break;
                }
            }
            // Arms, and hinge chains whose root has FACING field_11033, swing in the forward
            // plane. Every other chain uses its outward direction.
            class_243 plane = !arm && (swivel || root.facing() != class_2350.field_11033) ? out : fwd;
            // The axis is up × plane, so it is horizontal. A plane of (1,0,0) gives the axis
            // (0,0,-1).
            class_243 axis = new class_243(0, 1, 0).method_1036(plane).method_1029();
            double dx = root.pos().method_10263() + 0.5 - cx, dz = root.pos().method_10260() + 0.5 - cz;
            planned.add(new Planned(c, axis,
                    Math.atan2(-plane.field_1350, plane.field_1352),
                    dx * fwd.field_1352 + dz * fwd.field_1350, dx * right.field_1352 + dz * right.field_1350,
                    swivel, arm));
        }
        // frontmost legs first
        planned.sort(Comparator.comparingDouble(p -> -p.along()));
        return new Plan(hull, planned);
    }

    /** Joint roots on the body's edge: joints whose pointing side steps into a free block. */
    private static List<class_2338> roots(class_1937 level, Set<class_2338> body) {
        List<class_2338> out = new ArrayList<>();
        for (class_2338 p : body) {
            class_2680 s = level.method_8320(p);
            if (s.method_26204() instanceof LegJointBlock) {
                class_2338 child = p.method_10093(s.method_11654(LegJointBlock.FACING));
                if (!body.contains(child) && assemblable(level.method_8320(child))) {
                    out.add(p);
                }
            }
        }
        // Roots are ordered by packed position, so the same structure always claims blocks in the
        // same order.
        out.sort(Comparator.comparingLong(class_2338::method_10063));  // deterministic order
        return out;
    }

    /** Walks one chain: segments joined by the joints on their surface. */
    private static @Nullable ChainInfo walkChain(class_1937 level, class_2338 rootJoint, Set<class_2338> used) {
        List<JointInfo> joints = new ArrayList<>();
        List<Set<class_2338>> segments = new ArrayList<>();
        int parentSet = -1;
        class_2338 joint = rootJoint;
        while (joint != null && joints.size() < MAX_JOINTS_PER_LEG) {
            class_2680 js = level.method_8320(joint);
            class_2350 facing = js.method_11654(LegJointBlock.FACING);
            // Each segment starts just past the joint's pointing face and stops at other joints'
            // faces and at blocks already used.
            Set<class_2338> seg = gather(level, joint.method_10093(facing), used, MAX_SEGMENT);
            // A stop here keeps the segments found so far. An over-cap or empty first segment
            // gives no chain.
            if (seg == null || seg.isEmpty()) break;  // over MAX_SEGMENT or nothing there: don't bind it
            used.addAll(seg);
            segments.add(seg);
            boolean swivel = ((LegJointBlock) js.method_26204()).isSwivel();
            joints.add(new JointInfo(joint, facing, swivel,
                    Math.toRadians(offset(level, joint)),
                    parentSet, segments.size() - 1, lock(level, joint)));
            parentSet = segments.size() - 1;

            // exits: joints in the segment pointing at an unclaimed free block.
            // Several exits can share a segment; the best one continues the
            // chain and the rest are folded into this segment.
            List<class_2338> exits = new ArrayList<>();
            for (class_2338 p : seg) {
                class_2680 s = level.method_8320(p);
                if (s.method_26204() instanceof LegJointBlock) {
                    class_2338 child = p.method_10093(s.method_11654(LegJointBlock.FACING));
                    if (!seg.contains(child) && !used.contains(child) && assemblable(level.method_8320(child))) {
                        exits.add(p);
                    }
                }
            }
            exits.sort(Comparator.comparingLong(class_2338::method_10063));
            joint = null;
            Set<class_2338> nextTree = Set.of();
            double bestScore = Double.NEGATIVE_INFINITY;
            for (class_2338 p : exits) {
                // gatherAll crosses joints, so the whole tree beyond an exit is scored, not just
                // its first segment.
                Set<class_2338> tree = gatherAll(level, p.method_10093(level.method_8320(p).method_11654(LegJointBlock.FACING)), used);
                boolean foot = false;
                int minY = Integer.MAX_VALUE;
                for (class_2338 t : tree) {
                    foot |= level.method_8320(t).method_26204() instanceof LegFootBlock;
                    minY = Math.min(minY, t.method_10264());
                }
                // prefer branches carrying a foot, then the one reaching lowest
                double score = (foot ? 1_000_000.0 : 0.0) - minY;
                if (score > bestScore) {
                    bestScore = score;
                    joint = p;
                    nextTree = tree;
                }
            }
            // every other branch is folded into this segment and claimed, so no
            // two chains share a block
            for (class_2338 p : exits) {
                if (p.equals(joint)) continue;
                Set<class_2338> exclude = new HashSet<>(used);
                // The chosen continuation's tree is excluded, so folded branches cannot take its
                // blocks. It is not added to used, so the next loop pass can still gather it.
                exclude.addAll(nextTree);
                Set<class_2338> branch = gatherAll(level,
                        p.method_10093(level.method_8320(p).method_11654(LegJointBlock.FACING)), exclude);
                seg.addAll(branch);
                used.addAll(branch);
            }
        }
        if (segments.isEmpty()) return null;
        // foot: a foot block on the last segment sets the kind; a bare tip
        // counts as normal
        Set<class_2338> last = segments.get(segments.size() - 1);
        LegFootBlock.Kind kind = null;
        for (class_2338 p : last) {
            // If a segment has several feet, the last one met in set order sets the kind.
            if (level.method_8320(p).method_26204() instanceof LegFootBlock f) kind = f.kind;
        }
        boolean armed = joints.stream().anyMatch(j -> arm(level, j.pos()));
        return new ChainInfo(joints, segments, footContact(level, last), kind != null,
                armed, kind != null ? kind : LegFootBlock.Kind.NORMAL);
    }

    /** A foot's base centre when the segment has one, else the centre of its lowest layer. */
    private static class_243 footContact(class_1937 level, Set<class_2338> seg) {
        for (class_2338 p : seg) {
            if (level.method_8320(p).method_26204() instanceof LegFootBlock) {
                return new class_243(p.method_10263() + 0.5, p.method_10264(), p.method_10260() + 0.5);
            }
        }
        // Segments are only stored when non-empty, so n is at least 1 below.
        int minY = Integer.MAX_VALUE;
        for (class_2338 p : seg) minY = Math.min(minY, p.method_10264());
        double x = 0, z = 0;
        int n = 0;
        for (class_2338 p : seg) {
            if (p.method_10264() == minY) {
                x += p.method_10263() + 0.5;
                z += p.method_10260() + 0.5;
                n++;
            }
        }
        // The y is the block coordinate of the lowest layer, not its centre.
        return new class_243(x / n, minY, z / n);
    }

    /**
     * Flood fill of assemblable blocks that doesn't cross joint pointing faces
     * or locks. Null when it grows past {@code max}.
     */
    private static @Nullable Set<class_2338> gather(class_1937 level, class_2338 origin, Set<class_2338> exclude, int max) {
        // starting on an excluded or unassemblable block yields nothing
        if (exclude.contains(origin) || !assemblable(level.method_8320(origin))) return Set.of();
        Set<class_2338> out = new HashSet<>();
        ArrayDeque<class_2338> queue = new ArrayDeque<>();
        out.add(origin);
        queue.add(origin);
        while (!queue.isEmpty()) {
            class_2338 from = queue.poll();
            class_2680 fs = level.method_8320(from);
            for (class_2350 d : class_2350.values()) {
                class_2338 to = from.method_10093(d);
                if (out.contains(to) || exclude.contains(to)) continue;
                class_2680 ts = level.method_8320(to);
                if (assemblable(ts) && !soleDown(fs, d)
                        // a joint's pointing face is crossed from neither side
                        && !(fs.method_26204() instanceof LegJointBlock && fs.method_11654(LegJointBlock.FACING) == d)
                        && !(ts.method_26204() instanceof LegJointBlock && ts.method_11654(LegJointBlock.FACING) == d.method_10153())
                        // a locked joint keeps its side
                        && !lockedOut(level, from, fs, d, to, ts)) {
                    // This check runs before adding, so the result holds at most max blocks and
                    // one more returns null.
                    if (out.size() >= max) return null;
                    out.add(to);
                    queue.add(to);
                }
            }
        }
        return out;
    }

    /**
     * Flood fill like {@link #gather}, but crossing joint pointing faces. Stops
     * growing once it reaches {@link #MAX_SEGMENT} blocks.
     */
    private static Set<class_2338> gatherAll(class_1937 level, class_2338 origin, Set<class_2338> exclude) {
        Set<class_2338> out = new HashSet<>();
        if (exclude.contains(origin) || !assemblable(level.method_8320(origin))) return out;
        ArrayDeque<class_2338> queue = new ArrayDeque<>();
        out.add(origin);
        queue.add(origin);
        // The cap is checked once per dequeued block. The last expansion can push the set a few
        // blocks past MAX_SEGMENT.
        while (!queue.isEmpty() && out.size() < MAX_SEGMENT) {
            class_2338 from = queue.poll();
            for (class_2350 d : class_2350.values()) {
                class_2338 to = from.method_10093(d);
                if (out.contains(to) || exclude.contains(to) || !assemblable(level.method_8320(to))
                        || soleDown(level.method_8320(from), d)) continue;
                // a locked joint keeps its side
                if (lockedOut(level, from, level.method_8320(from), d, to, level.method_8320(to))) continue;
                out.add(to);
                queue.add(to);
            }
        }
        return out;
    }

    /**
     * Rotates {@code axis} back through the resting offsets of the swivel joints
     * before {@code upTo}, last joint first, and normalizes it.
     */
    public static class_243 unturned(class_243 axis, List<JointInfo> joints, int upTo) {
        // The swivels are undone last to first: a rotation about each swivel's facing by minus its
        // offset.
        for (int i = upTo - 1; i >= 0; i--) {
            JointInfo s = joints.get(i);
            // Hinges and zero offsets leave the axis as it is.
            if (!s.swivel() || s.offset() == 0) continue;
            class_243 k = class_243.method_24954(s.facing().method_10163());
            double c = Math.cos(-s.offset()), sn = Math.sin(-s.offset());
            axis = axis.method_1021(c).method_1019(k.method_1036(axis).method_1021(sn))
                    .method_1019(k.method_1021(k.method_1026(axis) * (1 - c)));
        }
        return axis.method_1029();
    }
}
