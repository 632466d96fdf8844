// Stand-in for Create 6 com.simibubi.create.api.stress.BlockStressValues: per-block stress impact, stress capacity and generated RPM.
package com.simibubi.create.api.stress;

import com.simibubi.create.api.registry.SimpleRegistry;

import java.util.function.DoubleSupplier;

import net.minecraft.class_2248;

public final class BlockStressValues {
    /** Stress used per RPM by a consuming block. */
    public static final SimpleRegistry<class_2248, DoubleSupplier> IMPACTS = new SimpleRegistry<>();
    /** Stress offered per RPM by a generating block. */
    public static final SimpleRegistry<class_2248, DoubleSupplier> CAPACITIES = new SimpleRegistry<>();
    /** The RPM a generating block runs at. */
    public static final SimpleRegistry<class_2248, GeneratedRpm> RPM = new SimpleRegistry<>();

    private BlockStressValues() {}

    public record GeneratedRpm(int value, boolean mayGenerateLess) {
    }
}
