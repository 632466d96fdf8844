package com.taltanix.striders;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2512;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_7923;

import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.valkyrienskies.core.api.ships.PhysShip;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.core.api.world.PhysLevel;
import org.valkyrienskies.mod.api.BlockEntityPhysicsListener;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import org.valkyrienskies.mod.common.ValkyrienSkiesMod;

/**
 * A hip. On the server it registers itself as a physics ticker and publishes a {@link Reading}
 * every tick for the walker's physics; on the client it animates the foot.
 */
public class StriderHipBlockEntity extends KineticBlockEntity implements BlockEntityPhysicsListener, Support {

    private final FootMotion foot = new FootMotion();
    /**
     * These fields are volatile because they are set on the game tick and read from the physics
     * ticker.
     */
    private volatile String dimension = "";
    private volatile Reading reading;
    /**
     * This flag is not saved, so a freshly created hip registers on its first server tick.
     */
    private boolean hooked;
    /** The block this hip is dressed as, or null. */
    private class_2680 skin;

    public StriderHipBlockEntity(class_2338 pos, class_2680 state) {
        super(Striders.HIP_ENTITY, pos, state);
    }

    @Override
    public void tick() {
        super.tick();
        if (field_11863 == null) {
            return;
        }
        Ship ship = VSGameUtilsKt.getShipManagingPos(field_11863, field_11867);
        // Off a ship, the hip publishes nothing and its foot rests.
        if (ship == null) {
            reading = null;
            foot.reset();
            return;
        }
        Vector3d centre = centre();
        Vector3d axle = axle();
        // For example, an x-axle hip on the ship's negative-x side gets an outset of (-1.6, 0, 0).
        Vector3d outset = new Vector3d(axle).mul(outwardSide(ship, centre, axle) * Gait.OUTSET);
        // The client only animates. It never registers a ticker or publishes a reading.
        if (field_11863.field_9236) {
            foot.tick(field_11863, ship, centre, outset, field_11867);
            return;
        }
        // After the first tick this re-checks every 20 game ticks. It re-adds only if the ticker
        // at this pos is not this hip, and stores the dimension before adding.
        if (!hooked || field_11863.method_8510() % 20 == 0) {
            hooked = true;
            String dimension = VSGameUtilsKt.getDimensionId(field_11863);
            if (ValkyrienSkiesMod.INSTANCE.getBlockEntityPhysTicker(dimension, field_11867) != this) {
                setDimension(dimension);
                ValkyrienSkiesMod.INSTANCE.addBlockEntityPhysTicker(dimension, field_11867, this);
            }
        }

        // A redstone signal brakes the hip: it then asks for no drive.
        double drive = field_11863.method_49803(field_11867) ? 0 : Gait.walkSpeed(getSpeed());
        // Forward is the axle crossed with up. An axle of (1,0,0) walks along +z and (0,0,1) along
        // -x, and the sign of drive flips the direction.
        Vector3d ahead = new Vector3d(axle).cross(0, 1, 0).mul(drive);
        double turn = 0;
        double lift = 0;
        double jump = 0;
        // A pilot's order replaces the default drive, scaled by this hip's own speed, so a braked or
        // stopped hip still drives and turns nothing.
        Pilots.Order order = Pilots.order(ship.getId(), field_11863.method_8510());
        if (order != null) {
            // For example, drive -2 with throttle 0.5 gives scale 2 and ahead = order.ahead × 1.
            // Height and jump orders still pass through when the hip is braked.
            double scale = Math.abs(drive);
            ahead = new Vector3d(order.ahead()).mul(order.throttle() * scale);
            drive = ahead.length();
            turn = scale > 0 ? order.turn() * Gait.PILOT_TURN_RATE : 0;
            lift = order.height();
            jump = order.jump();
        }
        Vector3d at = ship.getShipToWorld().transformPosition(centre, new Vector3d());
        Vector3d footAt = ship.getShipToWorld().transformPosition(new Vector3d(centre).add(outset));
        // This may be NaN. The later steps treat NaN as no ground.
        double groundY = Ground.height(field_11863, footAt.x, at.y, footAt.z, Gait.SQUAT_CLEARANCE);

        // While walking, look a little ahead and take the higher ground found there.
        if (drive != 0) {
            Vector3d throttleWorld = ship.getShipToWorld().transformDirection(ahead, new Vector3d());
            throttleWorld.y = 0;
            // A zero or purely vertical drive has no horizontal heading. The look-ahead is skipped
            // rather than normalising a zero vector.
            if (throttleWorld.lengthSquared() > 1e-6) {
                throttleWorld.normalize();
                for (double distance : new double[] {0.6, 1.2}) {
                    double height = Ground.height(field_11863, footAt.x + throttleWorld.x * distance, at.y,
                        footAt.z + throttleWorld.z * distance, Gait.MIN_CLEARANCE);
                    // Any found height replaces NaN. Otherwise only a higher height wins.
                    if (!Double.isNaN(height) && (Double.isNaN(groundY) || height > groundY)) {
                        groundY = height;
                    }
                }
            }
        }

        // The reading is replaced whole each tick, so physTick sees either the old reading or the
        // new one.
        reading = new Reading(
            ship.getId(), centre, axle, ahead,
            groundY, turn, lift, jump, Gait.STAND_HEIGHT);
    }

