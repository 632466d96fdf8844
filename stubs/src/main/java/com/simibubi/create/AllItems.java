// Stand-in for Create 6 com.simibubi.create.AllItems: the Create items the stand-ins need.
package com.simibubi.create;

import com.simibubi.create.content.equipment.wrench.WrenchItem;
import com.simibubi.create.content.schematics.SchematicItem;

import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class AllItems {
    public static final SchematicItem SCHEMATIC = new SchematicItem(new class_1792.class_1793());
    public static final WrenchItem WRENCH = class_2378.method_10230(class_7923.field_41178, new class_2960("create", "wrench"),
            new WrenchItem(new class_1792.class_1793().method_7889(1)));

    private AllItems() {}

    /** Loads the class, registering the items. */
    static void register() {}
}
