// Stand-in for Minecraft 1.20.1 net.minecraft.entity.EntityType (intermediary class_1299): an entity factory with
// the entity's width and height.
package net.minecraft;

public class class_1299<T extends class_1297> {
    public static final class_1299<class_1642> field_6051 = new class_1299<>(class_1642::new, 0.6F, 1.95F); // ZOMBIE
    public static final class_1299<class_1542> field_6052 = new class_1299<>(class_1542::new, 0.25F, 0.25F); // ITEM
    /** PLAYER: players join through the server, the type itself creates none. */
    public static final class_1299<class_1657> field_6097 = new class_1299<>((type, world) -> null, 0.6F, 1.8F);

    private final class_4049<T> factory;
    final float width, height;

    public class_1299(class_4049<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    public T method_5883(class_1937 world) { return factory.create(this, world); }

    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }
}
