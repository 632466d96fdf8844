// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.block.entity.BlockEntityRendererFactories
// (intermediary class_5616): the renderer factory registered for each block entity type.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class class_5616 {
    private static final Map<class_2591<?>, class_5614<?>> FACTORIES = new ConcurrentHashMap<>();

    private class_5616() {}

    public static <T extends class_2586> void method_32144(class_2591<? extends T> type, class_5614<T> factory) {
        FACTORIES.put(type, factory);
    }

    /** One renderer per registered type, made from the factories with this context. */
    public static Map<class_2591<?>, class_827<?>> create(class_5614.class_5615 context) {
        Map<class_2591<?>, class_827<?>> out = new LinkedHashMap<>();
        FACTORIES.forEach((type, factory) -> out.put(type, factory.create(context)));
        return out;
    }
}
