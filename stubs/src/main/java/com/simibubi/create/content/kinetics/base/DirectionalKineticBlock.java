// Stand-in for Create 6 com.simibubi.create.content.kinetics.base.DirectionalKineticBlock: a kinetic block facing any of the six directions.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_4970;

public abstract class DirectionalKineticBlock extends KineticBlock {
    public static final class_2753 FACING = class_2741.field_12525;

    public DirectionalKineticBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING);
        super.method_9515(builder);
    }
}
