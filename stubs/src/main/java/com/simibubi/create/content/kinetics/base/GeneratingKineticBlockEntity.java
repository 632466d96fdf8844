// Stand-in for Create 6 com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity: a kinetic source that
// takes the speed it generates as its own when updated, and turns what its output faces (through a straight run of
// shafts) at that speed while it generates; when it is updated to stop, or removed, what it drove stops with it. One that
// generates nothing (a bearing) is driven like any other kinetic block. There is no network solver.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2741;

public class GeneratingKineticBlockEntity extends KineticBlockEntity {
    /** How many shafts a generator turns through, at most. */
    static final int REACH = 16;

    public GeneratingKineticBlockEntity(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }

    public float getGeneratedSpeed() {
        return 0;
    }

    /** Applies the generated speed as this block's speed and passes it on to what it drives. */
    public void updateGeneratedRotation() {
        setSpeed(getGeneratedSpeed());
        drive();
    }

    @Override
    public void tick() {
        super.tick();
        if (getGeneratedSpeed() != 0) drive();
    }

    /** Removed from the world while it generates, it stops what it drove, as one updated to stop does. */
    @Override
    public void invalidate() {
        super.invalidate();
        if (getGeneratedSpeed() == 0) return;
        speed = 0;
        drive();
    }

    /** On the server: the first kinetic block its output faces, past shafts, turns at this block's speed. */
    private void drive() {
        if (field_11863 == null || field_11863.field_9236) return;
        class_2680 state = method_11010();
        if (!state.method_28498(class_2741.field_12525)) return;
        class_2350 out = state.method_11654(class_2741.field_12525);
        class_2338 at = field_11867.method_10093(out);
        for (int i = 0; i < REACH; i++, at = at.method_10093(out)) {
            if (field_11863.method_8321(at) instanceof KineticBlockEntity driven) {
                if (!(driven instanceof GeneratingKineticBlockEntity source) || source.getGeneratedSpeed() == 0) driven.setSpeed(speed);
                return;
            }
            if (!(field_11863.method_8320(at).method_26204() instanceof ShaftBlock)) return;
        }
    }
}
