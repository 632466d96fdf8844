// Stand-in for Minecraft 1.20.1 net.minecraft.block.FluidBlock (intermediary class_2404): the block form of a fluid
// (water, lava): no collision, no outline, its fluid state is the fluid's still state.
package net.minecraft;

public class class_2404 extends class_2248 {
    protected final class_3609 fluid;

    public class_2404(class_3609 fluid, class_4970.class_2251 settings) {
        super(settings);
        this.fluid = fluid;
    }

    @Override
    public class_3610 method_9545(class_2680 state) {
        return fluid.method_15785();
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return class_259.method_1073();
    }

    @Override
    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }
}
