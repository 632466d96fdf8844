package com.taltanix.striders.vessel;

import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4538;
import net.minecraft.class_4970;

/**
 * Single-block vessel-kinetics vessel.
 * Mechanically: a Create kinetic body ({@link DirectionalKineticBlock}, facing +
 * rotation axis) whose role is given by {@link #kind}. Interaction
 * is deferred to {@link VesselLogic}.
 */
public class VesselKineticBlock extends DirectionalKineticBlock implements IBE<KineticBlockEntity> {

    /**
     * Fixed per block instance; it picks the shaft side, the shape and the block entity type.
     */
    public final VKind kind;

    public VesselKineticBlock(class_4970.class_2251 settings, VKind kind) {
        super(settings);
        this.kind = kind;
    }

    @Override
    public class_2680 method_9605(class_1750 ctx) {
        // Facing starts as the clicked face; the null check covers placement with no player.
        class_2350 facing = ctx.method_8038();
        // Sneaking places the vessel facing the other way.
        if (ctx.method_8036() != null && ctx.method_8036().method_5715()) facing = facing.method_10153();
        return method_9564().method_11657(FACING, facing);
    }

    @Override
    public class_2350.class_2351 getRotationAxis(class_2680 state) {
        // The axis follows facing, so a sneak-flipped vessel keeps the same axis.
        return state.method_11654(FACING).method_10166();
    }

    @Override
    public boolean hasShaftTowards(class_4538 world, class_2338 pos, class_2680 state, class_2350 face) {
        // The engine takes its shaft on its facing side; other vessels on the opposite side.
        return kind == VKind.PORTABLE_ENGINE
                ? face == state.method_11654(FACING)
                : face == state.method_11654(FACING).method_10153();
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // Every kind and state is handled the same way here.
        return VesselLogic.use(level, pos, player, hand);
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 ctx) {
        return VesselShapes.shape(kind, state.method_11654(FACING));
    }

    @Override
    public Class<KineticBlockEntity> getBlockEntityClass() {
        // Declared as the base class because the engine and the other kinds get different entity
        // types.
        return KineticBlockEntity.class;
    }

    @Override
    public class_2591<? extends KineticBlockEntity> getBlockEntityType() {
        // Only the engine uses ENGINE_BE.
        return kind == VKind.PORTABLE_ENGINE
                ? VesselContent.ENGINE_BE
                : VesselContent.KINETIC_BE;
    }
}
