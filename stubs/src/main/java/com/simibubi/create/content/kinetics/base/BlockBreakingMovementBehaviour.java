// Stand-in for Create 6 com.simibubi.create.content.kinetics.base.BlockBreakingMovementBehaviour: a moving block that stalls its contraption at breakable blocks and breaks them in ten stages.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2512;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

public class BlockBreakingMovementBehaviour implements MovementBehaviour {
    private static final String BREAKING_POS = "BreakingPos";
    private static final String PROGRESS = "Progress";
    private static final String NEXT = "TicksUntilNextProgress";

    /** Hurts living things in the entered block, then, on the server, targets the block if it can be broken. */
    @Override
    public void visitNewPosition(MovementContext context, class_2338 pos) {
        class_1937 world = context.world;
        class_1282 source = getDamageSource(world);
        if (source != null && !world.field_9236) {
            // Faster movement hits harder: 2 at a crawl up to 10.
            float damage = (float) Math.max(2, Math.min(10, 1 + 6 * Math.sqrt(context.relativeMotion.method_1033())));
            for (class_1309 entity : world.method_18467(class_1309.class, new class_238(pos))) {
                entity.method_5643(source, damage);
            }
        }
        if (world.field_9236) {
            return;
        }
        if (!canBreak(world, pos, world.method_8320(pos))) {
            return;
        }
        context.data.method_10566(BREAKING_POS, class_2512.method_10692(pos));
        context.stall = true;
    }

    @Override
    public void tick(MovementContext context) {
        class_2487 data = context.data;
        if (context.world.field_9236) {
            return;
        }
        if (!data.method_10545(BREAKING_POS)) {
            context.stall = false;
            return;
        }
        int wait = data.method_10550(NEXT);
        if (wait > 0) {
            data.method_10569(NEXT, wait - 1);
            return;
        }
        class_1937 world = context.world;
        class_2338 pos = class_2512.method_10691(data.method_10562(BREAKING_POS));
        class_2680 state = world.method_8320(pos);
        if (!canBreak(world, pos, state)) {
            clear(context);
            return;
        }
        float hardness = state.method_26214(world, pos);
        float speed = getBlockBreakingSpeed(context);
        int stages = hardness == 0 ? 10 : (int) Math.min(10, speed / hardness);
        int progress = Math.min(10, data.method_10550(PROGRESS) + Math.max(1, stages));
        if (progress >= 10) {
            destroyBlock(context, pos);
            clear(context);
            return;
        }
        // This stub only saves the stage, while Create also shows it as crack stages on the target
        // block and clears them again once breaking ends.
        data.method_10569(PROGRESS, progress);
        data.method_10569(NEXT, (int) (hardness / speed));
    }

    @Override
    public void stopMoving(MovementContext context) {
        if (context.world.field_9236) {
            return;
        }
        clear(context);
    }

    private static void clear(MovementContext context) {
        context.data.method_10551(BREAKING_POS);
        context.data.method_10551(PROGRESS);
        context.data.method_10551(NEXT);
        context.stall = false;
    }

    /** From the contraption's animation speed, between 1/128 and 16. */
    protected float getBlockBreakingSpeed(MovementContext context) {
        // This stub always uses the 1/128 floor, while Create raises the lower limit for
        // contraptions mounted on carts and for trains.
        return Math.max(1 / 128f, Math.min(16, Math.abs(context.getAnimationSpeed()) / 500f));
    }

    public boolean canBreak(class_1937 world, class_2338 breakingPos, class_2680 state) {
        return BlockBreakingKineticBlockEntity.isBreakable(state, state.method_26214(world, breakingPos));
    }

    /** Breaks the block without its own drops and hands the drops to the contraption. */
    protected void destroyBlock(MovementContext context, class_2338 pos) {
        class_1937 world = context.world;
        class_2680 state = world.method_8320(pos);
        if (world instanceof class_3218 server) {
            for (class_1799 stack : class_2248.method_9609(state, server, pos, world.method_8321(pos), null, class_1799.field_8037)) {
                dropItem(context, stack);
            }
        }
        world.method_22352(pos, false);
    }

    /** The damage dealt to entities in the way; null deals none. */
    protected class_1282 getDamageSource(class_1937 level) {
        return null;
    }
}
