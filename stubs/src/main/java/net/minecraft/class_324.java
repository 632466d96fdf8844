// Stand-in for Minecraft 1.20.1 net.minecraft.client.color.block.BlockColors (intermediary class_324):
// tint providers by block; -1 (no tint) for blocks without one.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_324 {
    private final Map<class_2248, Provider> providers = new ConcurrentHashMap<>();

    @FunctionalInterface
    public interface Provider {
        int getColor(class_2680 state, class_1920 world, class_2338 pos, int tintIndex);
    }

    public void method_1690(Provider provider, class_2248... blocks) {
        for (class_2248 block : blocks) providers.put(block, provider);
    }

    public int method_1697(class_2680 state, class_1920 world, class_2338 pos, int tintIndex) {
        Provider provider = providers.get(state.method_26204());
        return provider == null ? -1 : provider.getColor(state, world, pos, tintIndex);
    }
}
