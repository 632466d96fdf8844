/*
 * Create kinetic block that keeps one tire in its WheelMountBlockEntity. Placement chooses the
 * horizontal facing. The shaft connects only on the face given by method_10153 of that facing and
 * turns about the facing's axis. Interacting with the facing side or the field_11033 side swaps
 * the held tire with the mounted one, and replacing the block drops the mounted tire at the
 * neighbouring position in the facing direction.
 */
package com.taltanix.striders.wheel;

import com.taltanix.striders.liw.LiwContent;
import com.simibubi.create.content.kinetics.base.HorizontalKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.class_1264;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_4538;
import net.minecraft.class_4970;

/**
 * Kinetic block: its shaft runs along the block's facing axis, and
 * the tire sits on the face in the facing direction.
 */
public class WheelMountBlock extends HorizontalKineticBlock implements IBE<WheelMountBlockEntity> {

    public WheelMountBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        // There are three cases. A preferred facing without sneaking gives method_10153 of that
        // facing. Sneaking gives the look direction as it is. No preferred facing without sneaking
        // gives method_10153 of the look direction.
        class_2350 preferred = getPreferredHorizontalFacing(context);
        boolean sneaking = context.method_8036() != null && context.method_8036().method_5715();
        if (preferred != null && !sneaking) {
            return method_9564().method_11657(HORIZONTAL_FACING, preferred.method_10153());
        }
        class_2350 look = context.method_8042();
        return method_9564().method_11657(HORIZONTAL_FACING, sneaking ? look : look.method_10153());
    }

    @Override
    public boolean hasShaftTowards(class_4538 world, class_2338 pos,
                                   class_2680 state, class_2350 face) {
        // Exactly one face accepts a shaft, so a neighbour on the tire face never connects.
        return face == state.method_11654(HORIZONTAL_FACING).method_10153();
    }

    @Override
    public class_2350.class_2351 getRotationAxis(class_2680 state) {
        return state.method_11654(HORIZONTAL_FACING).method_10166();
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player,
                                 class_1268 hand, class_3965 hit) {
        class_2350 side = hit.method_17780();
        // Only the facing side and the field_11033 side respond; any other side returns field_5811
        // and changes nothing.
        if (side != state.method_11654(HORIZONTAL_FACING) && side != class_2350.field_11033) {
            return class_1269.field_5811;
        }
        class_1799 held = player.method_5998(hand);
        // The checks run in order: the held item must be empty or a TireItem, the block entity
        // must be a mount, and an empty hand on an empty mount does nothing.
        if (!held.method_7960() && !(held.method_7909() instanceof TireItem)) return class_1269.field_5811;
        if (!(level.method_8321(pos) instanceof WheelMountBlockEntity mount)) return class_1269.field_5811;
        if (held.method_7960() && mount.tire().method_7960()) return class_1269.field_5811;

        // When field_9236 is set, this returns field_5812 before any change, so the swap below
        // only runs when the flag is clear.
        if (level.field_9236) return class_1269.field_5812;
        // old is read before setTire, so it still holds the previous tire.
        class_1799 old = mount.tire().method_7972();
        mount.setTire(held.method_46651(1));
        // The held stack shrinks only when the player's method_31549().field_7477 flag is clear.
        if (!player.method_31549().field_7477) held.method_7934(1);
        // The previous tire goes to the player's inventory only if there was one.
        if (!old.method_7960()) player.method_31548().method_7398(old);
        // If method_43057 yields values in [0, 1), the pitch falls in [0.8, 1.2); a draw of 0.5
        // gives 0.8 + 0.2 = 1.0.
        float pitch = 0.8f + level.field_9229.method_43057() * 0.4f;
        // The sound is chosen from the mount's state after the swap, so emptying it and fitting a
        // tire use different sounds.
        level.method_8396(
                null,
                pos,
                mount.tire().method_7960() ? class_3417.field_15197
                        : class_3417.field_14667,
                class_3419.field_15248,
                0.75f,
                pitch
        );
        return class_1269.field_21466;
    }

    @Override
    public void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean isMoving) {
        // The tire drops only when the state changes to a different block and a tire is mounted; a
        // state change within this block keeps it.
        if (!state.method_27852(newState.method_26204()) && level.method_8321(pos) instanceof WheelMountBlockEntity mount
                && !mount.tire().method_7960()) {
            class_2350 facing = state.method_11654(HORIZONTAL_FACING);
            class_2338 offset = pos.method_10093(facing);
            class_1264.method_5449(level, offset.method_10263(), offset.method_10264(), offset.method_10260(), mount.tire());
        }
        // The drop comes before the super call, so the mount has already been read when the base
        // removal logic runs.
        super.method_9536(state, level, pos, newState, isMoving);
    }

    @Override
    public Class<WheelMountBlockEntity> getBlockEntityClass() {
        return WheelMountBlockEntity.class;
    }

    @Override
    public class_2591<? extends WheelMountBlockEntity> getBlockEntityType() {
        return LiwContent.WHEEL_MOUNT_BE;
    }
}
