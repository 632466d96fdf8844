package com.taltanix.striders.liw;

import java.util.List;

import net.minecraft.class_2246;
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
import org.joml.Vector3d;
import org.valkyrienskies.core.api.ships.PhysShip;
import org.valkyrienskies.core.api.world.PhysLevel;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/**
 * One half of a spring pair. The controller (the end clicked first) registers the actual
 * {@link SpringLink} into {@link ShipLinks}; the other half only knows its partner, so the pair
 * contributes exactly one link.
 */
public class SpringBlockEntity extends class_2586 {

    /** Bounds for the rest length. */
    public static final double MIN_LENGTH = 1.0;
    /**
     * A pair at this length breaks once the tips stay more than 2·9 + 3 = 21 blocks apart for 16
     * ticks.
     */
    public static final double MAX_LENGTH = 9.0;

    @Nullable
    public class_2338 partner;
    public double length = 2.0;
    /**
     * Only one end of a pair has this set; SpringItem gives it to the end clicked first.
     */
    public boolean controller;

    /** Consecutive ticks the partner has been missing; after 20 this end removes itself. */
    private int missing;
    /** Consecutive ticks the pair has been over-stretched; after 15 the spring breaks. */
    private int stretched;

    public SpringBlockEntity(class_2338 pos, class_2680 state) {
        super(LiwContent.SPRING_BE, pos, state);
    }

    /** Links this end to its partner; called by the spring item once both ends are placed. */
    void pair(class_2338 other, double length, boolean controller) {
        // Stored immutable because the given position may be mutable.
        this.partner = other.method_10062();
        this.length = length;
        this.controller = controller;
        sync();
    }

    private void sync() {
        method_5431();
        if (field_11863 != null && !field_11863.field_9236) {
            // The block update sends the update packet, carrying the full tag, so clients see the
            // new pairing and length.
            field_11863.method_8413(field_11867, method_11010(), method_11010(), 2);
        }
    }

    /** @return an error key on refusal, null on success. */
    @Nullable
    String changeLength(double delta) {
        // Refusal happens only at the bound itself. From 8.9 a step up still runs and clamps to
        // 9.0.
        if (delta > 0.0 && length >= MAX_LENGTH) {
            return "max_length";
        }
        if (delta < 0.0 && length <= MIN_LENGTH) {
            return "min_length";
        }
        // Clamp, then snap to the 0.25 grid: 2.1 + 0.25 = 2.35 rounds to 2.25.
        length = Math.round(Math.max(MIN_LENGTH, Math.min(MAX_LENGTH, length + delta)) / 0.25) * 0.25;
        sync();
        // The partner follows so both ends read the same rest length.
        if (partner != null && field_11863 != null
                && field_11863.method_8321(partner) instanceof SpringBlockEntity partnerBe) {
            // The length is copied without a bounds check because it is already clamped.
            partnerBe.length = length;
            partnerBe.sync();
        }
        return null;
    }

    void serverTick() {
        if (!(field_11863 instanceof class_3218 level)) {
            return;
        }
        if (partner == null) {
            // An unpaired end is removed.
            level.method_8652(field_11867, class_2246.field_10124.method_9564(), 3);
            return;
        }
        // An unloaded partner neither counts as missing nor resets the counter.
        if (!level.method_8477(partner)) {
            return;
        }
        if (!(level.method_8321(partner) instanceof SpringBlockEntity partnerBe)
                || !field_11867.equals(partnerBe.partner)) {
            // Partner gone or paired elsewhere: this half goes too after a short grace period.
            if (++missing > 20) {
                level.method_8652(field_11867, class_2246.field_10124.method_9564(), 3);
            }
            return;
        }
        missing = 0;
        if (!controller) {
            return; // the controller owns the ShipLinks registration
        }
        Vector3d tipA = SpringBlock.tip(field_11867, method_11010());
        Vector3d tipB = SpringBlock.tip(partner, partnerBe.method_11010());
        double distance = Math.sqrt(VSGameUtilsKt.squaredDistanceBetweenInclShips(
                level, tipA.x, tipA.y, tipA.z, tipB.x, tipB.y, tipB.z));
        // Break when stretched far past the rest length for too long.
        stretched = distance > 2.0 * length + 3.0 ? stretched + 1 : 0;
        if (stretched > 15) {
            level.method_8396(null, field_11867, class_3417.field_15075, class_3419.field_15245, 1.0f, 0.8f);
            // destroyBlock drops nothing here, but the controller's onRemove drops the single
            // spring item and removes the partner.
            level.method_22352(field_11867, false);
            return;
        }

        // The link's ends are the rod tips, not the block centres.
        ShipLinks.End endA = ShipLinks.End.at(level, tipA);
        ShipLinks.End endB = ShipLinks.End.at(level, tipB);
        SpringBlock.Size size = method_11010().method_11654(SpringBlock.SIZE);
        Vector3d normalA = normal(method_11010());
        Vector3d normalB = normal(partnerBe.method_11010());
        // The link is registered every tick under a key built only from the controller's position.
        // The stiffness comes from this end's size; the partner's size is not read.
        ShipLinks.put(level, List.of("spring", field_11867), endA, endB,
                new SpringLink(endA, endB, normalA, normalB, length, size.k, size.c));
    }

