// Stand-in for Create 6 com.simibubi.create.content.equipment.wrench.IWrenchable: a block that reacts to Create's wrench.
package com.simibubi.create.content.equipment.wrench;

import net.minecraft.class_1269;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2470;
import net.minecraft.class_2680;

public interface IWrenchable {

    /** By default a wrench turns the block a quarter clockwise. */
    default class_1269 onWrenched(class_2680 state, class_1838 context) {
        class_1937 world = context.method_8045();
        class_2338 pos = context.method_8037();
        class_2680 rotated = state.method_26186(class_2470.field_11463);
        if (rotated == state) {
            return class_1269.field_5811;
        }
        if (!world.field_9236) {
            world.method_8652(pos, rotated, 3);
        }
        return class_1269.field_5812;
    }
}
