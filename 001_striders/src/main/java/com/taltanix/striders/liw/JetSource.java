package com.taltanix.striders.liw;

import net.minecraft.class_243;

/**
 * Something that shows a jet flame: its strength and the world position of its nozzle.
 */
public interface JetSource {
    /** Flame strength, blended to the current partial tick. */
    float jetPower(float partialTick);
    /** World position of the nozzle. */
    class_243 nozzlePos();
}
