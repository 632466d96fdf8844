// Stand-in for Create 6 com.simibubi.create.AllItems: the Create items the stand-ins and the mods' code name.
package com.simibubi.create;

import com.simibubi.create.content.equipment.wrench.WrenchItem;
import com.simibubi.create.content.redstone.link.controller.LinkedControllerItem;
import com.simibubi.create.content.schematics.SchematicItem;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class AllItems {
    /**
     * Create registers the schematic item as create:schematic; this stub never adds it to the item
     * registry, unlike the other items here.
     */
    public static final SchematicItem SCHEMATIC = new SchematicItem(new class_1792.class_1793());
    public static final WrenchItem WRENCH = item("wrench", new WrenchItem(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 EXTENDO_GRIP = item("extendo_grip", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final LinkedControllerItem LINKED_CONTROLLER = item("linked_controller",
            new LinkedControllerItem(new class_1792.class_1793().method_7889(1)));
    public static final class_1747 BROWN_SEAT = item("brown_seat", new class_1747(AllBlocks.BROWN_SEAT, new class_1792.class_1793()));

    private AllItems() {}

    private static <I extends class_1792> I item(String id, I item) {
        return class_2378.method_10230(class_7923.field_41178, new class_2960("create", id), item);
    }

    /** Loads the class, registering the items. */
    static void register() {}
}
