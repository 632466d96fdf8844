package com.taltanix.striders.liw;

import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2318;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2561;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2753;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

/**
 * A joint in a leg chain, either a hinge or a swivel. It points along
 * {@link #FACING} toward the next segment and can be locked against one
 * mount side with a shift-right-click.
 */
public class LegJointBlock extends class_2248 implements IBE<LegJointBlockEntity>, IWrenchable {

    public static final class_2753 FACING = class_2318.field_10927;

    private final boolean swivel;

    public LegJointBlock(boolean swivel, class_4970.class_2251 props) {
        super(props);
        this.swivel = swivel;
        // The default state sets FACING to class_2350.field_11033. Placement replaces it through
        // method_9605.
        method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11033));
    }

    public boolean isSwivel() {
        return swivel;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING);
    }

    @Override
    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11456;
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 ctx) {
        // Hinges and swivels share FACING but get different shapes, looked up by name and turned
        // to the current facing.
        return BlockShapes.facing(swivel ? "leg_swivel" : "leg_hinge", state.method_11654(FACING));
    }

    @Override
    public Class<LegJointBlockEntity> getBlockEntityClass() {
        return LegJointBlockEntity.class;
    }

    @Override
    public class_2591<? extends LegJointBlockEntity> getBlockEntityType() {
        return LiwContent.LEG_JOINT_BE;
    }

    @Override
    public void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean moved) {
        // Removal is passed to IBE so the block entity is handled together with the block.
        IBE.onRemove(state, level, pos, newState);
    }

    /**
     * Works with an empty hand or a leg positioner. Plain right-click (positioner
     * only) toggles whether an arm joint stays still; shift-right-click toggles the
     * joint's lock against a mount side.
     */
    @Override
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player,
            class_1268 hand, class_3965 hit) {
        boolean positioner = player.method_24518(LiwContent.LEG_POSITIONER);
        // Any other held item declines here, so that item's own use can run. An empty hand or the
        // positioner carries on.
        if (!player.method_5998(hand).method_7960() && !positioner) {
            return class_1269.field_5811;
        }
        if (!player.method_5715()) {
            // Without the positioner, a plain right-click does nothing.
            if (!positioner) {
                return class_1269.field_5811;
            }
            // Plain right-click freezes/resumes the joint in its current pose.
            if (level.method_8321(pos) instanceof LegJointBlockEntity joint && joint.inArm()) {
                // The client only reports success. The server toggles the flag, and setStill syncs
                // the new value back.
                if (level.field_9236) {
                    return class_1269.field_5812;
                }
                joint.setStill(!joint.still());
                // The pitch reads the value after the toggle: 0.6 when the joint has just frozen,
                // 0.9 when it has resumed.
                level.method_8396(null, pos, class_3417.field_14962, class_3419.field_15245, 0.5f,
                        joint.still() ? 0.6f : 0.9f);
                return class_1269.field_21466;
            }
            return class_1269.field_5811;
        }
        if (level.field_9236) {
            return class_1269.field_5812;
        }
        if (level.method_8321(pos) instanceof LegJointBlockEntity joint) {
            class_2350 facing = state.method_11654(FACING);
            class_2350 side;
            // Any existing lock is cleared first, whatever the joint kind. The next shift-click
            // locks it again.
            if (joint.locked() != null) {
                side = null;  // shift-click toggles the lock off
            } else if (swivel) {
                side = facing.method_10153();  // swivels always lock to their back face
            } else {
                // The stored mount wins over a fresh search. mount() returns the stored mount here
                // because no lock is set.
                side = joint.mount() != null ? joint.mount() : mountSide(level, pos, facing);
            }
            joint.setLocked(side);
            LiwContent.markEdited();
            // The message key is built from the side's name, so every side needs its own
            // translation key.
            player.method_7353(side == null
                    ? class_2561.method_43471("taltanix_striders.joint.unlocked")
                    : class_2561.method_43469("taltanix_striders.joint.locked",
                            class_2561.method_43471("taltanix_striders.side." + side.method_10151())), true);
            level.method_8396(null, pos, side == null ? class_3417.field_15082 : class_3417.field_15131,
                    class_3419.field_15245, 0.6f, 1.4f);
            return class_1269.field_21466;
        }
        return class_1269.field_5811;
    }

    /**
     * Picks a mount side other than the pointing one: an adjacent joint pointing
     * at us, else the back face if occupied, else any other occupied side, else
     * the back face.
     */
    public static class_2350 mountSide(class_1922 level, class_2338 pos, class_2350 facing) {
        // The pointing side is never returned. Ties between neighbours go to the first match in
        // class_2350.values() order.
        for (class_2350 d : class_2350.values()) {
            if (d == facing) continue;
            class_2680 n = level.method_8320(pos.method_10093(d));
            // A neighbouring joint points at this block when its FACING is the reverse of the step
            // taken to reach it.
            if (n.method_26204() instanceof LegJointBlock && n.method_11654(FACING) == d.method_10153()) {
                return d;
            }
        }
        class_2350 back = facing.method_10153();
        if (!level.method_8320(pos.method_10093(back)).method_26215()) {
            return back;
        }
        for (class_2350 d : class_2350.values()) {
            if (d != facing && d != back && !level.method_8320(pos.method_10093(d)).method_26215()) {
                return d;
            }
        }
        // With every other side empty, the back face is still returned. The result is never null.
        return back;
    }

    @Override
    public class_2680 method_9605(class_1750 ctx) {
        return method_9564().method_11657(FACING, ctx.method_8038());
    }
}
