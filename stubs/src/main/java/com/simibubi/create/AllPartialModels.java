// Stand-in for Create 6 com.simibubi.create.AllPartialModels: extra models drawn by renderers, known here by their model id.
package com.simibubi.create;

import net.minecraft.class_2960;

public final class AllPartialModels {
    /** Half a shaft, pointing south by default. */
    public static final class_2960 SHAFT_HALF = new class_2960("create", "block/shaft_half");

    private AllPartialModels() {}
}
