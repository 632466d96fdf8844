// Stand-in for Create 6 com.simibubi.create.foundation.gui.menu.GhostItemMenu: a menu over some content holder with ghost (copy-only) item slots next to the player's inventory.
package com.simibubi.create.foundation.gui.menu;

import com.simibubi.create.AllPackets;

import io.github.fabricators_of_create.porting_lib.transfer.item.ItemStackHandler;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2540;
import net.minecraft.class_3917;

public abstract class GhostItemMenu<T> extends class_1703 {
    public class_1661 playerInventory;
    public T contentHolder;
    public ItemStackHandler ghostInventory;

    /** Client side: the holder is read from the menu's opening data. */
    protected GhostItemMenu(class_3917<?> type, int id, class_1661 inv, class_2540 extraData) {
        super(type, id);
        init(inv, createOnClient(extraData));
    }

    protected GhostItemMenu(class_3917<?> type, int id, class_1661 inv, T contentHolder) {
        super(type, id);
        init(inv, contentHolder);
    }

    private void init(class_1661 inv, T holder) {
        playerInventory = inv;
        contentHolder = holder;
        ghostInventory = createGhostInventory();
        addSlots();
    }

    protected abstract T createOnClient(class_2540 extraData);

    protected abstract ItemStackHandler createGhostInventory();

    protected abstract void addSlots();

    protected abstract void saveData(T contentHolder);

    /** Whether the same item may sit in several ghost slots. */
    protected abstract boolean allowRepeats();

    /** The hotbar at y + 58 and the three inventory rows from y, 18 pixels apart. */
    protected void addPlayerSlots(int x, int y) {
        for (int i = 0; i < 9; i++) {
            method_7621(new class_1735(playerInventory, i, x + i * 18, y + 58));
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                method_7621(new class_1735(playerInventory, 9 + row * 9 + col, x + col * 18, y + row * 18));
            }
        }
    }

    public void clearContents() {
        for (int i = 0; i < ghostInventory.getSlotCount(); i++) {
            ghostInventory.setStackInSlot(i, class_1799.field_8037);
        }
    }

    public void sendClearPacket() {
        AllPackets.getChannel().sendToServer(new ClearMenuPacket());
    }

    /** Closing the menu saves the ghost slots into the holder. */
    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        saveData(contentHolder);
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return contentHolder != null;
    }
}