    private static Vector3d normal(class_2680 state) {
        class_2350 facing = state.method_11654(SpringBlock.FACING);
        return new Vector3d(facing.method_10148(), facing.method_10164(), facing.method_10165());
    }

    /**
     * Damped linear spring along the live anchor separation, plus an angular spring that turns
     * the two ends to face each other.
     */
    record SpringLink(ShipLinks.End endA, ShipLinks.End endB,
                      Vector3d normalA, Vector3d normalB, double length, double k, double c)
            implements ShipLinks.Link {

        /** Cap on the spring force per unit of reduced mass. */
        private static final double MOST = 400.0;

        @Override
        public void physTick(PhysShip self, PhysLevel world) {
            Vector3d pointA = endA.world(world);
            Vector3d pointB = endB.world(world);
            if (pointA == null || pointB == null) {
                return;
            }
            Vector3d directionA = endA.direction(world, normalA);
            Vector3d directionB = endB.direction(world, normalB);
            Vector3d delta = new Vector3d(pointB).sub(pointA);
            double dist = delta.length();
            // Near zero separation, the force direction falls back to end A's facing.
            Vector3d dir = dist > 1e-4 ? new Vector3d(delta).div(dist) : new Vector3d(directionA);

            double mu = ShipLinks.reducedMass(endA.mass(world), endB.mass(world));
            if (mu <= 0.0) {
                return;
            }
            // Relative motion along the shared direction: endpoint-B velocity minus endpoint-A.
            double sep = endB.velocity(world, pointB).sub(endA.velocity(world, pointA)).dot(dir);
            // Damped spring force, clamped both ways.
            double force = mu * (k * (dist - length) + c * sep);
            // The cap is ±400 per unit of reduced mass. A LARGE spring (k 144) reaches it about
            // 2.8 blocks past rest length, ignoring damping.
            force = Math.max(-mu * MOST, Math.min(mu * MOST, force));
            ShipLinks.pull(world, endA, pointA, endB, pointB, new Vector3d(dir).mul(force));

            // Angular spring on dirA × (−dirB), damped by the bodies' relative spin.
            Vector3d wantB = new Vector3d(directionB).negate();
            // The cross product is zero when A's facing is exactly opposite B's, that is, when the
            // ends face each other.
            Vector3d alpha = new Vector3d(directionA).cross(wantB).mul(0.5 * k);
            PhysShip bodyA = endA.body(world);
            PhysShip bodyB = endB.body(world);
            // A missing body counts as zero spin.
            Vector3d rel = new Vector3d(bodyA == null ? new Vector3d() : new Vector3d(bodyA.getAngularVelocity()))
                    .sub(bodyB == null ? new Vector3d() : new Vector3d(bodyB.getAngularVelocity()));
            alpha.sub(rel.mul(0.5 * c));
            ShipLinks.turn(world, endA, endB, alpha);
        }
    }

    @Override
    protected void method_11007(class_2487 tag) {
        super.method_11007(tag);
        if (partner != null) {
            tag.method_10569("px", partner.method_10263());
            tag.method_10569("py", partner.method_10264());
            tag.method_10569("pz", partner.method_10260());
        }
        tag.method_10549("length", length);
        tag.method_10556("controller", controller);
    }

    @Override
    public void method_11014(class_2487 tag) {
        super.method_11014(tag);
        // Without px the partner reads as null, and the end removes itself on its next server
        // tick.
        partner = tag.method_10545("px")
                ? new class_2338(tag.method_10550("px"), tag.method_10550("py"), tag.method_10550("pz")) : null;
        length = tag.method_10545("length") ? tag.method_10574("length") : 2.0;
        // A missing key reads as false, so such an end acts as a follower.
        controller = tag.method_10577("controller");
    }

    @Override
    public class_2487 method_16887() {
        // The full tag is sent so clients receive partner, length and controller.
        return method_38244();
    }

    @Override
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }
}
