// Stand-in for the Taltanix Arcana mod, which the arsenal integrates with: its start, which registers its creative
// tab (the arsenal registers the Arcana weapons and adds them to it when this mod is loaded). Found by the launcher
// through its own fabric.mod.json (stubs/src/main/mods/taltanix_arcana) like any mod.
package com.taltanix.arcana;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class TaltanixArcana implements ModInitializer {
    @Override
    public void onInitialize() {
        class_2378.method_10230(class_7923.field_44687, new class_2960("taltanix_arcana", "arcana"),
                FabricItemGroup.builder().method_47321(class_2561.method_43471("itemGroup.taltanix_arcana.arcana")).method_47324());
    }
}
