/*
 * Adds one horizontal facing property and defaults it to a fixed direction. On placement, it sets
 * the facing from the placement context's horizontal direction.
 */
package com.taltanix.striders.liw;

import net.minecraft.class_1750;
import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2753;
import net.minecraft.class_4970;

/**
 * A block with a horizontal facing, set from the placing player's direction.
 */
public class SimpleFacingBlock extends class_2248 {
    public static final class_2753 FACING = class_2383.field_11177;

    public SimpleFacingBlock(class_4970.class_2251 properties) {
        super(properties);
        this.method_9590(this.field_10647.method_11664().method_11657(FACING, class_2350.field_11043));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        // Building from the default state keeps any other property at its default.
        return this.method_9564().method_11657(FACING, context.method_8042());
    }
}
