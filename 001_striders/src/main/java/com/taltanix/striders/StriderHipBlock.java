/*
 * Gives a Create kinetic block a Y-facing whose axle lies at right angles to that facing, turns it
 * on placement so it meets a neighbouring shaft, and dresses it in a skin. Skin state lives in the
 * hip's block entity. The use handler and the break handler are the only places that move skin
 * blocks between the player and that entity. Each skin change is done on the server alone, and the
 * client gets the same result code.
 */
package com.taltanix.striders;

import com.simibubi.create.content.kinetics.base.HorizontalKineticBlock;
import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4538;
import net.minecraft.class_4970;

/**
 * The hip: a horizontal kinetic block a strider leg hangs from. Its look is a skin, set by
 * right-clicking with a block in hand and taken back by sneaking with an empty hand.
 */
public class StriderHipBlock extends HorizontalKineticBlock implements IBE<StriderHipBlockEntity> {

    /**
     * One pixel inset on every side: a 14/16 cube centred in the block space.
     */
    private static final class_265 SHAPE = class_2248.method_9541(1, 1, 1, 15, 15, 15);

    public StriderHipBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    /**
     * The axle is the axis of the facing turned a quarter-turn clockwise. For example, facing
     * north turns to east, so the axle runs along X.
     */
    @Override
    public class_2350.class_2351 getRotationAxis(class_2680 state) {
        return state.method_11654(HORIZONTAL_FACING).method_10170().method_10166();
    }

    /**
     * Only the two faces along the axle take a shaft.
     */
    @Override
    public boolean hasShaftTowards(class_4538 world, class_2338 pos, class_2680 state, class_2350 face) {
        return face.method_10166() == getRotationAxis(state);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        // Turn the axle toward a neighbouring shaft that points at this block; otherwise face the
        // way the player looks.
        class_2350 facing = context.method_8042();
        // Scans the four horizontal neighbours in that constant's order, and the first matching
        // shaft wins. Setting facing to the side turned clockwise makes the axle run along that
        // side's axis. For example, a shaft to the east gives facing south, and south turned
        // clockwise is west, an X axle that meets the eastern shaft.
        for (class_2350 side : class_2350.class_2353.field_11062) {
            class_2338 adjacentPos = context.method_8037().method_10093(side);
            class_2680 adjacent = context.method_8045().method_8320(adjacentPos);
            if (adjacent.method_26204() instanceof IRotate shaft
                && shaft.hasShaftTowards(context.method_8045(), adjacentPos, adjacent, side.method_10153())) {
                facing = side.method_10170();
                break;
            }
        }
        return method_9564().method_11657(HORIZONTAL_FACING, facing);
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return SHAPE;
    }

    @Override
    public Class<StriderHipBlockEntity> getBlockEntityClass() {
        return StriderHipBlockEntity.class;
    }

    @Override
    public class_2591<? extends StriderHipBlockEntity> getBlockEntityType() {
        return Striders.HIP_ENTITY;
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        class_1799 held = player.method_5998(hand);
        // Without a hip block entity there is nothing to skin, so the click passes on.
        if (!(level.method_8321(pos) instanceof StriderHipBlockEntity be)) {
            return class_1269.field_5811;
        }

        // Sneaking with an empty hand strips the skin. Outside creative the skin's block item goes
        // back to the player, and the skin's break sound plays.
        if (held.method_7960() && player.method_5715() && be.skin() != null) {
            if (!level.field_9236) {
                class_2680 skin = be.skin();
                if (!player.method_7337()) {
                    player.method_31548().method_7398(new class_1799(skin.method_26204()));
                }
                be.setSkin(null);
                level.method_8396(null, pos, skin.method_26231().method_10595(), class_3419.field_15245, 1f, 1f);
            }
            // Client gets success and the server consume, so the hand swings once and the server
            // does the work.
            return class_1269.method_29236(level.field_9236);
        }

        // Only the block's default state is taken, so a held block's facing or other properties
        // are not kept.
        if (held.method_7909() instanceof class_1747 item && canCopy(item.method_7711().method_9564())) {
            class_2680 skin = item.method_7711().method_9564();
            // The same block again passes without using up an item.
            if (be.skin() != null && be.skin().method_26204() == skin.method_26204()) {
                return class_1269.field_5811;
            }
            if (!level.field_9236) {
                // Survival players pay one item and get the old skin's block back; creative keeps
                // both.
                if (!player.method_7337()) {
                    if (be.skin() != null) {
                        player.method_31548().method_7398(new class_1799(be.skin().method_26204()));
                    }
                    held.method_7934(1);
                }
                be.setSkin(skin);
                level.method_8396(null, pos, skin.method_26231().method_10598(), class_3419.field_15245, 1f, 1f);
            }
            return class_1269.method_29236(level.field_9236);
        }

        return class_1269.field_5811;
    }

    /** Whether a block can serve as a skin: not air, no block entity, rendered as a plain model. */
    static boolean canCopy(class_2680 state) {
        return !state.method_26215()
            && !(state.method_26204() instanceof class_2343)
            && state.method_26217() == class_2464.field_11458;
    }

    /**
     * Outside creative a skinned hip drops its skin block before the normal break handling runs.
     */
    @Override
    public void method_9576(class_1937 level, class_2338 pos, class_2680 state, class_1657 player) {
        if (!level.field_9236 && !player.method_7337()
            && level.method_8321(pos) instanceof StriderHipBlockEntity be && be.skin() != null) {
            class_2248.method_9577(level, pos, new class_1799(be.skin().method_26204()));
        }
        super.method_9576(level, pos, state, player);
    }
}
