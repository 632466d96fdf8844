package com.taltanix.striders.vessel;

import net.minecraft.class_1799;
import net.minecraft.class_2487;

/** Persistent state shared by the vessel block entities; {@link VesselLogic} interprets it per {@link VKind}. */
public final class VesselData {
    /** Steering wheel setting / throttle lever level. */
    public int setting;
    /** Redstone and comparator output. */
    public int signal;
    /** Portable engine fuel buffer (ticks of run). */
    public int fuel;
    /** Stored ammunition; dropped when the block is removed. */
    public class_1799 ammo = class_1799.field_8037;
    /** Burner heat. */
    public float heat;
    /** Previous input state. */
    public boolean lastInput;
    /**
     * Saved under "Progress".
     */
    public float progress;

    public void read(class_2487 tag) {
        // Missing keys read as 0 or false, so tags from older saves load with zeroed fields.
        setting = tag.method_10550("Setting");
        signal = tag.method_10550("Signal");
        fuel = tag.method_10550("Fuel");
        // Without the key, ammo is empty. It is never left null.
        ammo = tag.method_10545("Ammo") ? class_1799.method_7915(tag.method_10562("Ammo")) : class_1799.field_8037;
        heat = tag.method_10583("Heat");
        lastInput = tag.method_10577("LastIn");
        progress = tag.method_10583("Progress");
    }

    public class_2487 write(class_2487 tag) {
        // Keys must match read() exactly.
        tag.method_10569("Setting", setting);
        tag.method_10569("Signal", signal);
        tag.method_10569("Fuel", fuel);
        if (!ammo.method_7960()) tag.method_10566("Ammo", ammo.method_7953(new class_2487()));
        else tag.method_10551("Ammo");
        tag.method_10548("Heat", heat);
        tag.method_10556("LastIn", lastInput);
        tag.method_10548("Progress", progress);
        return tag;
    }
}
