package com.taltanix.striders.liw;

import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2746;
import net.minecraft.class_4970;

/**
 * A climbing-spike foot: a leg foot of the climbing kind, with an ARMED state that starts
 * off.
 */
public class SpikedFootBlock extends LegFootBlock {
    public static final class_2746 ARMED = class_2746.method_11825("armed");

    public SpikedFootBlock(class_4970.class_2251 properties) {
        super(properties, LegFootBlock.Kind.CLIMB);
        // The block starts unarmed, whatever the placement.
        this.method_9590(this.field_10647.method_11664().method_11657(ARMED, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Only ARMED is added to this block's state builder.
        builder.method_11667(ARMED);
    }
}
