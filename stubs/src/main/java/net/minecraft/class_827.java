// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.block.entity.BlockEntityRenderer (intermediary class_827).
package net.minecraft;

/**
 * Lacks Minecraft's isInRenderDistance default method.
 */
public interface class_827<T extends class_2586> {
    void method_3569(T entity, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay);

    default boolean method_3563(T entity) { return false; }

    default int method_33893() { return 64; }
}
