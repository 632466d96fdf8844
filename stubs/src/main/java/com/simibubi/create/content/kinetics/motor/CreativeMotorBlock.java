// Stand-in for Create 6 com.simibubi.create.content.kinetics.motor.CreativeMotorBlock: a motor facing its output.
package com.simibubi.create.content.kinetics.motor;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_4538;
import net.minecraft.class_4970;

/**
 * Keeps only the output axis, the shaft face and the block entity links; it does not override
 * placement, so it faces as any directional kinetic block does, unlike Create's motor, which turns
 * toward a neighbouring shaft when one offers a single preferred side.
 */
public class CreativeMotorBlock extends DirectionalKineticBlock implements IBE<CreativeMotorBlockEntity> {
    public CreativeMotorBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    public class_2350.class_2351 getRotationAxis(class_2680 state) {
        return state.method_11654(FACING).method_10166();
    }

    /** Only its output face turns. */
    @Override
    public boolean hasShaftTowards(class_4538 world, class_2338 pos, class_2680 state, class_2350 face) {
        return face == state.method_11654(FACING);
    }

    @Override
    public Class<CreativeMotorBlockEntity> getBlockEntityClass() {
        return CreativeMotorBlockEntity.class;
    }

    @Override
    public class_2591<? extends CreativeMotorBlockEntity> getBlockEntityType() {
        return AllBlocks.CREATIVE_MOTOR_BE;
    }
}