    /** The block's centre in the ship's own frame. */
    private Vector3d centre() {
        return new Vector3d(field_11867.method_10263() + 0.5, field_11867.method_10264() + 0.5, field_11867.method_10260() + 0.5);
    }

    /** The hip's rotation axis in the ship's frame, as a unit vector. */
    private Vector3d axle() {
        class_2350.class_2351 axis = ((StriderHipBlock) method_11010().method_26204()).getRotationAxis(method_11010());
        return axis == class_2350.class_2351.field_11048 ? new Vector3d(1, 0, 0) : new Vector3d(0, 0, 1);
    }

    /**
     * Which side of the ship's centre this hip sits on along its axle: -1 or +1. The leg is set out
     * to that side.
     */
    private static double outwardSide(Ship ship, Vector3dc centre, Vector3dc axle) {
        Vector3d offset = new Vector3d(centre).sub(ship.getTransform().getPositionInShip());
        // A hip exactly level with the ship's centre along the axle counts as +1.
        return offset.dot(axle) < 0 ? -1 : 1;
    }

    /** The client-side foot motion. */
    public FootMotion foot() {
        return foot;
    }

    @Override
    public Reading reading() {
        // A removed hip reports nothing.
        return method_11015() ? null : reading;
    }

    /** The physics tick: moves this hip's ship from its reading. */
    public void physTick(PhysShip ship, PhysLevel world) {
        // The field is read once because invalidate or unloading may null it while this method
        // runs.
        Reading current = reading();
        if (current == null) {
            return;
        }
        // The body passed in is used when its id matches. Otherwise the body is looked up by id,
        // and static bodies are never moved.
        PhysShip body = ship != null && ship.getId() == current.shipId() ? ship : world.getShipById(current.shipId());
        if (body != null && !body.isStatic()) {
            WalkerPhysics.tick(this, body);
        }
    }

    public String getDimension() {
        return dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    @Override
    public void invalidate() {
        // The reading is cleared first, so any physics tick after this finds none.
        reading = null;
        WalkerPhysics.forget(this);
        super.invalidate();
    }

    @Override
    public void onChunkUnloaded() {
        // A hip in an unloaded chunk says nothing.
        reading = null;
        WalkerPhysics.forget(this);
        super.onChunkUnloaded();
    }

    @Override
    protected class_238 createRenderBoundingBox() {
        // The foot reaches down to the ground: never cull the block out from under it.
        return new class_238(-RENDER_BOX, -10000, -RENDER_BOX, RENDER_BOX, 10000, RENDER_BOX);
    }

    private static final double RENDER_BOX = 3.2e7;

    @Override
    public boolean addToGoggleTooltip(List<class_2561> tooltip, boolean isPlayerSneaking) {
        // The braked line replaces the speed line. Speed shows as an absolute value with one
        // decimal, and Locale.ROOT keeps the decimal point a dot.
        boolean braked = field_11863 != null && field_11863.method_49803(field_11867);
        tooltip.add(class_2561.method_43470("    ").method_10852(braked
            ? class_2561.method_43471("taltanix_striders.hip.braked").method_27692(class_124.field_1061)
            : class_2561.method_43469("taltanix_striders.hip.speed",
                String.format(Locale.ROOT, "%.1f", Math.abs(Gait.walkSpeed(getSpeed()))))
                .method_27692(class_124.field_1075)));
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        return true;
    }

    public class_2680 skin() {
        return skin;
    }

    void setSkin(class_2680 skin) {
        this.skin = skin;
        // The change is saved and pushed out, so clients render the new skin.
        method_5431();
        sendData();
    }

    @Override
    protected void write(class_2487 tag, boolean clientPacket) {
        super.write(tag, clientPacket);
        // No key is written when there is no skin. read() turns the missing key into null, which
        // also clears the skin on clients.
        if (skin != null) {
            tag.method_10566("Skin", class_2512.method_10686(skin));
        }
    }

    @Override
    protected void read(class_2487 tag, boolean clientPacket) {
        super.read(tag, clientPacket);
        skin = tag.method_10545("Skin") ? class_2512.method_10681(class_7923.field_41175.method_46771(), tag.method_10562("Skin")) : null;
        // An air state from the tag counts as no skin, in line with canCopy refusing air.
        if (skin != null && skin.method_26215()) {
            skin = null;
        }
    }
}
