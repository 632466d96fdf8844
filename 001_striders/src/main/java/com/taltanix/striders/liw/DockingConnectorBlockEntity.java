package com.taltanix.striders.liw;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.core.api.ships.PhysShip;
import org.valkyrienskies.core.api.world.PhysLevel;
import org.valkyrienskies.core.internal.joints.VSFixedJoint;
import org.valkyrienskies.core.internal.joints.VSJointPose;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/**
 * Docking port: two connector blocks on different bodies that magnetically pull
 * together and lock into a fixed joint.
 *
 * A port only searches while it is redstone powered, and only latches onto another
 * powered, unpartnered port on a different body. Both ports must stay powered or
 * the pair releases.
 *
 * Closer than 2.5 blocks and roughly opposed, the pair pulls together. Once the tips
 * are within 0.15 blocks and the normals face each other for more than 5 ticks in a
 * row, the pair locks into a VSFixedJoint. If that does not happen within
 * GIVE_UP_TICKS, the ports release.
 */
public class DockingConnectorBlockEntity extends class_2586 {

    /** Max distance tip-to-tip at which a search can latch. */
    private static final double CATCH = 2.5;
    /** Tips this close counts as arrived. */
    private static final double LOCK_GAP = 0.15;
    /** cos tolerance for "the two ports point at each other" */
    private static final double LOCK_DOT = -0.995;
    /** Ticks of pulling without locking before the pair gives up. */
    private static final int GIVE_UP_TICKS = 200;

    /** Powered connector positions per world, scanned when searching for a partner. */
    private static final Map<class_1937, Set<class_2338>> ACTIVE = new WeakHashMap<>();

    /**
     * Position of the other port, or null when free. search sets it on both ports together, and
     * undock clears it on both.
     */
    @Nullable public class_2338 partner;
    /** Only the controller side drives the link. */
    public boolean controller;
    /**
     * Set on both ports in the same tick once alignment holds.
     */
    public boolean locked;

    /**
     * Consecutive aligned ticks. Any tick out of tolerance resets it to 0.
     */
    private int aligned;
    /**
     * Pulling ticks since the latch. search resets it on the controller.
     */
    private int drawing;
    /**
     * Not saved. method_11014 resets it, so a locked pair that is reloaded requests its joint
     * again.
     */
    private transient boolean jointAsked;

    public DockingConnectorBlockEntity(class_2338 pos, class_2680 state) {
        super(LiwContent.DOCKING_CONNECTOR_BE, pos, state);
    }

    private class_2350 facing() {
        return method_11010().method_11654(DockingConnectorBlock.FACING);
    }

    /** Tip of a port in its own block space: the block centre pushed one block out along facing. */
    static Vector3d tip(class_2338 pos, class_2680 state) {
        class_2350 f = state.method_11654(DockingConnectorBlock.FACING);
        // Example: pos (0,64,0) with a facing of (1,0,0) gives a tip at (1.5, 64.5, 0.5).
        return new Vector3d(pos.method_10263() + 0.5 + f.method_10148(),
                pos.method_10264() + 0.5 + f.method_10164(),
                pos.method_10260() + 0.5 + f.method_10165());
    }

    private static Vector3d normal(class_2680 state) {
        class_2350 f = state.method_11654(DockingConnectorBlock.FACING);
        return new Vector3d(f.method_10148(), f.method_10164(), f.method_10165());
    }

    private static long shipId(class_3218 level, class_2338 pos) {
        LoadedServerShip s = VSGameUtilsKt.getShipObjectManagingPos(level, pos);
        // -1 means "not on a ship". Two ports placed in the world both give -1, so search never
        // pairs them.
        return s == null ? -1L : s.getId();
    }

    private static Vector3d toWorld(class_3218 level, Vector3d p) {
        // The ship is looked up at the block p falls in, not at the port that produced p.
        LoadedServerShip s = VSGameUtilsKt.getShipObjectManagingPos(level, class_2338.method_49637(p.x, p.y, p.z));
        return s == null ? new Vector3d(p) : s.getShipToWorld().transformPosition(new Vector3d(p));
    }

    private static Quaterniondc rotation(class_3218 level, class_2338 pos) {
        LoadedServerShip s = VSGameUtilsKt.getShipObjectManagingPos(level, pos);
        return s == null ? new Quaterniond() : s.getTransform().getShipToWorldRotation();
    }

