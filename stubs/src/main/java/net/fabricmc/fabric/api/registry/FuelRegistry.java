// Stand-in for Fabric API net.fabricmc.fabric.api.registry.FuelRegistry: burn time in ticks per item, starting from
// the game's own furnace fuels among the stand-in's vanilla items.
package net.fabricmc.fabric.api.registry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class FuelRegistry {
    public static final FuelRegistry INSTANCE = new FuelRegistry();

    /** The game's burn times, in ticks, by item id. */
    private static final Map<String, Integer> VANILLA = Map.of("minecraft:coal", 1600, "minecraft:charcoal", 1600,
            "minecraft:oak_planks", 300);

    private final Map<class_1792, Integer> burnTicks = new ConcurrentHashMap<>();

    private FuelRegistry() {}

    /** The item's burn time in ticks, or null when it is no fuel. */
    public Integer get(class_1792 item) {
        Integer ticks = burnTicks.get(item);
        class_2960 id = class_7923.field_41178.method_10221(item);
        return ticks != null || id == null ? ticks : VANILLA.get(id.toString());
    }

    public void add(class_1792 item, Integer ticks) {
        burnTicks.put(item, ticks);
    }
}
