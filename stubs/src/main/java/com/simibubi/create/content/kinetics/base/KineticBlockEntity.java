// Stand-in for Create 6 com.simibubi.create.content.kinetics.base.KineticBlockEntity: a turning block entity whose speed (RPM) is what its generator or a caller sets; there is no network solver.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.api.stress.BlockStressValues;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;
import java.util.Locale;
import java.util.function.DoubleSupplier;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2591;
import net.minecraft.class_2680;

public class KineticBlockEntity extends SmartBlockEntity {
    protected float speed;

    public KineticBlockEntity(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    public float getSpeed() {
        return speed;
    }

    /** The speed this block would turn at; without stress limits it is the speed itself. */
    public float getTheoreticalSpeed() {
        return speed;
    }

    /** Sets the speed; a change is saved and synced to clients. */
    public void setSpeed(float speed) {
        if (this.speed == speed) {
            return;
        }
        this.speed = speed;
        method_5431();
        sendData();
    }

    /** The axis speed signed by whether the direction points along or against its axis. */
    public static float convertToDirection(float axisSpeed, class_2350 direction) {
        return direction.method_10171().method_10181() > 0 ? axisSpeed : -axisSpeed;
    }

    /** Adds this block's stress use (impact per RPM times the speed) when it turns and has an impact. */
    public boolean addToGoggleTooltip(List<class_2561> tooltip, boolean isPlayerSneaking) {
        DoubleSupplier impact = BlockStressValues.IMPACTS.get(method_11010().method_26204());
        if (impact == null || speed == 0) {
            return false;
        }
        double stress = impact.getAsDouble() * Math.abs(speed);
        tooltip.add(class_2561.method_43470(String.format(Locale.ROOT, "    Stress impact: %.1f su", stress)));
        return true;
    }

    @Override
    protected void write(class_2487 tag, boolean clientPacket) {
        tag.method_10548("Speed", speed);
        super.write(tag, clientPacket);
    }

    @Override
    protected void read(class_2487 tag, boolean clientPacket) {
        speed = tag.method_10583("Speed");
        super.read(tag, clientPacket);
    }
}