    private Object key() {
        class_2338 own = field_11867;
        class_2338 other = partner == null ? field_11867 : partner;
        // Orders the two positions by packed long, so both ports build the same key. With no
        // partner, both entries are this position.
        return own.method_10063() < other.method_10063()
                ? List.of("dock", own, other) : List.of("dock", other, own);
    }

    private void sync() {
        method_5431();
        if (field_11863 == null || field_11863.field_9236) return;
        class_2680 state = method_11010();
        boolean docked = locked && partner != null;
        if (state.method_11654(DockingConnectorBlock.DOCKED) != docked) {
            // Only rewrite the block state when the DOCKED flag changes.
            field_11863.method_8652(field_11867, state.method_11657(DockingConnectorBlock.DOCKED, docked), 3);
        } else {
            // Same state: still sends an update so clients receive the changed partner and locked
            // data.
            field_11863.method_8413(field_11867, state, state, 2);
        }
        field_11863.method_8455(field_11867, state.method_26204());
    }

    @Nullable
    private DockingConnectorBlockEntity partnerBe() {
        // The partner counts only if it is a port pointing back at this one. A one-sided link
        // yields null, and the tick then undocks.
        return partner != null && field_11863 != null
                && field_11863.method_8321(partner) instanceof DockingConnectorBlockEntity p
                && field_11867.equals(p.partner) ? p : null;
    }

    /** Releases the joint and unlatches both ports. Does nothing without a partner. */
    void undock() {
        if (partner == null) return;
        // Cleared while partner is still set. After partner = null, key() would give the self-only
        // key and miss the joint.
        JointHub.set(key(), null);
        // Read before partner is cleared, because partnerBe needs it.
        DockingConnectorBlockEntity p = partnerBe();
        // Captured before the reset, so the release sound plays only for a locked pair.
        boolean wasLocked = locked;
        partner = null;
        locked = false;
        jointAsked = false;
        sync();
        if (p != null) {
            p.partner = null;
            p.locked = false;
            p.jointAsked = false;
            p.sync();
        }
        if (wasLocked && field_11863 != null) {
            field_11863.method_8396(null, field_11867, class_3417.field_15228,
                    class_3419.field_15245, 0.7f, 1.3f);
        }
    }

    void serverTick() {
        if (!(field_11863 instanceof class_3218 sl)) return;
        boolean powered = method_11010().method_11654(DockingConnectorBlock.POWERED);
        // Re-registered every tick, so membership in ACTIVE follows POWERED.
        var activeSet = ACTIVE.computeIfAbsent(field_11863, k -> new HashSet<>());
        if (powered) activeSet.add(field_11867);
        else activeSet.remove(field_11867);

        if (partner != null) {
            // Returning before the power check keeps an unloaded partner latched or locked until
            // it loads again.
            if (!sl.method_8477(partner)) return; // endpoint offline: hold the dock as-is
            DockingConnectorBlockEntity p = partnerBe();
            if (!powered || p == null || !p.method_11010().method_11654(DockingConnectorBlock.POWERED)) {
                undock(); // one side shut off, or the block is gone
                return;
            }
            // Only the port that found the other drives pulling and locking. The other side only
            // checks power and presence.
            if (controller) work(sl, p);
            return;
        }

        if (powered) search(sl, activeSet);
    }

    /** Latches onto the first powered, unpartnered port on another body within reach. */
    private void search(class_3218 sl, Set<class_2338> active) {
        long mine = shipId(sl, field_11867);
        Vector3d tipA = toWorld(sl, tip(field_11867, method_11010()));
        Vector3d nA = rotation(sl, field_11867).transform(normal(method_11010()));
        // Iterates over a copy because stale entries are removed from the set during the loop.
        for (class_2338 other : active.toArray(new class_2338[0])) {
            if (other.equals(field_11867)) continue;
            if (!(sl.method_8321(other) instanceof DockingConnectorBlockEntity otherBe)
                    || otherBe.partner != null
                    || !otherBe.method_11010().method_11654(DockingConnectorBlock.POWERED)) {
                active.remove(other); // stale
                continue;
            }
            long theirs = shipId(sl, other);
            if (theirs == mine) continue; // never dock to our own structure
            Vector3d tipB = toWorld(sl, tip(other, otherBe.method_11010()));
            Vector3d nB = rotation(sl, other).transform(normal(otherBe.method_11010()));
            // Distance is measured between tips in world space, after each ship's transform.
            if (tipA.distance(tipB) > CATCH) continue;
            // Tips must hang anti-parallel, roughly.
            if (nA.dot(nB) > -0.70) continue;
            partner = other.method_10062();
            // The searcher becomes controller and the found port does not, so exactly one side
            // calls work.
            controller = true;
            locked = false;
            drawing = 0;
            aligned = 0;
            otherBe.partner = field_11867.method_10062();
            otherBe.controller = false;
            otherBe.locked = false;
            // Both ports sync, so both store the link and both comparator outputs move to 7.
            sync();
            otherBe.sync();
            sl.method_8396(null, field_11867, class_3417.field_15134,
                    class_3419.field_15245, 0.6f, 1.5f);
            return;
        }
    }

