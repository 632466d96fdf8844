package com.taltanix.striders.drill;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;

/** Block item that can be enchanted while single and not yet enchanted. */
public class EnchantableBlockItem extends class_1747 {

    public EnchantableBlockItem(class_2248 block, class_1792.class_1793 properties) {
        super(block, properties);
    }

    @Override
    public boolean method_7870(class_1799 stack) {
        // Only a lone stack qualifies, so each placed block carries the enchants. Stacks of two or
        // more are refused.
        return stack.method_7947() == 1 && !stack.method_7942();
    }

    @Override
    public int method_7837() {
        return 14;
    }
}
