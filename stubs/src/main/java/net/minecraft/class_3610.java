// Stand-in for Minecraft 1.20.1 net.minecraft.fluid.FluidState (intermediary class_3610): a fluid at a position,
// still (a source, level 8) or flowing.
package net.minecraft;

public final class class_3610 {
    private final class_3611 fluid;
    private final boolean still;  // a source (level 8), not flowing

    class_3610(class_3611 fluid, boolean still) {
        this.fluid = fluid;
        this.still = still;
    }

    public class_3611 method_15772() {
        return fluid;
    }

    public boolean method_15769() {
        return fluid == class_3612.field_15906;
    }

    public boolean method_15767(class_6862<class_3611> tag) {
        return fluid.isInTag(tag);
    }

    public class_2680 method_15759() {
        return fluid.blockState();
    }

    // Full when the same fluid lies above, else the source level 8 of 9 (flowing fluid is not simulated here).
    public float method_15763(class_1922 world, class_2338 pos) {
        if (method_15769()) return 0f;
        class_3611 above = world.method_8316(pos.method_10084()).method_15772();
        return fluid.kin().contains(above) ? 1f : 8 / 9f;
    }

    @Override
    public String toString() {
        return "FluidState{" + class_7923.field_41173.method_10221(fluid) + (still ? "" : ", flowing") + "}";
    }
}
