// Stand-in for Create 6 com.simibubi.create.content.kinetics.base.DirectionalKineticBlock: a kinetic block facing any of
// the six directions; placed, it faces back at the player (the look direction's opposite), or away along the look when
// the player sneaks.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_2248;
import net.minecraft.class_2350;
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

    @Override
    public class_2680 method_9605(class_1750 context) {
        class_2350 look = context.method_7715();
        class_1657 player = context.method_8036();
        return method_9564().method_11657(FACING, player != null && player.method_5715() ? look : look.method_10153());
    }
}
