// Stand-in for Create 6 com.simibubi.create.AllItems: the Create items the stand-ins need.
package com.simibubi.create;

import com.simibubi.create.content.schematics.SchematicItem;

import net.minecraft.class_1792;

public final class AllItems {
    public static final SchematicItem SCHEMATIC = new SchematicItem(new class_1792.class_1793());

    private AllItems() {}
}
