// Stand-in for Create 6 com.simibubi.create.content.kinetics.base.KineticBlock: base of the blocks that turn.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.class_2248;
import net.minecraft.class_4970;

public abstract class KineticBlock extends class_2248 implements IRotate {

    public KineticBlock(class_4970.class_2251 properties) {
        super(properties);
    }
}
