// Stand-in for Create 6 com.simibubi.create.content.kinetics.base.HorizontalKineticBlock: a kinetic block with a horizontal facing.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.class_1750;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_4970;

public abstract class HorizontalKineticBlock extends KineticBlock {
    public static final class_2753 HORIZONTAL_FACING = class_2741.field_12481;

    public HorizontalKineticBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(HORIZONTAL_FACING);
        super.method_9515(builder);
    }

    /**
     * The side whose neighbour offers a shaft toward the placed block, or null when there is none
     * or neighbours on both horizontal axes offer one.
     */
    public class_2350 getPreferredHorizontalFacing(class_1750 context) {
        class_2350 preferred = null;
        for (class_2350 side : new class_2350[] {class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034}) {
            class_2338 at = context.method_8037().method_10093(side);
            class_2680 neighbour = context.method_8045().method_8320(at);
            if (neighbour.method_26204() instanceof IRotate rotate
                    && rotate.hasShaftTowards(context.method_8045(), at, neighbour, side.method_10153())) {
                if (preferred != null && preferred.method_10166() != side.method_10166()) {
                    return null;
                }
                preferred = side;
            }
        }
        return preferred;
    }
}
