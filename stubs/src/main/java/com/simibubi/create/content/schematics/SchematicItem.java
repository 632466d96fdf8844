// Stand-in for Create 6 com.simibubi.create.content.schematics.SchematicItem: the schematic item and the stack naming a schematic file.
package com.simibubi.create.content.schematics;

import com.simibubi.create.AllItems;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2487;
import net.minecraft.class_2512;

public class SchematicItem extends class_1792 {

    public SchematicItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /** A schematic stack for the owner's file, not yet deployed, anchored at the origin, unrotated and unmirrored. */
    public static class_1799 create(class_1937 world, String schematic, String owner) {
        class_1799 stack = new class_1799(AllItems.SCHEMATIC);
        class_2487 tag = stack.method_7948();
        tag.method_10556("Deployed", false);
        tag.method_10582("Owner", owner);
        tag.method_10582("File", schematic);
        tag.method_10566("Anchor", class_2512.method_10692(class_2338.field_10980));
        tag.method_10582("Rotation", class_2470.field_11467.name());
        tag.method_10582("Mirror", class_2415.field_11302.name());
        return stack;
    }
}
