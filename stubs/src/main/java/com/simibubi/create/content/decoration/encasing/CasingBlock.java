// Stand-in for Create 6 com.simibubi.create.content.decoration.encasing.CasingBlock: a plain casing block.
package com.simibubi.create.content.decoration.encasing;

import net.minecraft.class_2248;
import net.minecraft.class_4970;

public class CasingBlock extends class_2248 {

    public CasingBlock(class_4970.class_2251 properties) {
        super(properties);
    }
}
