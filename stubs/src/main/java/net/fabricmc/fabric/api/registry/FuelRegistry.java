// Stand-in for Fabric API net.fabricmc.fabric.api.registry.FuelRegistry: burn time in ticks per item.
package net.fabricmc.fabric.api.registry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1792;

public final class FuelRegistry {
    public static final FuelRegistry INSTANCE = new FuelRegistry();

    private final Map<class_1792, Integer> burnTicks = new ConcurrentHashMap<>();

    private FuelRegistry() {}

    /** The item's burn time in ticks, or null when it is no fuel. */
    public Integer get(class_1792 item) {
        return burnTicks.get(item);
    }

    public void add(class_1792 item, Integer ticks) {
        burnTicks.put(item, ticks);
    }
}
