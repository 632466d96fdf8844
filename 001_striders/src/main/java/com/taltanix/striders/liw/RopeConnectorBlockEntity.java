package com.taltanix.striders.liw;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;
import org.valkyrienskies.core.api.ships.PhysShip;
import org.valkyrienskies.core.api.world.PhysLevel;

/**
 * One end of every rope knotted at this connector. Each rope is stored at both ends;
 * every change is synced to clients, and an end whose partner connector is gone is
 * dropped after a short grace period.
 */
public class RopeConnectorBlockEntity extends class_2586 {
    /**
     * A connector holds at most this many rope ends. RopeItem checks the limit on both connectors
     * before it ties a rope, and on the first one before it starts a tie.
     */
    public static final int MAX_ROPES = 4;
    public static final double MAX_LENGTH = 48.0;
    public static final double MIN_LENGTH = 1.0;
    /**
     * Blocks reeled in per tick at signal 15. Smaller signals scale it down: signal 5 reels 0.1 *
     * 5 / 15, about 0.033 blocks per tick.
     */
    private static final double REEL_RATE = 0.1;

    public static final class Rope {
        public class_2338 other;
        /** The rope's length in blocks. Both ends share the value. */
        public double length;
        /** Rope items spent on this span; the length can't be let out past it. */
        public int paid;
        /** The end that submits the physics link for this rope. */
        public boolean owner;
        /**
         * Ticks in a row this end found its partner loaded but without a matching end. It resets
         * when the partner is found and is never saved, so a reload restarts the count.
         */
        int missing;

        Rope(class_2338 other, double length, int paid, boolean owner) {
            this.other = other;
            this.length = length;
            this.paid = paid;
            this.owner = owner;
        }
    }

    public final List<Rope> ropes = new ArrayList<>();
    /**
     * Ticks left before a batched sync of the partners. -1 means no sync is pending.
     */
    private int syncIn = -1;

    public RopeConnectorBlockEntity(class_2338 pos, class_2680 state) {
        super(LiwContent.ROPE_CONNECTOR_BE, pos, state);
    }

    /**
     * Null when no rope here runs to that position.
     */
    @Nullable
    public Rope ropeTo(class_2338 other) {
        for (Rope r : this.ropes) {
            if (r.other.equals(other)) return r;
        }
        return null;
    }

    void addRope(class_2338 other, double length, int paid, boolean owner) {
        this.ropes.add(new Rope(other.method_10062(), length, paid, owner));
        this.sync();
    }

    private void sync() {
        this.method_5431();
        // Only the server side sends the block update. Without a world, only the dirty mark is
        // set.
        if (this.field_11863 != null && !this.field_11863.field_9236) {
            this.field_11863.method_8413(this.field_11867, this.method_11010(), this.method_11010(), 2);
        }
    }

    /** Severs every rope here, detaching the other ends, and when {@code drop} is set drops
     *  the rope items each one used. Returns the number cut. */
    int cutAll(boolean drop) {
        if (this.field_11863 == null || this.ropes.isEmpty()) return 0;
        int n = this.ropes.size();
        for (Rope r : new ArrayList<>(this.ropes)) {
            // A partner that isn't a connector is skipped. Its leftover end, if any, is dropped by
            // that connector's own 40-tick check.
            if (this.field_11863.method_8321(r.other) instanceof RopeConnectorBlockEntity p) {
                p.ropes.removeIf(o -> o.other.equals(this.field_11867));
                p.sync();
            }
            if (drop) {
                int left = r.paid;
                // Items drop in stacks of at most 64, so 100 paid drops 64 and then 36. A rope
                // with nothing paid drops nothing.
                while (left > 0) {
                    int k = Math.min(64, left);
                    class_2248.method_9577(this.field_11863, this.field_11867, new class_1799(LiwContent.ROPE, k));
                    left -= k;
                }
            }
        }
        this.ropes.clear();
        this.sync();
        this.field_11863.method_8396(null, this.field_11867, class_3417.field_14975, class_3419.field_15245, 0.8f, 1.0f);
        return n;
    }

