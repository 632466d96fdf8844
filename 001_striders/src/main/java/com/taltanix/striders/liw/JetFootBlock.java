package com.taltanix.striders.liw;

import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2746;
import net.minecraft.class_4970;

/**
 * A jet foot: a leg foot of the jet kind, with a LIT state that starts off.
 */
public class JetFootBlock extends LegFootBlock {
    public static final class_2746 LIT = class_2746.method_11825("lit");

    public JetFootBlock(class_4970.class_2251 properties) {
        super(properties, LegFootBlock.Kind.JET);
        // The block starts unlit, whatever the placement.
        this.method_9590(this.field_10647.method_11664().method_11657(LIT, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(LIT);
    }
}
