// Stand-in for Fabric API net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup: finds an API
// object (A) at a block position from providers registered per block and per block entity type.
package net.fabricmc.fabric.api.lookup.v1.block;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;

public final class BlockApiLookup<A, C> {
    private final Map<class_2248, BlockApiProvider<A, C>> byBlock = new ConcurrentHashMap<>();
    private final Map<class_2591<?>, BiFunction<class_2586, C, A>> byBlockEntityType = new ConcurrentHashMap<>();

    /** The API object at the position for the given context, or null when none is provided. */
    public A find(class_1937 world, class_2338 pos, C context) {
        class_2680 state = world.method_8320(pos);
        class_2586 blockEntity = world.method_8321(pos);
        BlockApiProvider<A, C> provider = byBlock.get(state.method_26204());
        if (provider != null) {
            A found = provider.find(world, pos, state, blockEntity, context);
            if (found != null) return found;
        }
        if (blockEntity != null) {
            BiFunction<class_2586, C, A> beProvider = byBlockEntityType.get(blockEntity.method_11017());
            if (beProvider != null) return beProvider.apply(blockEntity, context);
        }
        return null;
    }

    public void registerForBlocks(BlockApiProvider<A, C> provider, class_2248... blocks) {
        for (class_2248 block : blocks) byBlock.put(block, provider);
    }

    @SuppressWarnings("unchecked")
    public <T extends class_2586> void registerForBlockEntity(BiFunction<? super T, C, A> provider, class_2591<T> type) {
        byBlockEntityType.put(type, (be, context) -> provider.apply((T) be, context));
    }

    @FunctionalInterface
    public interface BlockApiProvider<A, C> {
        A find(class_1937 world, class_2338 pos, class_2680 state, class_2586 blockEntity, C context);
    }
}
