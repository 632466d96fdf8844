package com.taltanix.striders.liw;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.CenteredSideValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollOptionBehaviour;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;

import org.jetbrains.annotations.Nullable;

/**
 * State for a joint: its mount and lock sides, resting offset, arm and still
 * flags, and the limb mode scroll option on the faces off the pointing axis.
 * Changes are synced to clients.
 */
public class LegJointBlockEntity extends SmartBlockEntity {

    public static final int OFFSET_STEP = 5;
    public static final int MAX_POSE = 90;

    /** The mount side, used when no side is locked. */
    @Nullable
    private class_2350 mount;
    /** The locked side. Null = free to swing. */
    @Nullable
    private class_2350 locked;
    /** Resting offset in degrees, clamped to ±{@link #MAX_POSE}. */
    private int restOffset;
    /** Arm mode for this joint. */
    private boolean inArm;
    /** Frozen at its configured pose. */
    private boolean still;
    @Nullable
    private ScrollOptionBehaviour<LimbMode> limbMode;

    public LegJointBlockEntity(class_2338 pos, class_2680 state) {
        super(LiwContent.LEG_JOINT_BE, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // The behaviour only exists once addBehaviours has run. Until then limbMode() falls back
        // to LEG.
        limbMode = new ScrollOptionBehaviour<>(LimbMode.class,
                class_2561.method_43471("taltanix_striders.limb_mode"), this,
                new CenteredSideValueBoxTransform((state, side) ->
                        side.method_10166() != state.method_11654(LegJointBlock.FACING).method_10166()));
        limbMode.withCallback(i -> LiwContent.markEdited());
        behaviours.add(limbMode);
    }

    /** The configured limb mode; LEG until the behaviour exists. */
    public LimbMode limbMode() {
        return limbMode == null ? LimbMode.LEG : limbMode.get();
    }

    /** The locked side if there is one, else the mount side. */
    @Nullable
    public class_2350 mount() {
        // A lock takes priority over the stored mount. Clearing the lock makes the stored mount
        // visible again.
        return locked != null ? locked : mount;
    }

    @Nullable
    public class_2350 locked() {
        return locked;
    }

    public void setLocked(@Nullable class_2350 side) {
        // This always marks the entity changed and resyncs, even when the side is unchanged.
        // setMount skips that case.
        this.locked = side;
        changed();
    }

    public void setMount(@Nullable class_2350 side) {
        if (side != mount) {
            this.mount = side;
            changed();
        }
    }

    /** Resting offset in degrees. */
    public int restOffset() {
        return restOffset;
    }

    /** Arm mode: set on the joint or chosen as the limb mode. */
    public boolean inArm() {
        // This is true if either source says arm. setInArm(false) leaves an ARM limb mode in
        // effect.
        return inArm || limbMode() == LimbMode.ARM;
    }

    public void setInArm(boolean arm) {
        if (arm != inArm) {
            this.inArm = arm;
            changed();
        }
    }

    /** Frozen at the configured pose. */
    public boolean still() {
        return still;
    }

    public void setStill(boolean still) {
        this.still = still;
        changed();
    }

    /** Sets the resting offset, clamped to ±90°, and returns the stored value. */
    public int setRestOffset(int degrees) {
        // For example, 120 is stored as 90 and -200 as -90.
        this.restOffset = Math.max(-MAX_POSE, Math.min(MAX_POSE, degrees));
        changed();
        return restOffset;
    }

    private void changed() {
        method_5431();
        // Only the server pushes data to clients. A change made on the client is only marked
        // dirty.
        if (field_11863 != null && !field_11863.field_9236) {
            sendData();
        }
    }

    @Override
    protected void write(class_2487 tag, boolean clientPacket) {
        super.write(tag, clientPacket);
        // Default values are not written. read() relies on a missing key coming back as null, 0 or
        // false.
        if (mount != null) {
            tag.method_10567("mount", (byte) mount.method_10146());
        }
        if (restOffset != 0) {
            tag.method_10569("offset", restOffset);
        }
        if (locked != null) {
            tag.method_10567("lock", (byte) locked.method_10146());
        }
        if (inArm) {
            tag.method_10556("arm", true);
        }
        if (still) {
            tag.method_10556("still", true);
        }
    }

    @Override
    protected void read(class_2487 tag, boolean clientPacket) {
        super.read(tag, clientPacket);
        this.mount = tag.method_10545("mount") ? class_2350.method_10143(tag.method_10571("mount")) : null;
        // The value is clamped again on load, so an out-of-range saved offset loads at ±90.
        this.restOffset = Math.max(-MAX_POSE, Math.min(MAX_POSE, tag.method_10550("offset")));
        this.locked = tag.method_10545("lock") ? class_2350.method_10143(tag.method_10571("lock")) : null;
        this.inArm = tag.method_10577("arm");
        this.still = tag.method_10577("still");
    }
}
