package com.taltanix.striders.vessel;

import net.minecraft.class_2586;

/** Holder surface so all vessel BE classes share the logic dispatcher. */
public interface VesselHolder {
    VesselData data();

    VKind kind();

    void changed(); // mark dirty and sync to clients

    default class_2586 be() {
        // Valid only because every implementor is a block entity.
        return (class_2586) this;
    }

    /**
     * Non-kinetic holders report 0. PortableEngineBE returns its actual speed.
     */
    default float rpm() { return 0; }

    VesselLogic.Memo memo();
}
