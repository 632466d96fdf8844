// Stand-in for Create 6 com.simibubi.create.content.equipment.wrench.WrenchItem: used on a block that reacts to the
// wrench, it hands the use to that block's onWrenched; on any other block it does nothing.
package com.simibubi.create.content.equipment.wrench;

import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_1838;
import net.minecraft.class_2680;

public class WrenchItem extends class_1792 {
    public WrenchItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_2680 state = context.method_8045().method_8320(context.method_8037());
        return state.method_26204() instanceof IWrenchable wrenchable ? wrenchable.onWrenched(state, context)
                : super.method_7884(context);
    }
}
