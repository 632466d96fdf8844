// Stand-in for Create 6 com.simibubi.create.content.contraptions.bearing.MechanicalBearingBlock: a directional bearing taking its shaft at the back; subclasses name their block entity type.
package com.simibubi.create.content.contraptions.bearing;

import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_4538;
import net.minecraft.class_4970;

/**
 * Abstract in this stub, unlike Create, where the class is concrete and names its own block entity
 * type.
 */
public abstract class MechanicalBearingBlock extends DirectionalKineticBlock implements IBE<MechanicalBearingBlockEntity> {

    public MechanicalBearingBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    public boolean hasShaftTowards(class_4538 world, class_2338 pos, class_2680 state, class_2350 face) {
        return face == state.method_11654(FACING).method_10153();
    }

    @Override
    public class_2350.class_2351 getRotationAxis(class_2680 state) {
        return state.method_11654(FACING).method_10166();
    }

    @Override
    public Class<MechanicalBearingBlockEntity> getBlockEntityClass() {
        return MechanicalBearingBlockEntity.class;
    }
}
