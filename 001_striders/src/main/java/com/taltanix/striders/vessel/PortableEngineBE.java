/*
 * Drives a portable engine that burns one unit of fuel per server tick and generates rotation only
 * while fuel remains. On each server tick it decrements fuel and compares the running state with
 * the previous tick. On a change, or on the first server tick, it makes the kinetic network
 * re-read getGeneratedSpeed and syncs the change. It then runs the shared VesselLogic tick.
 * VesselData is saved and synced alongside the kinetic state.
 */
package com.taltanix.striders.vessel;

import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2591;
import net.minecraft.class_2680;

/**
 * Portable combustion engine. Generates a fixed 64 RPM while it has fuel; with no fuel
 * it returns speed 0.
 */
public class PortableEngineBE extends GeneratingKineticBlockEntity implements VesselHolder {
    /**
     * VesselContent also registers this value as the engine's generated RPM, so the two stay
     * equal.
     */
    public static final int RPM = 64;
    /** BlockStressValues.CAPACITIES registered for PORTABLE_ENGINE in VesselContent = 16.0 SU. */
    public static final double CAPACITY = 16.0;

    public final VesselData data = new VesselData();
    private final VesselLogic.Memo memo = new VesselLogic.Memo();
    private boolean wasRunning;
    /**
     * Forces one rotation update and sync on the first server tick, even when fuel is 0 and
     * running already equals the default wasRunning of false.
     */
    private boolean first = true;

    public PortableEngineBE(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }

    @Override public VesselData data() { return data; }
    @Override public VKind kind() { return VKind.PORTABLE_ENGINE; }
    @Override public void changed() { method_5431(); sendData(); }
    @Override public float rpm() { return getSpeed(); }
    @Override public VesselLogic.Memo memo() { return memo; }

    @Override
    public float getGeneratedSpeed() {
        // At zero or negative fuel the engine generates nothing.
        if (data.fuel <= 0) return 0f;
        // The sign of the speed comes from the block's FACING.
        return convertToDirection(RPM, method_11010().method_11654(VesselKineticBlock.FACING));
    }

    @Override
    public void tick() {
        super.tick();
        // Clients stop here, after the base kinetic tick.
        if (field_11863 == null || field_11863.field_9236) return;
        // Fuel + network presence recompute only on the server.
        if (data.fuel > 0) {
            data.fuel--;
            // Marks the block entity dirty only when fuel reaches a multiple of 100, for example
            // 201 to 200, rather than on every tick.
            if (data.fuel % 100 == 0) method_5431(); // persist occasionally
        }
        boolean running = data.fuel > 0;
        if (running != wasRunning || first) {
            first = false;
            wasRunning = running;
            // Only on a start or stop, so the network isn't refreshed every tick.
            updateGeneratedRotation();
            changed();
        }
        VesselLogic.tick(this);
    }

    @Override
    protected void write(class_2487 tag, boolean clientPacket) {
        super.write(tag, clientPacket);
        data.write(tag);
    }

    @Override
    protected void read(class_2487 tag, boolean clientPacket) {
        super.read(tag, clientPacket);
        data.read(tag);
    }
}
