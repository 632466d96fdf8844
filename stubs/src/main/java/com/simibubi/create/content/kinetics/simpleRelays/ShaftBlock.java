// Stand-in for Create 6 com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock: a shaft along one axis (used for rendering shafts).
package com.simibubi.create.content.kinetics.simpleRelays;

import com.simibubi.create.content.kinetics.base.KineticBlock;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2754;
import net.minecraft.class_4538;
import net.minecraft.class_4970;

/**
 * Has no placement logic, so a placed shaft takes the default state, unlike Create's shaft, which
 * lies along its neighbours' axis or the clicked face's axis.
 */
public class ShaftBlock extends KineticBlock {
    public static final class_2754<class_2350.class_2351> AXIS = class_2754.method_11850("axis", class_2350.class_2351.class);

    public ShaftBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(AXIS);
        super.method_9515(builder);
    }

    @Override
    public boolean hasShaftTowards(class_4538 world, class_2338 pos, class_2680 state, class_2350 face) {
        return face.method_10166() == state.method_11654(AXIS);
    }

    @Override
    public class_2350.class_2351 getRotationAxis(class_2680 state) {
        return state.method_11654(AXIS);
    }
}
