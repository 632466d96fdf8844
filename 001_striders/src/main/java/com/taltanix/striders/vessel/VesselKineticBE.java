/*
 * Attaches a vessel's VesselData and VesselLogic.Memo to a Create kinetic block entity, exposing
 * them to VesselLogic through VesselHolder. Each tick runs the kinetic tick, then VesselLogic.tick
 * on this holder, with rpm() reporting the shaft speed. Vessel data shares the kinetic tag for
 * saving and syncing.
 */
package com.taltanix.striders.vessel;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2591;
import net.minecraft.class_2680;

/**
 * Block entity of vessel kinetics.
 * Holds the {@link VesselData} container. Fluid + held-stack logic
 * lives in shared {@link VesselLogic}, which works on it via {@link VesselHolder}.
 */
public class VesselKineticBE extends KineticBlockEntity implements VesselHolder {

    public final VesselData data = new VesselData();
    private final VesselLogic.Memo memo = new VesselLogic.Memo();

    public VesselKineticBE(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }

    @Override public VesselData data() { return data; }

    @Override
    public VKind kind() {
        // The cast requires the block in this entity's state to be a VesselKineticBlock; any other
        // block throws ClassCastException.
        return ((VesselKineticBlock) method_11010().method_26204()).kind;
    }

    @Override
    public void changed() {
        method_5431();
        sendData();
    }

    @Override
    public float rpm() {
        return getSpeed();
    }

    @Override
    public VesselLogic.Memo memo() { return memo; }

    @Override
    public void tick() {
        super.tick();
        VesselLogic.tick(this);
    }

    @Override
    protected void write(class_2487 tag, boolean clientPacket) {
        super.write(tag, clientPacket);
        // clientPacket is not checked, so client packets carry the full vessel data just as saves
        // do.
        data.write(tag);
    }

    @Override
    protected void read(class_2487 tag, boolean clientPacket) {
        super.read(tag, clientPacket);
        data.read(tag);
    }
}
