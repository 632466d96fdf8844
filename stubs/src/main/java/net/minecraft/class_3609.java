// Stand-in for Minecraft 1.20.1 net.minecraft.fluid.FlowableFluid (intermediary class_3609): water or lava, in a still
// and a flowing form, placed as its fluid block.
package net.minecraft;

import java.util.Set;
import java.util.function.Supplier;

public class class_3609 extends class_3611 {
    private final Supplier<class_2248> block;
    private Supplier<class_3609> other;

    class_3609(String tag, boolean still, Supplier<class_2248> block) {
        super(tag, still);
        this.block = block;
    }

    void pair(Supplier<class_3609> other) {
        this.other = other;
    }

    @Override
    class_2680 blockState() {
        return block.get().method_9564();
    }

    @Override
    Set<class_3611> kin() {
        return Set.of(this, other.get());
    }
}
