// Stand-in for Create 6 com.simibubi.create.content.contraptions.behaviour.MovementContext: the state a moving block's behaviour works with.
package com.simibubi.create.content.contraptions.behaviour;

import com.simibubi.create.content.contraptions.Contraption;

import java.util.function.UnaryOperator;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;

public class MovementContext {
    public final class_1937 world;
    public final class_2680 state;
    /** The block's position inside the contraption. */
    public final class_2338 localPos;
    /** The block entity data the block was assembled with. */
    public final class_2487 blockEntityData;
    public final Contraption contraption;
    /** The behaviour's own saved data. */
    public class_2487 data = new class_2487();
    /** World position of the block centre. */
    public class_243 position = class_243.field_1353;
    /** World motion per tick. */
    public class_243 motion = class_243.field_1353;
    /** Motion in the contraption's own frame. */
    public class_243 relativeMotion = class_243.field_1353;
    /** Turns a vector from the contraption's frame into the world's. */
    public UnaryOperator<class_243> rotation = v -> v;
    /** Set by the behaviour to hold the contraption still. */
    public boolean stall;
    public boolean disabled;

    public MovementContext(class_1937 world, class_2338 localPos, class_2680 state, class_2487 blockEntityData, Contraption contraption) {
        this.world = world;
        this.localPos = localPos;
        this.state = state;
        this.blockEntityData = blockEntityData;
        this.contraption = contraption;
    }

    /** Animation speed from the motion: 0 when still or disabled, otherwise a thousand times the distance per tick, in steps of 100 (at least 100). */
    public float getAnimationSpeed() {
        if (disabled) {
            return 0;
        }
        double length = motion.method_1033();
        if (length < 1 / 512d) {
            return 0;
        }
        return Math.max(100, Math.round(length * 10) * 100);
    }
}
