// Stand-in for Create 6 com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity: a kinetic source that takes the speed it generates as its own when updated.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.class_2338;
import net.minecraft.class_2591;
import net.minecraft.class_2680;

public class GeneratingKineticBlockEntity extends KineticBlockEntity {

    public GeneratingKineticBlockEntity(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }

    public float getGeneratedSpeed() {
        return 0;
    }

    /** Applies the generated speed as this block's speed. */
    public void updateGeneratedRotation() {
        setSpeed(getGeneratedSpeed());
    }
}
