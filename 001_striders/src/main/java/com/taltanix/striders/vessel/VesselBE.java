/*
 * Serves as the block entity for non-kinetic vessel blocks. It holds one VesselData and one logic
 * memo and hands all per-tick behaviour to VesselLogic. Its kind comes from the VesselBlock of its
 * current block state. VesselData is written and read together with the rest of the block entity's
 * saved and synced data.
 */
package com.taltanix.striders.vessel;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2591;
import net.minecraft.class_2680;

/** Shared vessel BE for every non-kinetic vessel block (behavior switches on kind). */
public class VesselBE extends SmartBlockEntity implements VesselHolder {
    public final VesselData data = new VesselData();
    private final VesselLogic.Memo memo = new VesselLogic.Memo();

    public VesselBE(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }

    /**
     * Adds no behaviours; all per-tick work goes through VesselLogic.tick.
     */
    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    @Override public VesselData data() { return data; }
    /**
     * The cast requires the state's block to be a VesselBlock. VesselContent binds this type only
     * to the non-kinetic, non-envelope blocks, which VesselBlock.of creates.
     */
    @Override public VKind kind() { return ((VesselBlock) method_11010().method_26204()).kind; }
    @Override public void changed() { method_5431(); sendData(); }
    @Override public VesselLogic.Memo memo() { return memo; }

    @Override
    public void tick() {
        super.tick();
        // Runs after the base SmartBlockEntity tick.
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