    /** Lets every rope here out (or in, for a negative amount) by the given blocks, kept
     *  between the minimum length and the rope paid for; the other end gets the same length.
     *  Returns the message showing the new length. */
    class_2561 letOut(double blocks) {
        if (this.ropes.isEmpty()) return class_2561.method_43471("taltanix_striders.rope.none");
        double shown = 0.0;
        for (Rope r : this.ropes) {
            // Clamped to the range from MIN_LENGTH to paid. With 10 paid, 9.5 let out by 2 gives
            // 10, and taken in by 20 gives 1.0.
            r.length = Math.max(MIN_LENGTH, Math.min(r.paid, r.length + blocks));
            // otherEnd also syncs the partner, so both connectors send the new length.
            Rope o = this.otherEnd(r);
            if (o != null) o.length = r.length;
            // With several ropes, only the last rope's length is reported.
            shown = r.length;
        }
        this.sync();
        // Letting out plays a lower pitch; taking in, or a zero amount, plays a higher one.
        if (this.field_11863 != null) {
            this.field_11863.method_8396(null, this.field_11867, class_3417.field_24064, class_3419.field_15245, 0.6f,
                    blocks > 0.0 ? 0.8f : 1.2f);
        }
        return class_2561.method_43469("taltanix_striders.rope.length", String.format("%.1f", shown));
    }

    @Nullable
    private Rope otherEnd(Rope r) {
        // Null when there is no world or no connector at the other position. The partner is synced
        // only when it holds the matching end.
        if (this.field_11863 == null || !(this.field_11863.method_8321(r.other) instanceof RopeConnectorBlockEntity p)) return null;
        Rope o = p.ropeTo(this.field_11867);
        if (o != null) p.sync();
        return o;
    }

    /** Both ends run this; only the owning end submits the physics link. A powered winch
     *  reels its ropes in, faster with a stronger signal, and ropes whose other end is gone
     *  are dropped after 40 ticks. */
    void serverTick() {
        // Client worlds and empty connectors do nothing.
        if (!(this.field_11863 instanceof class_3218 sl) || this.ropes.isEmpty()) return;
        boolean winch = this.method_11010().method_26204() instanceof RopeConnectorBlock b && b.winch;
        // Only a winch reads the signal, so other connectors never reel.
        int signal = winch ? sl.method_49804(this.field_11867) : 0;
        boolean changed = false;
        for (Rope r : new ArrayList<>(this.ropes)) {
            // While the partner's position isn't loaded, the rope neither counts toward removal
            // nor submits a link.
            if (!sl.method_8477(r.other)) continue;
            // A partner counts only if it still holds an end pointing back here. A connector
            // without that end is treated as gone.
            RopeConnectorBlockEntity p = sl.method_8321(r.other) instanceof RopeConnectorBlockEntity be
                    && be.ropeTo(this.field_11867) != null ? be : null;
            if (p == null) {
                // The rope is removed on the 41st missing tick in a row. Removing it here is
                // allowed because the loop walks a copy.
                if (++r.missing > 40) {
                    this.ropes.remove(r);
                    changed = true;
                }
                continue;
            }
            r.missing = 0;
            // At signal 15, a 10-block rope reaches the minimum after (10 - 1) / 0.1 = 90 ticks.
            if (signal > 0 && r.length > MIN_LENGTH) {
                r.length = Math.max(MIN_LENGTH, r.length - REEL_RATE * signal / 15.0);
                Rope o = p.ropeTo(this.field_11867);
                if (o != null) o.length = r.length;
                if (this.syncIn < 0) this.syncIn = 5; // batch client updates while reeling
            }
            // Only the owning end submits the link, so each rope enters the physics once.
            if (!r.owner) continue;
            ShipLinks.End a = ShipLinks.End.at(sl, RopeConnectorBlock.knot(this.field_11867, this.method_11010()));
            ShipLinks.End b = ShipLinks.End.at(sl, RopeConnectorBlock.knot(r.other, p.method_11010()));
            // The key holds both positions in owner order. Submitting every tick refreshes the
            // short expiry and carries the current length.
            ShipLinks.put(sl, List.of("rope", this.field_11867, r.other), a, b,
                    new RopeLink(a, b, r.length));
        }
        // The countdown reaches zero 5 ticks after it is set, then returns to -1.
        if (this.syncIn >= 0 && this.syncIn-- == 0) {
            changed = true;
            // Partners are synced only while this entity is still the one at its position.
            if (sl.method_8321(this.field_11867) == this) {
                for (Rope r : this.ropes) {
                    if (sl.method_8321(r.other) instanceof RopeConnectorBlockEntity p) p.sync();
                }
            }
        }
        if (changed) this.sync();
    }

