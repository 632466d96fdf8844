// Stand-in for Create 6 com.simibubi.create.Create: the mod's shared singletons that the code reads, and its start,
// which registers the Create content the stand-ins have (found through the stubs' fabric.mod.json like any mod).
package com.simibubi.create;

import java.util.List;

import com.simibubi.create.api.equipment.potatoCannon.PotatoCannonProjectileType;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class Create implements ModInitializer {
    public static final RedstoneLinkNetworkHandler REDSTONE_LINK_NETWORK_HANDLER = new RedstoneLinkNetworkHandler();

    @Override
    public void onInitialize() {
        AllBlocks.register();
        AllItems.register();
        AllPackets.registerPackets();
        // Create's data: the potato cannon shoots potatoes.
        class_1792 potato = class_2378.method_10230(class_7923.field_41178, new class_2960("potato"), new class_1792(new class_1792.class_1793()));
        class_2378.method_10230(PotatoCannonProjectileType.REGISTRY, new class_2960("create", "potato"),
                new PotatoCannonProjectileType(List.of(potato), 1f, 1f));
    }
}
