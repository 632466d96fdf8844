// Stand-in for Porting Lib io.github.fabricators_of_create.porting_lib.transfer.item.ItemStackHandler: a fixed number of item slots, saved to and loaded from NBT.
package io.github.fabricators_of_create.porting_lib.transfer.item;

import java.util.Arrays;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;

/**
 * This stub keeps only slot access and NBT saving and loading; Porting Lib's ItemStackHandler also
 * works as a Fabric transfer storage with item insertion and extraction, which this stub lacks.
 */
public class ItemStackHandler {
    protected class_1799[] stacks;

    public ItemStackHandler(int size) {
        stacks = new class_1799[size];
        Arrays.fill(stacks, class_1799.field_8037);
    }

    /** Resizes and empties every slot. */
    public void setSize(int size) {
        stacks = new class_1799[size];
        Arrays.fill(stacks, class_1799.field_8037);
    }

    public int getSlotCount() {
        return stacks.length;
    }

    public class_1799 getStackInSlot(int slot) {
        return stacks[slot];
    }

    public void setStackInSlot(int slot, class_1799 stack) {
        stacks[slot] = stack;
        onContentsChanged(slot);
    }

    protected void onContentsChanged(int slot) {
    }

    /** {"Items": [{Slot, item...} for each filled slot], "Size": n} */
    public class_2487 serializeNBT() {
        class_2499 items = new class_2499();
        for (int i = 0; i < stacks.length; i++) {
            if (!stacks[i].method_7960()) {
                class_2487 item = new class_2487();
                item.method_10569("Slot", i);
                stacks[i].method_7953(item);
                items.add(item);
            }
        }
        class_2487 tag = new class_2487();
        tag.method_10566("Items", items);
        tag.method_10569("Size", stacks.length);
        return tag;
    }

    public void deserializeNBT(class_2487 tag) {
        setSize(tag.method_10545("Size") ? tag.method_10550("Size") : stacks.length);
        class_2499 items = tag.method_10554("Items", 10);
        for (int i = 0; i < items.size(); i++) {
            class_2487 item = items.method_10602(i);
            int slot = item.method_10550("Slot");
            if (slot >= 0 && slot < stacks.length) {
                stacks[slot] = class_1799.method_7915(item);
            }
        }
    }
}
