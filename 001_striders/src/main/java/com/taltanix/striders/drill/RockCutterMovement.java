/*
 * Contraption behaviour for a moving rock cutter: the inherited logic handles the visited block
 * itself, and this class adds the ring of eight around it. Each newly visited position queues ring
 * positions in the context data under QUEUE. tick pops them one by one and hands the first
 * breakable one to the inherited breaker through the BreakingPos key, stalling the contraption
 * meanwhile. Break speed and drops use the enchantments saved in the block entity data, and
 * stopMoving clears the queue.
 */
package com.taltanix.striders.drill;

import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.simibubi.create.content.contraptions.render.ContraptionMatrices;
import com.simibubi.create.content.kinetics.base.BlockBreakingMovementBehaviour;
import com.simibubi.create.foundation.damageTypes.CreateDamageSources;
import com.simibubi.create.foundation.virtualWorld.VirtualRenderWorld;

import java.util.List;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.class_1282;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_4597;

public class RockCutterMovement extends BlockBreakingMovementBehaviour {

    private static final String QUEUE = "CutQueue";
    /**
     * Assigned by client code to draw the cutter. While it is null, renderInContraption draws
     * nothing.
     */
    public static ContraptionRender clientRender;

    private static class_2350 facing(MovementContext context) {
        return context.state.method_11654(RockCutterBlock.FACING);
    }

    @Override
    public boolean isActive(MovementContext context) {
        // A cutter whose motion points toward its back is pulled backwards and does no cutting.
        return super.isActive(context) && !VecHelper.isVecPointingTowards(context.relativeMotion, facing(context).method_10153());
    }

    @Override
    public class_243 getActiveAreaOffset(MovementContext context) {
        // The active area sits 0.65 blocks out from the centre along the facing.
        return class_243.method_24954(facing(context).method_10163()).method_1021(.65);
    }

    @Override
    public void visitNewPosition(MovementContext context, class_2338 pos) {
        super.visitNewPosition(context, pos);
        if (context.world.field_9236) {
            return;
        }

        // The local facing is rotated with the contraption, so the ring lies across the world
        // direction it points.
        class_243 n = context.rotation.apply(class_243.method_24954(facing(context).method_10163()));
        List<class_2338> face = Drilling.face(pos, Drilling.nearest(n));
        class_2499 queue = context.data.method_10554(QUEUE, 10);
        // Index 0, the visited position itself, is left to the inherited visitNewPosition call
        // above. The 32 cap is checked per add, so at most four visits' worth of eight ring blocks
        // wait at once.
        for (int i = 1; i < face.size(); i++) {

            if (queue.size() < 32) {
                queue.add(class_2512.method_10692(face.get(i)));
            }
        }
        // Put back because getList returns a fresh, unattached list when the key is absent.
        context.data.method_10566(QUEUE, queue);
    }

    @Override
    public void tick(MovementContext context) {
        // Defers to the inherited tick on the client, while a break is already in progress, or
        // when nothing is queued.
        if (context.world.field_9236 || context.data.method_10545("BreakingPos") || !context.data.method_10545(QUEUE)) {
            super.tick(context);
            return;
        }

        class_2499 queue = context.data.method_10554(QUEUE, 10);
        // Unbreakable entries are discarded, so one tick can drain several of them, but it starts
        // at most one break.
        while (!queue.isEmpty()) {
            class_2338 p = class_2512.method_10691(queue.method_10602(0));
            queue.method_10536(0);
            class_2680 s = context.world.method_8320(p);
            if (canBreak(context.world, p, s)) {
                context.data.method_10566("BreakingPos", class_2512.method_10692(p));
                context.stall = true;
                break;
            }
        }
        if (queue.isEmpty()) {
            context.data.method_10551(QUEUE);
        }

        super.tick(context);
    }

    @Override
    protected float getBlockBreakingSpeed(MovementContext context) {
        // Reads the Enchantments list that RockCutterBlockEntity.write stored, so Efficiency also
        // speeds up moving cutters.
        return super.getBlockBreakingSpeed(context) * Drilling.speedFactor(Drilling.enchantsOf(context.blockEntityData));
    }

    @Override
    protected void destroyBlock(MovementContext context, class_2338 pos) {
        class_1937 world = context.world;
        if (world instanceof class_3218 sl) {
            class_2680 state = world.method_8320(pos);
            List<class_1799> drops = Drilling.drops(sl, pos, state, Drilling.enchantsOf(context.blockEntityData));
            // break effect, then replace the block with its fluid without the default drops
            world.method_20290(2001, pos, class_2248.method_9507(state));
            world.method_8652(pos, state.method_26227().method_15759(), 3);

            for (class_1799 stack : drops) {
                if (!stack.method_7960()) {
                    dropItem(context, stack);
                }
            }
        }
    }

    @Override
    public boolean canBreak(class_1937 world, class_2338 breakingPos, class_2680 state) {
        // Blocks with an empty collision shape are skipped as well.
        return super.canBreak(world, breakingPos, state) && !state.method_26220(world, breakingPos).method_1110();
    }

    @Override
    protected class_1282 getDamageSource(class_1937 level) {
        return CreateDamageSources.drill(level);
    }

    @Override
    public boolean disableBlockEntityRendering() {
        return true;
    }

    @Override
    public void renderInContraption(MovementContext context, VirtualRenderWorld renderWorld, ContraptionMatrices matrices, class_4597 buffer) {
        if (clientRender != null) {
            clientRender.render(context, renderWorld, matrices, buffer);
        }
    }

    @Override
    public void stopMoving(MovementContext context) {
        // Clearing here stops ring positions from an earlier trip being cut on the next one.
        context.data.method_10551(QUEUE);
        super.stopMoving(context);
    }

    public interface ContraptionRender {

        void render(MovementContext context, VirtualRenderWorld renderWorld, ContraptionMatrices matrices, class_4597 buffer);
    }
}
