package com.taltanix.striders.wheel;

import com.taltanix.striders.Ground;
import com.taltanix.striders.liw.LiwContent;
import com.taltanix.striders.liw.ShipLinks;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.CenteredSideValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3965;

import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.core.api.ships.PhysShip;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.core.api.world.PhysLevel;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/**
 * The SPRING + AXLE + SERVO. Holds one tyre and hands a wheel link to the ship's physics.
 *
 * FORCE METHOD: a compression spring.
 * Each tick we ray-cast from the hub to the terrain; the compression of the spring
 * (rest spacing + tyre radius − hit distance) produces an upward force along the ground
 * normal, plus a damping term based on the contact point's velocity. The steering angle
 * rotates the thrust direction; Create's RPM drives the spin axis; brakes bite toward
 * zero spin. Friction depends on the block underneath (dirt vs ice etc.).
 *
 * On the client the wheel is drawn wherever the ray says it hangs this tick.
 */
public class WheelMountBlockEntity extends KineticBlockEntity {

    /** Spring rest length below the hub, in world metres. */
    public static final double TRAVEL = 0.65;
    /** Centre of the wheel hangs this far out from the hub block centre (metres). */
    public static final double HUB = 1.375;

    /**
     * Per-ship map of attached wheel blocks, for working out how many tyres
     * a ship has when spreading vertical load.
     */
    private static final Map<Long, Map<class_2338, Long>> TIRES = new ConcurrentHashMap<>();

    private class_1799 tire = class_1799.field_8037;
    private ScrollValueBehaviour strength;   // 5–180 → 0.5–18 spring stiffness
    private int steer;
    private int brake;

    /** 0 = tyre touching the floor, in metres. */
    private double extension = TRAVEL;
    private double lastExtension = TRAVEL;
    private double angle, lastAngle;
    private double yaw, lastYaw;

