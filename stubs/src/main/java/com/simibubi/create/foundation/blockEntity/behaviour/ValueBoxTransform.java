// Stand-in for Create 6 com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform: where on a block a value box sits.
package com.simibubi.create.foundation.blockEntity.behaviour;

import net.minecraft.class_2350;
import net.minecraft.class_2680;

public abstract class ValueBoxTransform {
    /** Whether the value box is shown on this face of the block. */
    public abstract boolean isSideActive(class_2680 state, class_2350 side);
}
