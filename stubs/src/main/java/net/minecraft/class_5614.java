// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.block.entity.BlockEntityRendererFactory
// (intermediary class_5614): makes a block entity renderer from the shared rendering context.
package net.minecraft;

@FunctionalInterface
public interface class_5614<T extends class_2586> {
    class_827<T> create(class_5615 context);

    final class class_5615 {
        private final class_327 textRenderer;

        public class_5615(class_327 textRenderer) {
            this.textRenderer = textRenderer;
        }

        public class_327 method_32143() { return textRenderer; }
    }
}
