/*
 * A Create mechanical bearing block whose one change is the block entity type it reports: the same
 * LiwContent type that BoreheadBearingBlockEntity passes to its super constructor.
 */
package com.taltanix.striders.drill;

import com.taltanix.striders.liw.LiwContent;
import com.simibubi.create.content.contraptions.bearing.MechanicalBearingBlock;
import com.simibubi.create.content.contraptions.bearing.MechanicalBearingBlockEntity;

import net.minecraft.class_2591;
import net.minecraft.class_4970;

public class BoreheadBearingBlock extends MechanicalBearingBlock {

    public BoreheadBearingBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    public class_2591<? extends MechanicalBearingBlockEntity> getBlockEntityType() {
        return LiwContent.BOREHEAD_BEARING_BE;
    }
}
