// Stand-in for Minecraft 1.20.1 net.minecraft.block.Block (intermediary class_2248): a block type with its state manager
// (built from appendProperties), default state, item, name, drops and block-tag membership.
package net.minecraft;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class class_2248 extends class_4970 implements class_1935 {
    private static final List<class_2680> STATE_IDS = new ArrayList<>();
    private static final Map<class_2680, Integer> STATE_ID_OF = new IdentityHashMap<>();

    protected final class_2689<class_2248, class_2680> field_10647;
    private class_2680 defaultState;
    private class_1792 item;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
        method_9515(builder);
        field_10647 = builder.method_11668(class_2248::method_9564, class_2680::new);
        method_9590(field_10647.method_11664());
        synchronized (STATE_IDS) {
            for (class_2680 state : field_10647.method_11662()) {
                STATE_ID_OF.put(state, STATE_IDS.size());
                STATE_IDS.add(state);
            }
        }
    }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
    }

    public final class_2680 method_9564() {
        return defaultState;
    }

    protected final void method_9590(class_2680 state) {
        defaultState = state;
    }

    public class_2689<class_2248, class_2680> method_9595() {
        return field_10647;
    }

    // Box in 1/16 block units.
    public static class_265 method_9541(double x1, double y1, double z1, double x2, double y2, double z2) {
        return class_259.method_1081(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    public class_2680 method_9605(class_1750 context) {
        return method_9564();
    }

    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, class_1309 placer, class_1799 stack) {
    }

    // Tells the clients the block broke (world event 2001 with the state id).
    public void method_9576(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) {
        // Sends world event 2001 to every client, the breaking player included; Minecraft instead
        // leaves that player out of the event, also angers piglins at guarded blocks and emits a
        // block-destroy game event.
        world.method_20290(2001, pos, method_9507(state));
    }

    public class_1799 method_9574(class_1922 world, class_2338 pos, class_2680 state) {
        return new class_1799(this);
    }

    // The block item registered for this block (found once in the item registry), else the air item.
    @Override
    public class_1792 method_8389() {
        if (item == null) {
            for (class_1792 candidate : class_7923.field_41178) {
                if (candidate instanceof class_1747 blockItem && blockItem.method_7711() == this) {
                    item = candidate;
                    break;
                }
            }
            if (item == null) return class_1802.field_8162;
        }
        return item;
    }

    public static class_2248 method_9503(class_1792 item) {
        return item instanceof class_1747 blockItem ? blockItem.method_7711() : class_2246.field_10124;
    }

    public static int method_9507(class_2680 state) {
        if (state == null) return 0;
        synchronized (STATE_IDS) {
            Integer id = STATE_ID_OF.get(state);
            return id == null ? 0 : id;
        }
    }

    public String method_9539() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        return "block." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    public class_5250 method_9518() {
        return class_2561.method_43471(method_9539());
    }

    public float method_9499() {
        return settings.slipperiness;
    }

    // Without loot tables a block drops itself as one item (nothing for blocks without an item).
    public static List<class_1799> method_9609(class_2680 state, class_3218 world, class_2338 pos, class_2586 blockEntity, class_1297 entity, class_1799 tool) {
        class_1799 stack = new class_1799(state.method_26204());
        return stack.method_7960() ? List.of() : List.of(stack);
    }

    public static void method_9577(class_1937 world, class_2338 pos, class_1799 stack) {
        if (world.field_9236 || stack.method_7960() || !world.method_8450().method_8355(class_1928.field_19392)) return;
        // Spawns the item at the exact block center, unlike Minecraft, which jitters the position
        // randomly and sets the default pickup delay.
        world.method_8649(new class_1542(world, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, stack));
    }

    @Override
    public String toString() {
        return "Block{" + class_7923.field_41175.method_10221(this) + "}";
    }

    // Tag membership through the block's registry entry (tags are bound on the registry).
    static boolean isInTag(class_2248 block, class_6862<class_2248> tag) {
        try {
            return class_7923.field_41175.method_47983(block).method_40220(tag);
        } catch (IllegalStateException unregistered) {
            return false;
        }
    }
}
