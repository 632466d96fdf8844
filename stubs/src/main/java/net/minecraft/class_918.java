// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.item.ItemRenderer (intermediary class_918):
// an item's model is the baked model "<item id>#inventory"; glint draws go to a glint layer as well.
package net.minecraft;

public class class_918 {
    private static final class_1921 DIRECT_GLINT = new class_1921("direct_glint", null);
    private final class_1092 models;

    public class_918(class_1092 models) {
        this.models = models;
    }

    /**
     * World, entity and seed are ignored here; Minecraft's version runs the model's overrides with
     * them, while this returns the inventory model as found.
     */
    public class_1087 method_4019(class_1799 stack, class_1937 world, class_1309 entity, int seed) {
        return models.method_4742(new class_1091(class_7923.field_41178.method_10221(stack.method_7909()), "inventory"));
    }

    /**
     * solid is ignored here; Minecraft picks between its direct glint and direct entity glint
     * layers by it.
     */
    public static class_4588 method_29711(class_4597 provider, class_1921 layer, boolean solid, boolean glint) {
        class_4588 base = provider.getBuffer(layer);
        return glint ? new Both(provider.getBuffer(DIRECT_GLINT), base) : base;
    }

    /** Sends every vertex call to two consumers. */
    private record Both(class_4588 first, class_4588 second) implements class_4588 {
        @Override public class_4588 method_22912(double x, double y, double z) {
            first.method_22912(x, y, z);
            second.method_22912(x, y, z);
            return this;
        }

        @Override public class_4588 method_1336(int red, int green, int blue, int alpha) {
            first.method_1336(red, green, blue, alpha);
            second.method_1336(red, green, blue, alpha);
            return this;
        }

        @Override public class_4588 method_22913(float u, float v) {
            first.method_22913(u, v);
            second.method_22913(u, v);
            return this;
        }

        @Override public class_4588 method_22922(int overlay) {
            first.method_22922(overlay);
            second.method_22922(overlay);
            return this;
        }

        @Override public class_4588 method_22916(int light) {
            first.method_22916(light);
            second.method_22916(light);
            return this;
        }

        @Override public class_4588 method_22914(float x, float y, float z) {
            first.method_22914(x, y, z);
            second.method_22914(x, y, z);
            return this;
        }

        @Override public void method_1344() {
            first.method_1344();
            second.method_1344();
        }
    }
}