    private void work(class_3218 sl, DockingConnectorBlockEntity p) {
        class_2338 selfPos = field_11867;
        class_2338 partnerPos = partner;
        Vector3d la = tip(selfPos, method_11010());
        Vector3d lb = tip(partnerPos, p.method_11010());

        ShipLinks.End endA = ShipLinks.End.at(sl, la);
        ShipLinks.End endB = ShipLinks.End.at(sl, lb);
        // Put the ship end first when only one side is on a ship.
        if (endA.ship() < 0 && endB.ship() >= 0) {
            ShipLinks.End swap = endA;
            endA = endB;
            endB = swap;
        }
        // Normals follow whichever port ended up on which side.
        Vector3d na = normal(endA.local().equals(la) ? method_11010() : p.method_11010());
        Vector3d nb = normal(endA.local().equals(la) ? p.method_11010() : method_11010());

        if (locked) {
            // Locked: keep the link registered without force, and ask for the joint if not done yet.
            ShipLinks.put(sl, key(), endA, endB, (self, w) -> {});
            if (!jointAsked) askJoint(sl, endA, endB, na);
            return;
        }

        ShipLinks.put(sl, key(), endA, endB, new Magnet(endA, endB, na, nb));
        Vector3d wa = toWorld(sl, new Vector3d(endA.local()));
        Vector3d wb = toWorld(sl, new Vector3d(endB.local()));
        Vector3d dirA = rotation(sl, class_2338.method_49637(endA.local().x(), endA.local().y(), endA.local().z()))
                .transform(new Vector3d(na));
        Vector3d dirB = rotation(sl, class_2338.method_49637(endB.local().x(), endB.local().y(), endB.local().z()))
                .transform(new Vector3d(nb));
        // Locking needs 6 consecutive ticks within 0.15 blocks and about 6 degrees of opposite.
        aligned = wa.distance(wb) < LOCK_GAP && dirA.dot(dirB) < LOCK_DOT ? aligned + 1 : 0;
        if (aligned > 5) {
            locked = true;
            p.locked = true;
            askJoint(sl, endA, endB, na);
            sync();
            p.sync();
            sl.method_8396(null, selfPos, class_3417.field_14819,
                    class_3419.field_15245, 0.9f, 0.7f);
        } else if (++drawing > GIVE_UP_TICKS) {
            undock(); // arrival never happened
        }
    }

    private void askJoint(class_3218 sl, ShipLinks.End a, ShipLinks.End b, Vector3d na) {
        // Frame A turns +X onto the port normal; frame B is the same world orientation in B's body space.
        Quaterniondc ra = rotation(sl, class_2338.method_49637(a.local().x(), a.local().y(), a.local().z()));
        Quaterniondc rb = b.ship() < 0 ? new Quaterniond()
                : rotation(sl, class_2338.method_49637(b.local().x(), b.local().y(), b.local().z()));
        // frameA rotates +X onto the port normal.
        Quaterniond frameA = new Quaterniond().rotationTo(1, 0, 0, na.x, na.y, na.z);
        Quaterniond world = new Quaterniond(ra).mul(frameA);
        // frameB = rb⁻¹·ra·frameA. Both frames give the same world orientation at request time, so
        // the joint fixes the current relative rotation.
        Quaterniond frameB = new Quaterniond(rb).invert().mul(world);
        VSFixedJoint joint = new VSFixedJoint(
                a.ship(), new VSJointPose(a.local(), frameA),
                b.ship() < 0 ? null : b.ship(), new VSJointPose(b.local(), frameB),
                null, 1.0e-10);
        JointHub.set(key(), joint);
        jointAsked = true;
    }

    /**
     * Damped spring pull between the two tips, scaled by the reduced mass and capped,
     * plus a torque that turns the port normals antiparallel.
     */
    record Magnet(ShipLinks.End a, ShipLinks.End b, Vector3d na, Vector3d nb) implements ShipLinks.Link {
        private static final double K = 25.0;
        private static final double C = 10.0;
        private static final double MOST = 60.0;

