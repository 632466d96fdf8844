/*
 * Directional kinetic block that cuts the blocks in front of it, driven through a shaft on its
 * back face. Create's movement checks treat it as attached only through its back, and as not
 * supporting whatever sits at its front. Placement copies the item's enchantments into the
 * RockCutterBlockEntity, and pick-block copies them back, so the list survives both ways.
 * Neighbour updates and entity contact are passed to the block entity, which does the breaking and
 * sets its speed.
 */
package com.taltanix.striders.drill;

import com.taltanix.striders.liw.LiwContent;
import com.simibubi.create.AllShapes;
import com.simibubi.create.api.contraption.BlockMovementChecks;
import com.simibubi.create.content.kinetics.base.BlockBreakingKineticBlockEntity;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.content.kinetics.drill.DrillBlock;
import com.simibubi.create.foundation.block.IBE;
import com.simibubi.create.foundation.damageTypes.CreateDamageSources;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import net.minecraft.class_4538;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

public class RockCutterBlock extends DirectionalKineticBlock implements IBE<RockCutterBlockEntity> {

    public RockCutterBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    /**
     * Both checks return PASS for every other block, so other rules decide those. Example: a
     * cutter facing north counts as attached only toward the south, and never holds up the block
     * to its north.
     */
    public static void registerChecks() {
        BlockMovementChecks.registerAttachedCheck((state, level, pos, dir) -> state.method_26204() instanceof RockCutterBlock ?
                BlockMovementChecks.CheckResult.of(dir == state.method_11654(FACING).method_10153()) :
                BlockMovementChecks.CheckResult.PASS);
        BlockMovementChecks.registerNotSupportiveCheck((state, dir) -> state.method_26204() instanceof RockCutterBlock && dir == state.method_11654(FACING) ?
                BlockMovementChecks.CheckResult.SUCCESS : BlockMovementChecks.CheckResult.PASS);
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return AllShapes.CASING_12PX.get(state.method_11654(FACING));
    }

    @Override
    public class_2350.class_2351 getRotationAxis(class_2680 state) {
        return state.method_11654(FACING).method_10166();
    }

    @Override
    public boolean hasShaftTowards(class_4538 world, class_2338 pos, class_2680 state, class_2350 face) {
        return face == state.method_11654(FACING).method_10153();
    }

    @Override
    public void method_9612(class_2680 state, class_1937 level, class_2338 pos, class_2248 block, class_2338 from, boolean moving) {
        // Any neighbour change asks the block entity to re-evaluate its target, because a block
        // appearing or vanishing in front changes what should be cut.
        withBlockEntityDo(level, pos, BlockBreakingKineticBlockEntity::destroyNextTick);
    }

    @Override
    public void method_9548(class_2680 state, class_1937 level, class_2338 pos, class_1297 entity) {
        // Dropped item entities and non-living entities are never hurt.
        if (entity instanceof class_1542 || !(entity instanceof class_1309)) {
            return;
        }
        // Only an entity whose box touches the block box, grown by 0.1 on every side, takes
        // damage.
        if (!new class_238(pos).method_1011(.1).method_994(entity.method_5829())) {
            return;
        }

        // Damage follows Create's drill formula for the current speed and is skipped while the
        // cutter is stopped.
        withBlockEntityDo(level, pos, be -> {
            if (be.getSpeed() != 0) {
                entity.method_5643(CreateDamageSources.drill(level), (float) DrillBlock.getDamage(be.getSpeed()));
            }
        });
    }

    @Override
    public void method_9567(class_1937 level, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 stack) {
        super.method_9567(level, pos, state, placer, stack);
        // Drilling.enchantsOf gives a copy of the stack's list, or an empty list when it has none,
        // so the block entity never shares the item's tag.
        withBlockEntityDo(level, pos, be -> be.setEnchants(Drilling.enchantsOf(stack)));
    }

    @Override
    public class_1799 method_9574(class_1922 world, class_2338 pos, class_2680 state) {
        class_1799 stack = super.method_9574(world, pos, state);
        // Only a non-empty list is written, so an unenchanted cutter yields a plain stack.
        if (world.method_8321(pos) instanceof RockCutterBlockEntity be && !be.enchants().isEmpty()) {
            stack.method_7948().method_10566(Drilling.ENCHANTS, be.enchants().method_10612());
        }
        return stack;
    }

    @Override
    public Class<RockCutterBlockEntity> getBlockEntityClass() {
        return RockCutterBlockEntity.class;
    }

    @Override
    public class_2591<? extends RockCutterBlockEntity> getBlockEntityType() {
        return LiwContent.ROCK_CUTTER_BE;
    }
}