    // A rope only resists stretching: a damped one-way spring that pulls when the ends are
    // farther apart than the length and never pushes them apart.
    record RopeLink(ShipLinks.End a, ShipLinks.End b, double length) implements ShipLinks.Link {
        /**
         * K acts per block of stretch and C per unit of separating speed, both times the reduced
         * mass. The force is capped at 600 times the reduced mass. A 0.5-block stretch at rest
         * gives 50 times the reduced mass.
         */
        private static final double K = 100.0, C = 20.0, MOST = 600.0;

        @Override
        public void physTick(PhysShip self, PhysLevel world) {
            Vector3d pa = this.a.world(world), pb = this.b.world(world);
            if (pa == null || pb == null) return;
            Vector3d d = new Vector3d(pb).sub(pa);
            double dist = d.length();
            // Slack or coincident ends get no force. The small cutoff also keeps the division
            // below finite.
            if (dist <= this.length || dist < 1.0e-6) return;
            Vector3d dir = d.div(dist);
            double sep = this.b.velocity(world, pb).sub(this.a.velocity(world, pa)).dot(dir);
            double mu = ShipLinks.reducedMass(this.a.mass(world), this.b.mass(world));
            // Both ends immovable: there is nothing to pull.
            if (mu <= 0.0) return;
            double t = mu * (K * (dist - this.length) + C * sep);
            // Ends closing quickly can make the damping term win. A rope never pushes, so nothing
            // is applied then.
            if (t <= 0.0) return;
            ShipLinks.pull(world, this.a, pa, this.b, pb, new Vector3d(dir).mul(Math.min(t, mu * MOST)));
        }
    }

    @Override
    protected void method_11007(class_2487 tag) {
        super.method_11007(tag);
        class_2499 list = new class_2499();
        for (Rope r : this.ropes) {
            class_2487 t = new class_2487();
            t.method_10569("x", r.other.method_10263());
            t.method_10569("y", r.other.method_10264());
            t.method_10569("z", r.other.method_10260());
            t.method_10549("length", r.length);
            t.method_10569("paid", r.paid);
            t.method_10556("owner", r.owner);
            list.add(t);
        }
        tag.method_10566("ropes", list);
    }

    @Override
    public void method_11014(class_2487 tag) {
        super.method_11014(tag);
        // Clearing first makes a load replace the list rather than append to it.
        this.ropes.clear();
        // Type 10 selects compound entries.
        for (class_2520 t : tag.method_10554("ropes", 10)) {
            class_2487 c = (class_2487) t;
            this.ropes.add(new Rope(new class_2338(c.method_10550("x"), c.method_10550("y"), c.method_10550("z")),
                    c.method_10574("length"), c.method_10550("paid"), c.method_10577("owner")));
        }
    }

    @Override
    public class_2487 method_16887() {
        return this.method_38244();
    }

    @Override
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }
}
