// Stand-in for Minecraft 1.20.1 net.minecraft.item.BlockItem (intermediary class_1747): the item form of a block;
// using it on a block places the block's placement state, applies the stack's block entity tag and calls onPlaced.
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
    }

    public class_2248 method_7711() { return block; }

    @Override
    public class_1269 method_7884(class_1838 context) {
        return method_7712(new class_1750(context));
    }

    public class_1269 method_7712(class_1750 context) {
        if (!context.method_7716()) return class_1269.field_5814;
        class_2680 state = block.method_9605(context);
        class_1937 world = context.method_8045();
        class_2338 pos = context.method_8037();
        // Minecraft also refuses a state whose collision shape would overlap entities; this stub
        // checks only that the state can stand here.
        if (state == null || !block.method_9558(state, world, pos)) return class_1269.field_5814;
        if (!world.method_8652(pos, state, 11)) return class_1269.field_5814;
        class_1657 player = context.method_8036();
        class_1799 stack = context.method_8041();
        class_2680 placed = world.method_8320(pos);
        if (placed.method_27852(state.method_26204())) {
            writeNbtToBlockEntity(world, pos, stack);
            placed.method_26204().method_9567(world, pos, placed, player, stack);
        }
        class_2498 sounds = placed.method_26231();
        world.method_8396(player, pos, sounds.method_10598(), class_3419.field_15245, 1.0F, 0.8F);
        if (player == null || !player.method_31549().field_7477) stack.method_7934(1);
        return class_1269.method_29236(world.field_9236);
    }

    /** Merges the stack's "BlockEntityTag" into the placed block entity. */
    private static void writeNbtToBlockEntity(class_1937 world, class_2338 pos, class_1799 stack) {
        class_2487 tag = stack.method_7941("BlockEntityTag");
        class_2586 be = world.method_8321(pos);
        // Unlike Minecraft, there is no check that only a creative operator may copy item data
        // into block entities that require it.
        if (tag == null || be == null || world.field_9236) return;
        class_2487 nbt = be.method_38244();
        class_2487 before = nbt.method_10553();
        for (String key : tag.method_10541()) nbt.method_10566(key, tag.method_10580(key).method_10707());
        if (!nbt.equals(before)) {
            be.method_11014(nbt);
            be.method_5431();
        }
    }

    @Override protected String method_7876() { return block.method_9539(); }
}