    public WheelMountBlockEntity(class_2338 pos, class_2680 state) {
        super(LiwContent.WHEEL_MOUNT_BE, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        super.addBehaviours(behaviours);
        strength = new ScrollValueBehaviour(
                class_2561.method_43471("taltanix_striders.wheel_mount.strength"), this,
                new CenteredSideValueBoxTransform((st, d) -> d == class_2350.field_11036));
        // The scroll value is divided by 10 in feed, so the default of 10 is stiffness 1.0.
        strength.between(5, 180);
        strength.value = 10;
        behaviours.add(strength);
    }

    public class_1799 tire() { return tire; }

    void setTire(class_1799 stack) {
        tire = stack;
        // Marked dirty and sent so clients draw the new tyre's radius.
        method_5431();
        sendData();
    }

    public float radius() {
        return tire.method_7909() instanceof TireItem t ? t.radius : 0f;
    }

    private class_2350 facing() {
        return method_11010().method_11654(WheelMountBlock.HORIZONTAL_FACING);
    }

    /**
     * Steer is left minus right signal, so it runs from −15 to 15. The result is −steer/15 × π/6;
     * steer 15 gives −0.524 rad, so a stronger left signal gives a negative yaw.
     */
    public double steerYaw() {
        // full signal steers by 30°
        return steer == 0 ? 0 : (-steer / 15.0 * Math.PI / 4) * (2.0 / 3.0);
    }

    @Override
    public void tick() {
        super.tick();
        if (field_11863 == null) return;
        if (!field_11863.field_9236) {
            // steering from the two side neighbours, brake from above
            class_2350 f = facing();
            int left  = field_11863.method_49808(field_11867.method_10093(f.method_10170()), f.method_10170());
            int right = field_11863.method_49808(field_11867.method_10093(f.method_10160()), f.method_10160());
            int b = field_11863.method_49808(field_11867.method_10084(), class_2350.field_11036);
            // Steer and brake are synced to the client, so data is resent only when a signal
            // changes.
            if (left - right != steer || b != brake) {
                steer = left - right;
                brake = b;
                sendData();
            }
            if (field_11863 instanceof class_3218 sl && tire.method_7909() instanceof TireItem t) feed(sl, t);
        } else {
            clientTick();
        }
    }

    /** Where the centre of the wheel sits in ship-local space (the spring top). */
    private Vector3d centreLocal() {
        class_2350 f = facing();
        return new Vector3d(field_11867.method_10263() + 0.5 + f.method_10148() * HUB,
                field_11867.method_10264() + 0.5,
                field_11867.method_10260() + 0.5 + f.method_10165() * HUB);
    }

    private void feed(class_3218 level, TireItem tireItem) {
        LoadedServerShip ship = VSGameUtilsKt.getShipObjectManagingPos(level, field_11867);
        if (ship == null) return;

        // count the tyres fed on this ship in the last few ticks
        long now = level.method_8510();
        Map<class_2338, Long> mine = TIRES.computeIfAbsent(ship.getId(), k -> new ConcurrentHashMap<>());
        mine.put(field_11867, now);
        // A wheel stays counted for three ticks after its last feed. A wheel that stops feeding
        // drops out, and the load is split among the rest.
        mine.values().removeIf(t -> now - t > 3);
        // Ship entries are never removed one by one. Once more than 256 ships are tracked, the
        // per-ship maps with no wheel fed in the last three ticks are swept out.
        if (TIRES.size() > 256) TIRES.values().removeIf(m -> m.values().stream().allMatch(t -> now - t > 3));
        // This wheel was just put in, so the floor of 1 only guards the divide by tires in
        // physTick.
        int count = Math.max(1, mine.size());

        // the wheel centre in ship-local space and in world space
        Vector3d local = centreLocal();
        Vector3d centre = ship.getShipToWorld().transformPosition(new Vector3d(local));
        double r = tireItem.radius;

        // ray-cast from the axle centre downward for the terrain
        final double extraReach = 1.5; // extra reach below the rest position
        class_243 from = new class_243(centre.x, centre.y, centre.z);
        // The ray reaches radius + rest travel + 1.5 m below the centre, so ground up to 1.5 m
        // below the fully extended tyre is still found.
        class_3965 hit = Ground.clip(level, from, from.method_1031(0, -(r + TRAVEL + extraReach), 0));

        Vector3d groundAt = null;
        Vector3d normal = new Vector3d(0, 1, 0);
        double grip = 1.0;
        if (hit != null) {
            groundAt = new Vector3d(hit.method_17784().field_1352, hit.method_17784().field_1351, hit.method_17784().field_1350);
            class_2350 d = hit.method_17780();
            // upward faces push straight up, other faces along their own normal
            if (d.method_10164() > 0) normal = new Vector3d(0, 1, 0);
            else normal = new Vector3d(d.method_10148(), d.method_10164(), d.method_10165());
            float slip = level.method_8320(hit.method_17777()).method_26204().method_9499();
            // Slipperiness up to 0.6 gives full grip. Above that, grip falls linearly to 0.1 at
            // 1.0; 0.98 gives 0.145. It never drops below the tyre's minGrip.
            grip = Math.max(tireItem.minGrip, slip <= 0.6f ? 1.0 : 1.0 - (slip - 0.6) / 0.4 * 0.9);
        }

        // spin axis + target spin speed from the kinetics
        class_2350 f = facing();
        double rpm = getSpeed();
        // Converts RPM to rim speed in m/s: 60 rpm on a 0.5 m tyre gives 2π × 0.5 ≈ 3.14. The sign
        // comes from the facing's axis and axis direction.
        double surface = rpm * Math.PI * 2 / 60.0 * r
                * (f.method_10166() == class_2350.class_2351.field_11048 ? 1 : -1) * f.method_10171().method_10181();

        // The link carries a snapshot for the physics thread, which never reads this block entity.
        ShipLinks.put(level, this, new ShipLinks.End(ship.getId(), local), new ShipLinks.End(-1L, new Vector3d()),
                new WheelLink(
                local, new Vector3d(f.method_10148(), 0, f.method_10165()),
                steerYaw(), r, groundAt, normal, grip, surface,
                brake / 15.0, strength.getValue() / 10.0, count));
    }

    /** Everything the physics thread needs — snapshot, no BE reads. */
    private record WheelLink(Vector3dc local, Vector3dc axleLocal, double yaw, double radius,
                             Vector3dc groundAt, Vector3dc normal, double grip,
                             double driveSpeed, double brake, double stiffness,
                             int tires) implements ShipLinks.Link {

        @Override
        public void physTick(PhysShip self, PhysLevel world) {
            // With no ground hit this tick, no spring, traction or brake force is applied.
            if (groundAt == null || self.isStatic()) return;
            Vector3d c = self.getShipToWorld().transformPosition(new Vector3d(local));

            // how far the spring needs to push
            double d = new Vector3d(c).sub(groundAt).dot(normal);
            double compression = radius + TRAVEL - d;
            // An airborne wheel also gives no traction, since friction is bounded by the spring
            // force.
            if (compression <= 0) return;          // air gap
            // a wheel can't do more than full travel
            compression = Math.min(compression, 1.05);

            // each tyre carries its share of the ship's weight; the spring is
            // sized to that share and damped to keep it from bouncing
            double share = self.getMass() / tires;
            double g = 10.0;                           // gravity
            // At stiffness 1.0 (the default scroll value of 10), a tyre standing still under its
            // share of mass sinks 0.2167 m into the spring. Stiffness 2.0 halves that sinking.
            double springK = share * g / 0.21666666666666667 * stiffness;
            // 1.4·√(k·m) is 0.7 of critical damping for this tyre's share of mass.
            double damping = 1.4 * Math.sqrt(springK * share);
            // point velocity of the tyre contact
            Vector3d v = new Vector3d(self.getAngularVelocity()).cross(new Vector3d(c).sub(self.getTransform().getPositionInWorld()))
                    .add(self.getVelocity());
            double vn = v.dot(normal);
            // Clamped at zero so the spring only ever pushes; a fast rebound never pulls the ship
            // down.
            double fn = Math.max(0, springK * compression - damping * vn);
            Vector3d force = new Vector3d(normal).mul(fn);

            // STEERING AXIS from the steer angle
            Vector3d axle = new Vector3d(axleLocal).rotateY(yaw);
            self.getTransform().getShipToWorldRotation().transform(axle);
            // project onto the contact plane
            axle.sub(new Vector3d(normal).mul(axle.dot(normal)));
            if (axle.lengthSquared() < 1e-6) return; // axle along the normal — no traction plane
            axle.normalize();
            Vector3d roll = new Vector3d(normal).cross(axle).normalize();

            // friction budget
            double limit = fn * grip * 1.10;

            // lateral: kill slip
            double lat = -v.dot(axle);
            double latForce = lat * share * 8.0;
            // driving: wheel spin against roll axis
            double along = v.dot(roll);
            // Brake runs from 0 to 1, and full brake (signal 15) targets zero speed.
            double target = driveSpeed * (1 - brake);
            // With no input RPM the tyre free-rolls: no spin-up force, only rolling resistance and
            // brake.
            double drive = driveSpeed == 0 ? 0 : (target - along) * share * 3.0; // spin-up force
            // rolling resistance + brake bite
            double resist = -along * share * (0.08 + brake * 3.0);
            drive += resist;

            double total = Math.hypot(latForce, drive);
            if (total > limit && total > 1e-9) { latForce *= limit / total; drive *= limit / total; }
            force.add(new Vector3d(axle).mul(latForce))
                    .add(new Vector3d(roll).mul(drive));

            // A non-finite force is skipped rather than applied.
            if (Double.isFinite(force.x + force.y + force.z)) {
                self.applyWorldForce(force, c);
            }
        }
    }

    private void clientTick() {
        lastExtension = extension;
        lastAngle = angle;
        lastYaw = yaw;
        yaw += (steerYaw() - yaw) * 0.4;

        double r = radius();
        // With no tyre, the spring eases back to rest and the spin angle is left unchanged.
        if (r <= 0) {
            extension += (TRAVEL - extension) * 0.6;
            return;
        }
        // where the wheel actually hangs, cast from the same spot the server casts:
        // the spring top (local), hub offset along the facing, through the current ship pose
        Ship ship = VSGameUtilsKt.getShipManagingPos(field_11863, field_11867);
        Vector3d local = centreLocal();
        // Off a ship, the local position is already the world position.
        Vector3d centre = ship == null ? local : ship.getShipToWorld().transformPosition(new Vector3d(local));
        class_243 from = new class_243(centre.x, centre.y, centre.z);
        class_3965 hit = Ground.clip(field_11863, from, from.method_1031(0, -(r + TRAVEL + 1.5), 0));

        // ease the drawn spring towards the ground distance
        double want = hit == null ? TRAVEL
                : Math.max(-0.45, Math.min(TRAVEL, centre.y - hit.method_17784().field_1351 - r));
        extension += (want - extension) * 0.7;

        class_2350 f = facing();
        // A want below rest travel means the tyre is touching the ground.
        if (ship != null && hit != null && want < TRAVEL) {
            // on the ground: spin with the ship's motion along the rolling direction
            Vector3d axle = new Vector3d(f.method_10148(), 0, f.method_10165()).rotateY(yaw);
            ship.getTransform().getShipToWorldRotation().transform(axle);
            Vector3d roll = new Vector3d(0, 1, 0).cross(axle);
            Vector3dc vel = ship.getVelocity();
            double along = roll.x * vel.x() + roll.z * vel.z();
            // Ship speed along the roll direction, divided by 20 ticks and the radius, is the
            // rolling angle per tick.
            angle += along / 20.0 / r;
        } else {
            // Off the ground, the drawn spin follows the RPM and slows linearly with the brake
            // signal; full signal 15 stops it.
            angle += getSpeed() * Math.PI * 2 / 60.0 / 20.0
                    * (15 - brake) / 15.0
                    * f.method_10171().method_10181();
        }
    }

    public int steerSignal() { return steer; }

    public double extension(float partial) {
        return lastExtension + (extension - lastExtension) * partial;
    }

    public double angle(float partial) { return lastAngle + (angle - lastAngle) * partial; }

    public double yaw(float partial) { return lastYaw + (yaw - lastYaw) * partial; }

    protected class_238 createRenderBoundingBox() {
        // Inflated so a wheel hanging below the block is not culled.
        return new class_238(field_11867).method_1014(radius() + 1.5);
    }

    @Override
    protected void write(class_2487 tag, boolean clientPacket) {
        tag.method_10566("Tire", tire.method_7953(new class_2487()));
        tag.method_10569("Steer", steer);
        tag.method_10569("Brake", brake);
        super.write(tag, clientPacket);
    }

    @Override
    protected void read(class_2487 tag, boolean clientPacket) {
        tire = class_1799.method_7915(tag.method_10562("Tire"));
        steer = tag.method_10550("Steer");
        brake = tag.method_10550("Brake");
        super.read(tag, clientPacket);
    }
}
