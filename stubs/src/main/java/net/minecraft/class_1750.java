// Stand-in for Minecraft 1.20.1 net.minecraft.item.ItemPlacementContext (intermediary class_1750): a use on a block
// seen as placing a block: at the clicked block when it can be replaced, else next to it on the clicked face.
package net.minecraft;

public class class_1750 extends class_1838 {
    private final class_2338 placementPos;
    private final boolean canReplaceExisting;

    public class_1750(class_1838 context) {
        this(context.method_8045(), context.method_8036(), context.method_20287(), context.method_8041(), context.method_30344());
    }

    public class_1750(class_1937 world, class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
        super(world, player, hand, stack, hit);
        this.canReplaceExisting = world.method_8320(hit.method_17777()).method_45474();
        this.placementPos = canReplaceExisting ? hit.method_17777() : hit.method_17777().method_10093(hit.method_17780());
    }

    @Override public class_2338 method_8037() { return placementPos; }

    public boolean method_7716() {
        return canReplaceExisting || method_8045().method_8320(placementPos).method_45474();
    }

    /** The direction the player looks along most, up and down included. */
    public class_2350 method_7715() {
        class_1657 player = method_8036();
        if (player == null) return class_2350.field_11033;
        class_243 look = player.method_5720();
        return class_2350.method_10142(look.field_1352, look.field_1351, look.field_1350);
    }
}
