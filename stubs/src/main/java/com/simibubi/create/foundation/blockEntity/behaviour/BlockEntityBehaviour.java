// Stand-in for Create 6 com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour: one piece of a SmartBlockEntity's state and ticking.
package com.simibubi.create.foundation.blockEntity.behaviour;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.class_2487;

/**
 * Unlike Create's, this behaviour has no behaviour type, so a block entity's behaviours can't be
 * looked up by type.
 */
public abstract class BlockEntityBehaviour {
    public final SmartBlockEntity blockEntity;

    protected BlockEntityBehaviour(SmartBlockEntity blockEntity) {
        this.blockEntity = blockEntity;
    }

    public void initialize() {
    }

    public void tick() {
    }

    public void read(class_2487 tag, boolean clientPacket) {
    }

    public void write(class_2487 tag, boolean clientPacket) {
    }

    public void unload() {
    }

    public void destroy() {
    }
}
