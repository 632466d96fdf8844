// Stand-in for Fabric API net.fabricmc.fabric.api.transfer.v1.fluid.FluidConstants: fluid amounts
// are counted in droplets, 81000 to the bucket.
package net.fabricmc.fabric.api.transfer.v1.fluid;

public final class FluidConstants {
    private FluidConstants() {}

    public static final long BUCKET = 81000;
}
