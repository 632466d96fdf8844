// Stand-in for the Simply Swords mod: its start, which registers the blades the arsenal names, as plain items.
// Found by the launcher through its own fabric.mod.json (stubs/src/main/mods/simplyswords) like any mod.
package net.sweenus.simplyswords;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class SimplySwords implements ModInitializer {
    @Override
    public void onInitialize() {
        for (String blade : new String[] {"netherite_rapier", "iron_katana", "netherite_cutlass", "netherite_longsword"}) {
            class_2378.method_10230(class_7923.field_41178, new class_2960("simplyswords", blade), new class_1792(new class_1792.class_1793()));
        }
    }
}
