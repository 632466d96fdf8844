// Stand-in for Create 6 com.simibubi.create.foundation.block.connected.SimpleCTBehaviour: the same shift on every face.
package com.simibubi.create.foundation.block.connected;

import net.minecraft.class_2350;
import net.minecraft.class_2680;

public class SimpleCTBehaviour extends ConnectedTextureBehaviour {
    private final CTSpriteShiftEntry shift;

    public SimpleCTBehaviour(CTSpriteShiftEntry shift) {
        this.shift = shift;
    }

    @Override
    public CTSpriteShiftEntry getShift(class_2680 state, class_2350 direction) {
        return shift;
    }
}
