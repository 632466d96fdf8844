/*
 * Fabric entry point for the mod: it registers five parry sounds under its own namespace, then
 * calls Parry.register. It adds the Arcana weapons only when taltanix_arcana is loaded, and the
 * self-test only when the arsenal.selftest system property is true.
 */
package com.taltanix.arsenal;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

public class Arsenal implements ModInitializer {

    public static final String ID = "taltanix_arsenal";

    /**
     * These fields stay null until onInitialize has run.
     */
    public static class_3414 PARRY_CAST;
    public static class_3414 PARRY_ONE;
    public static class_3414 PARRY_TWO;
    public static class_3414 PARRY_THREE;
    public static class_3414 PARRY_RIPOSTE;

    public static class_2960 id(String path) {
        return new class_2960(ID, path);
    }

    /**
     * The registry key and the sound event's own id are the same identifier in this mod's
     * namespace.
     */
    private static class_3414 sound(String name) {
        class_2960 id = id(name);
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }

    @Override
    public void onInitialize() {
        PARRY_CAST = sound("parry_cast");
        PARRY_ONE = sound("parry_one");
        PARRY_TWO = sound("parry_two");
        PARRY_THREE = sound("parry_three");
        PARRY_RIPOSTE = sound("parry_riposte");

        Parry.register();

        // The Arcana weapons are registered only when taltanix_arcana is loaded.
        if (FabricLoader.getInstance().isModLoaded("taltanix_arcana")) {
            ArcanaWeapons.register();
        }

        // Boolean.getBoolean reads a JVM system property and is true only when its value is
        // "true", ignoring case.
        if (Boolean.getBoolean("arsenal.selftest")) {
            ArsenalSelfTest.register();
        }
    }
}
