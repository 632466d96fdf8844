// Stand-in for Create 6 com.simibubi.create.AllBlocks: the Create blocks the stand-ins need (the shaft drawn by kinetic renderers).
package com.simibubi.create;

import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;

import net.minecraft.class_4970;

public final class AllBlocks {
    public static final ShaftBlock SHAFT = new ShaftBlock(class_4970.class_2251.method_9637());

    private AllBlocks() {}
}
