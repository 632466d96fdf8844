// Stand-in for Minecraft 1.20.1 net.minecraft.entity.player.PlayerInventory (intermediary class_1661): the player's
// 36 main slots (hotbar first), 4 armor slots and the offhand slot, with the selected hotbar slot.
package net.minecraft;

import java.util.List;

public class class_1661 implements class_1263 {
    public final class_2371<class_1799> field_7547 = class_2371.method_10213(36, class_1799.field_8037); // main
    public final class_2371<class_1799> field_7548 = class_2371.method_10213(4, class_1799.field_8037);  // armor
    public final class_2371<class_1799> field_7544 = class_2371.method_10213(1, class_1799.field_8037);  // offHand
    private final List<class_2371<class_1799>> combined = List.of(field_7547, field_7548, field_7544);
    public int field_7545;              // selectedSlot
    public final class_1657 field_7546; // player

    public class_1661(class_1657 player) { this.field_7546 = player; }

    public class_1799 method_7391() {
        return field_7545 >= 0 && field_7545 < 9 ? field_7547.get(field_7545) : class_1799.field_8037;
    }

    @Override public int method_5439() { return 41; }

    @Override
    public class_1799 method_5438(int slot) {
        for (List<class_1799> list : combined) {
            if (slot < list.size()) return list.get(slot);
            slot -= list.size();
        }
        return class_1799.field_8037;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        for (List<class_1799> list : combined) {
            if (slot < list.size()) {
                list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    @Override
    public void method_5448() {
        for (List<class_1799> list : combined) list.replaceAll(s -> class_1799.field_8037);
    }

    /** Puts the stack into the main slots: first onto matching stacks, then into empty slots. */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) return false;
        // Unlike Minecraft, matching stacks are not first sought in the selected hotbar slot and
        // the offhand.
        if (stack.method_7946()) {
            for (int i = 0; i < field_7547.size() && !stack.method_7960(); i++) {
                class_1799 there = field_7547.get(i);
                if (!there.method_7960() && class_1799.method_31577(there, stack)) {
                    int moved = Math.min(stack.method_7947(), there.method_7914() - there.method_7947());
                    if (moved > 0) {
                        there.method_7933(moved);
                        stack.method_7934(moved);
                    }
                }
            }
        }
        for (int i = 0; i < field_7547.size() && !stack.method_7960(); i++) {
            if (field_7547.get(i).method_7960()) {
                int moved = Math.min(stack.method_7947(), stack.method_7914());
                field_7547.set(i, stack.method_46651(moved));
                stack.method_7934(moved);
            }
        }
        // True only when the whole stack fit, whereas Minecraft returns true once any items moved
        // and in creative mode deletes the leftover.
        return stack.method_7960();
    }

    /** Inserts the stack, dropping on the server whatever does not fit. */
    public void method_7398(class_1799 stack) {
        method_7394(stack);
        if (!stack.method_7960() && !field_7546.method_37908().field_9236) field_7546.method_7328(stack.method_7972(), false);
    }
}
