// Stand-in for Create 6 com.simibubi.create.foundation.blockEntity.SmartBlockEntity: a block entity made of behaviours, ticked by its block's ticker and saved through read/write(tag, clientPacket).
package com.simibubi.create.foundation.blockEntity;

import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;

public abstract class SmartBlockEntity extends class_2586 {
    private static final int LAZY_TICK_RATE = 10;

    private final List<BlockEntityBehaviour> behaviours = new ArrayList<>();
    private boolean initialized;
    private boolean unloaded;
    private int lazyTickCounter;

    public SmartBlockEntity(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
        addBehaviours(behaviours);
    }

    /** Called once from the constructor to collect this block entity's behaviours. */
    public abstract void addBehaviours(List<BlockEntityBehaviour> behaviours);

    /** Runs on the first tick in a world. */
    public void initialize() {
        behaviours.forEach(BlockEntityBehaviour::initialize);
    }

    public void tick() {
        if (!initialized && field_11863 != null) {
            initialized = true;
            initialize();
        }
        if (--lazyTickCounter <= 0) {
            lazyTickCounter = LAZY_TICK_RATE;
            lazyTick();
        }
        behaviours.forEach(BlockEntityBehaviour::tick);
    }

    /** Runs every ten ticks. */
    public void lazyTick() {
    }

    protected void write(class_2487 tag, boolean clientPacket) {
        behaviours.forEach(b -> b.write(tag, clientPacket));
    }

    protected void read(class_2487 tag, boolean clientPacket) {
        behaviours.forEach(b -> b.read(tag, clientPacket));
    }

    @Override
    protected void method_11007(class_2487 tag) {
        super.method_11007(tag);
        write(tag, false);
    }

    @Override
    public void method_11014(class_2487 tag) {
        super.method_11014(tag);
        read(tag, false);
    }

    @Override
    public class_2487 method_16887() {
        class_2487 tag = new class_2487();
        write(tag, true);
        return tag;
    }

    @Override
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }

    /** Pushes this block entity's client data out to the players watching it (server side only). */
    public void sendData() {
        if (field_11863 != null && !field_11863.field_9236) {
            field_11863.method_8413(field_11867, method_11010(), method_11010(), 2);
        }
    }

    @Override
    public void method_11012() {
        super.method_11012();
        if (!unloaded) {
            invalidate();
        }
    }

    /** The block entity left the world (removed, not unloaded). */
    public void invalidate() {
        behaviours.forEach(BlockEntityBehaviour::unload);
    }

    /** The chunk holding this block entity was unloaded. */
    public void onChunkUnloaded() {
        unloaded = true;
        behaviours.forEach(BlockEntityBehaviour::unload);
    }

    /** The block was broken or replaced: behaviours drop what they hold. */
    public void destroy() {
        behaviours.forEach(BlockEntityBehaviour::destroy);
    }

    /** The box the block entity's rendering fits in: its own block. */
    protected class_238 createRenderBoundingBox() {
        return new class_238(field_11867);
    }
}
