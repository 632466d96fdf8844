// Stand-in for Create 6 com.simibubi.create.foundation.block.connected.ConnectedTextureBehaviour: which connected-texture shift a block face uses.
package com.simibubi.create.foundation.block.connected;

import net.minecraft.class_2350;
import net.minecraft.class_2680;

public abstract class ConnectedTextureBehaviour {
    /** The shift for a face of the state, or null for none. */
    public abstract CTSpriteShiftEntry getShift(class_2680 state, class_2350 direction);
}
