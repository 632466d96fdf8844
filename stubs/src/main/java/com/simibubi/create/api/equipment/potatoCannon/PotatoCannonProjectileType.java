// Stand-in for Create 6 com.simibubi.create.api.equipment.potatoCannon.PotatoCannonProjectileType: what a potato cannon shoots for some items, kept in a plain registry.
package com.simibubi.create.api.equipment.potatoCannon;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_6880;

public record PotatoCannonProjectileType(List<class_1792> items, float velocityMultiplier, float soundPitch) {
    public static final class_5321<class_2378<PotatoCannonProjectileType>> REGISTRY_KEY =
            class_5321.method_29180(new class_2960("create", "potato_projectile_type"));
    /** The known types; filled by registering into it (Create fills it from data packs). */
    public static final class_2378<PotatoCannonProjectileType> REGISTRY = new class_2378<>(REGISTRY_KEY);

    /** The first registered type that shoots the item. */
    public static Optional<class_6880.class_6883<PotatoCannonProjectileType>> getTypeForItem(class_5455 registryAccess, class_1792 item) {
        for (PotatoCannonProjectileType type : REGISTRY) {
            if (type.items.contains(item)) {
                return Optional.of(REGISTRY.method_40290(class_5321.method_29179(REGISTRY_KEY, REGISTRY.method_10221(type))));
            }
        }
        return Optional.empty();
    }
}