        @Override
        public void physTick(PhysShip self, PhysLevel world) {
            Vector3d pa = a.world(world);
            Vector3d pb = b.world(world);
            if (pa == null || pb == null) return;
            double mu = ShipLinks.reducedMass(a.mass(world), b.mass(world));
            if (mu <= 0) return;

            Vector3d rel = b.velocity(world, pb).sub(a.velocity(world, pa));
            // f = mu·(K·gap + C·relative velocity). Example: a 2.5-block gap at rest gives
            // 62.5·mu, which is capped to 60·mu.
            Vector3d f = new Vector3d(pb).sub(pa).mul(K).add(rel.mul(C)).mul(mu);
            // The cap scales with mu, which bounds the relative acceleration at 60.
            if (f.length() > mu * MOST) f.normalize(mu * MOST);
            ShipLinks.pull(world, a, pa, b, pb, f);

            // Frame matching: spin the normals antiparallel. Force alone cannot — a
            // one-point magnet only ever pulls the two sides to coincide.
            Vector3d wa = a.direction(world, na);
            Vector3d wb = b.direction(world, nb).negate();
            // The cross product is zero when the normals are opposite. Gain 20 sets the turning
            // rate, and 8 times the relative spin damps it.
            Vector3d alpha = wa.cross(wb).mul(20.0);
            PhysShip sa = a.body(world);
            PhysShip sb = b.body(world);
            // A missing body counts as not spinning.
            Vector3d spin = new Vector3d(sa == null ? new Vector3d() : new Vector3d(sa.getAngularVelocity()))
                    .sub(sb == null ? new Vector3d() : new Vector3d(sb.getAngularVelocity()));
            ShipLinks.turn(world, a, b, alpha.sub(spin.mul(8.0)));
        }
    }

    /** Per-thread re-entry guard for {@link #bridge}: lookups fired from our own calls back off. */
    private static final ThreadLocal<int[]> DEPTH = ThreadLocal.withInitial(() -> new int[1]);

    /**
     * While this port is locked, a lookup from any side except its facing is forwarded
     * to the block behind the partner port.
     */
    @Nullable
    public static <T> T bridge(class_1937 level, class_2338 pos, class_2680 state,
                               @Nullable class_2350 from, BlockApiLookup<T, class_2350> lookup) {
        int[] depth = DEPTH.get();
        // A lookup made from inside the forwarded find returns null. Without this, two locked
        // ports that forward to each other would recurse.
        if (depth[0] > 0) return null;
        if (!(level.method_8321(pos) instanceof DockingConnectorBlockEntity be)
                || !be.locked || be.partner == null) return null;
        // The facing side is not bridged.
        if (from == state.method_11654(DockingConnectorBlock.FACING)) return null;

        class_2680 other = level.method_8320(be.partner);
        if (!(other.method_26204() instanceof DockingConnectorBlock)) return null;
        class_2350 of = other.method_11654(DockingConnectorBlock.FACING);
        depth[0]++;
        try {
            // Queries the block behind the partner port, from the partner's facing side.
            return lookup.find(level, be.partner.method_10093(of.method_10153()), of);
        } finally {
            // Runs even if find throws, so the depth counter never stays raised.
            depth[0]--;
        }
    }

    @Override
    public void method_11012() {
        // Removed so searches stop seeing this port. search also drops stale entries on its own.
        if (field_11863 != null && !field_11863.field_9236) {
            var set = ACTIVE.get(field_11863);
            if (set != null) set.remove(field_11867);
        }
        super.method_11012();
    }

    @Override
    protected void method_11007(class_2487 tag) {
        super.method_11007(tag);
        if (partner != null) {
            // Only px is checked when loading, so when it is absent the port loads with no
            // partner.
            tag.method_10569("px", partner.method_10263());
            tag.method_10569("py", partner.method_10264());
            tag.method_10569("pz", partner.method_10260());
        }
        tag.method_10556("controller", controller);
        tag.method_10556("locked", locked);
    }

    @Override
    public void method_11014(class_2487 tag) {
        super.method_11014(tag);
        partner = tag.method_10545("px")
                ? new class_2338(tag.method_10550("px"), tag.method_10550("py"), tag.method_10550("pz")) : null;
        controller = tag.method_10577("controller");
        locked = tag.method_10577("locked");
        jointAsked = false;
    }

    // Sends the saved data to clients on chunk load and on block entity updates.
    @Override
    public class_2487 method_16887() {
        return method_38244();
    }

    @Override
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }
}
