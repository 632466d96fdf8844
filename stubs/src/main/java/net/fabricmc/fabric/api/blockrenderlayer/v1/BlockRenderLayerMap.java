// Stand-in for Fabric API net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap: keeps
// the render layer a block is drawn in.
package net.fabricmc.fabric.api.blockrenderlayer.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1921;
import net.minecraft.class_2248;

public final class BlockRenderLayerMap {
    public static final BlockRenderLayerMap INSTANCE = new BlockRenderLayerMap();

    private final Map<class_2248, class_1921> layers = new ConcurrentHashMap<>();

    private BlockRenderLayerMap() {}

    public void putBlock(class_2248 block, class_1921 layer) {
        layers.put(block, layer);
    }

    /** Host: the layer put for the block, or null for the default. */
    public class_1921 getBlockLayer(class_2248 block) {
        return layers.get(block);
    }
}
