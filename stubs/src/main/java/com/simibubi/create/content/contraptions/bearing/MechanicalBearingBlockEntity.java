// Stand-in for Create 6 com.simibubi.create.content.contraptions.bearing.MechanicalBearingBlockEntity: a bearing whose angle advances each tick by the angular speed that follows its kinetic speed.
package com.simibubi.create.content.contraptions.bearing;

import com.simibubi.create.content.contraptions.ControlledContraptionEntity;
import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2591;
import net.minecraft.class_2680;

public class MechanicalBearingBlockEntity extends GeneratingKineticBlockEntity {
    /** The contraption mounted on the bearing, or null. */
    protected ControlledContraptionEntity movedContraption;
    /** Current angle in degrees, 0..360. */
    protected float angle;

    public MechanicalBearingBlockEntity(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }

    /** The contraption assembled on this bearing, which it turns from now on. */
    public void attach(ControlledContraptionEntity contraption) {
        movedContraption = contraption;
    }

    /** Degrees per tick: an RPM turns 360 degrees per minute, i.e. 0.3 degrees per tick. */
    public float getAngularSpeed() {
        return getSpeed() * 0.3f;
    }

    /** The angle a partial tick after the current one. */
    public float getInterpolatedAngle(float partialTicks) {
        return angle + getAngularSpeed() * partialTicks;
    }

    @Override
    public void tick() {
        super.tick();
        // A stalled contraption holds the bearing still.
        if (movedContraption != null && movedContraption.getContraption().stalled) {
            return;
        }
        angle = (angle + getAngularSpeed()) % 360;
    }

    @Override
    protected void write(class_2487 tag, boolean clientPacket) {
        tag.method_10548("Angle", angle);
        super.write(tag, clientPacket);
    }

    @Override
    protected void read(class_2487 tag, boolean clientPacket) {
        angle = tag.method_10583("Angle");
        super.read(tag, clientPacket);
    }
}
