// Stand-in for Minecraft 1.20.1 net.minecraft.block.WallMountedBlock (intermediary class_2341): a horizontal-facing
// block mounted on a floor, wall or ceiling.
package net.minecraft;

public abstract class class_2341 extends class_2383 {
    public static final class_2754<class_2738> field_11007 = class_2741.field_12555;

    protected class_2341(class_4970.class_2251 settings) {
        super(settings);
    }

    // Mounted on the clicked face: on a floor or ceiling it turns the way the placer looks, on a wall it faces out.
    @Override
    public class_2680 method_9605(class_1750 context) {
        class_2350 side = context.method_8038();
        class_2680 state = method_9564();
        if (side == class_2350.field_11036) {
            state = state.method_11657(field_11007, class_2738.field_12475).method_11657(field_11177, context.method_8042());
        } else if (side == class_2350.field_11033) {
            state = state.method_11657(field_11007, class_2738.field_12473).method_11657(field_11177, context.method_8042());
        } else {
            state = state.method_11657(field_11007, class_2738.field_12471).method_11657(field_11177, side);
        }
        return state.method_26204().method_9558(state, context.method_8045(), context.method_8037()) ? state : null;
    }
}
