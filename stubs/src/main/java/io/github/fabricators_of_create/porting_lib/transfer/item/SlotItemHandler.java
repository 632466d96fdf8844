// Stand-in for Porting Lib io.github.fabricators_of_create.porting_lib.transfer.item.SlotItemHandler: a menu slot that shows and edits one slot of an ItemStackHandler.
package io.github.fabricators_of_create.porting_lib.transfer.item;

import net.minecraft.class_1277;
import net.minecraft.class_1735;
import net.minecraft.class_1799;

public class SlotItemHandler extends class_1735 {
    private final ItemStackHandler handler;
    private final int index;

    public SlotItemHandler(ItemStackHandler handler, int index, int x, int y) {
        super(new class_1277(0), index, x, y);
        this.handler = handler;
        this.index = index;
    }

    public ItemStackHandler getItemHandler() {
        return handler;
    }

    @Override
    public class_1799 method_7677() {
        return handler.getStackInSlot(index);
    }

    @Override
    public void method_7673(class_1799 stack) {
        // Porting Lib also calls setChanged after storing the stack; this stub only writes to the
        // handler.
        handler.setStackInSlot(index, stack);
    }
}
