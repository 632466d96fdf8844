// Stand-in for Create 6 com.simibubi.create.content.kinetics.base.BlockBreakingKineticBlockEntity: while turning, breaks the block at its breaking position in ten stages paced by its break speed and the block's hardness.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.class_2338;
import net.minecraft.class_2404;
import net.minecraft.class_2487;
import net.minecraft.class_2512;
import net.minecraft.class_2591;
import net.minecraft.class_2680;

public abstract class BlockBreakingKineticBlockEntity extends KineticBlockEntity {
    protected class_2338 breakingPos;
    /** Break stage 0..10; 10 breaks the block. */
    protected int destroyProgress;
    /** Ticks to wait before the next stage; -1 waits for destroyNextTick. */
    protected int ticksUntilNextProgress;

    public BlockBreakingKineticBlockEntity(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }

    protected abstract class_2338 getBreakingPos();

    /** Wakes the breaker up to look at its target on the next tick. */
    public void destroyNextTick() {
        ticksUntilNextProgress = 1;
    }

    protected float getBreakSpeed() {
        return Math.abs(getSpeed() / 100f);
    }

    public boolean canBreak(class_2680 state, float hardness) {
        return isBreakable(state, hardness);
    }

    /** Air, fluids and unbreakable blocks (hardness below 0) are never broken. */
    public static boolean isBreakable(class_2680 state, float hardness) {
        return !state.method_26215() && !(state.method_26204() instanceof class_2404) && hardness >= 0;
    }

    /** Breaks the block with its drops. */
    public void onBlockBroken(class_2680 state) {
        field_11863.method_22352(breakingPos, true);
    }

    @Override
    public void tick() {
        super.tick();
        if (field_11863 == null || field_11863.field_9236 || getSpeed() == 0) {
            return;
        }
        breakingPos = getBreakingPos();
        if (ticksUntilNextProgress < 0 || ticksUntilNextProgress-- > 0) {
            return;
        }
        class_2680 state = field_11863.method_8320(breakingPos);
        float hardness = state.method_26214(field_11863, breakingPos);
        if (!canBreak(state, hardness)) {
            // Nothing to break: rest until woken.
            destroyProgress = 0;
            return;
        }
        float breakSpeed = getBreakSpeed();
        // Faster breakers or softer blocks advance several stages at once.
        int stages = hardness == 0 ? 10 : (int) Math.min(10, breakSpeed / hardness);
        destroyProgress = Math.min(10, destroyProgress + Math.max(1, stages));
        if (destroyProgress >= 10) {
            onBlockBroken(state);
            destroyProgress = 0;
            ticksUntilNextProgress = -1;
            return;
        }
        ticksUntilNextProgress = (int) (hardness / breakSpeed);
    }

    /** A resting breaker looks again every lazy tick. */
    @Override
    public void lazyTick() {
        super.lazyTick();
        if (ticksUntilNextProgress == -1) {
            destroyNextTick();
        }
    }

    @Override
    protected void write(class_2487 tag, boolean clientPacket) {
        tag.method_10569("Progress", destroyProgress);
        tag.method_10569("NextTick", ticksUntilNextProgress);
        if (breakingPos != null) {
            tag.method_10566("Breaking", class_2512.method_10692(breakingPos));
        }
        super.write(tag, clientPacket);
    }

    @Override
    protected void read(class_2487 tag, boolean clientPacket) {
        destroyProgress = tag.method_10550("Progress");
        ticksUntilNextProgress = tag.method_10550("NextTick");
        breakingPos = tag.method_10545("Breaking") ? class_2512.method_10691(tag.method_10562("Breaking")) : null;
        super.read(tag, clientPacket);
    }
}
