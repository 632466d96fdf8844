// Stand-in for Create 6 com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity: generates the speed
// its scroll value is set to (saved as "ScrollValue").
package com.simibubi.create.content.kinetics.motor;

import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2591;
import net.minecraft.class_2680;

public class CreativeMotorBlockEntity extends GeneratingKineticBlockEntity {
    private int scrollValue = 16;

    public CreativeMotorBlockEntity(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }

    @Override
    public float getGeneratedSpeed() {
        return scrollValue;
    }

    /** Turns at its scroll value from its first tick. */
    @Override
    public void initialize() {
        super.initialize();
        if (!field_11863.field_9236) updateGeneratedRotation();
    }

    @Override
    protected void write(class_2487 tag, boolean clientPacket) {
        tag.method_10569("ScrollValue", scrollValue);
        super.write(tag, clientPacket);
    }

    @Override
    protected void read(class_2487 tag, boolean clientPacket) {
        if (tag.method_10545("ScrollValue")) scrollValue = tag.method_10550("ScrollValue");
        super.read(tag, clientPacket);
    }
}
