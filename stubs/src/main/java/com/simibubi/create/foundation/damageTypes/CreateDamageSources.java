// Stand-in for Create 6 com.simibubi.create.foundation.damageTypes.CreateDamageSources: Create's damage sources.
package com.simibubi.create.foundation.damageTypes;

import net.minecraft.class_1282;
import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_8110;

public final class CreateDamageSources {
    private static final class_5321<class_2378<class_8110>> DAMAGE_TYPES = class_5321.method_29180(new class_2960("damage_type"));
    public static final class_5321<class_8110> DRILL = class_5321.method_29179(DAMAGE_TYPES, new class_2960("create", "mechanical_drill"));

    private CreateDamageSources() {}

    /** Damage by a turning drill (no attacker). */
    public static class_1282 drill(class_1937 world) {
        // The world is ignored here; Create looks the damage type up in that world's registry.
        return new class_1282(DRILL, null);
    }
}
