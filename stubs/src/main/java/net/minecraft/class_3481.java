// Stand-in for Minecraft 1.20.1 net.minecraft.registry.tag.BlockTags (intermediary class_3481): block tag keys.
package net.minecraft;

/**
 * Holds only four of the many vanilla block tag keys.
 */
public final class class_3481 {
    private class_3481() {}

    private static class_6862<class_2248> of(String id) { return class_6862.method_40092(class_7924.field_41254, new class_2960(id)); }

    public static final class_6862<class_2248> field_15481 = of("wool");
    public static final class_6862<class_2248> field_15475 = of("logs");
    public static final class_6862<class_2248> field_15503 = of("leaves");
    public static final class_6862<class_2248> field_22414 = of("climbable");
}
