// Stand-in for Fabric API net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage: the lookup of a
// block's fluid storage from a side.
package net.fabricmc.fabric.api.transfer.v1.fluid;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.class_2350;

public final class FluidStorage {
    private FluidStorage() {}

    public static final BlockApiLookup<Storage<FluidVariant>, class_2350> SIDED = new BlockApiLookup<>();
}
