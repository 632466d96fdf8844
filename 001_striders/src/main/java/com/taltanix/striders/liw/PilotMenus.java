/*
 * Registers two extended menu types and defines their menus. Each menu edits WalkerControl.SLOTS
 * frequency slots through a ghost inventory that createGhostInventory builds from its owner and
 * that saveData writes back. ControlsMenu works on a placed PilotControlsBlockEntity, which the
 * client finds from the position the server sends; RemoteMenu works on a held remote stack, whose
 * frequencies live in its NBT. Both lay out their slots through frequencySlots. register has to
 * run before either menu opens, because the factories read the static fields it fills.
 */
package com.taltanix.striders.liw;

import com.taltanix.striders.Striders;
import com.simibubi.create.foundation.gui.menu.GhostItemMenu;
import com.simibubi.create.foundation.gui.menu.HeldItemGhostItemMenu;

import io.github.fabricators_of_create.porting_lib.transfer.item.ItemStackHandler;
import io.github.fabricators_of_create.porting_lib.transfer.item.SlotItemHandler;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2540;
import net.minecraft.class_310;
import net.minecraft.class_3917;
import net.minecraft.class_638;
import net.minecraft.class_7923;

/** Menus behind the pilot controls: the placed block's slot panel, and the remote's. */
public final class PilotMenus {
    public static class_3917<ControlsMenu> CONTROLS;
    public static class_3917<RemoteMenu> REMOTE;

    private PilotMenus() {}

    public static void register() {
        // The factory lambda reads CONTROLS only when a client menu is built, after this
        // assignment has finished.
        CONTROLS = class_2378.method_10230(class_7923.field_41187, Striders.id("pilot_controls"),
                new ExtendedScreenHandlerType<>((windowId, inventory, buffer) ->
                        new ControlsMenu(CONTROLS, windowId, inventory, buffer)));
        REMOTE = class_2378.method_10230(class_7923.field_41187, Striders.id("remote_pilot_controller"),
                new ExtendedScreenHandlerType<>((windowId, inventory, buffer) ->
                        new RemoteMenu(REMOTE, windowId, inventory, buffer)));
    }

    /** Two frequency slots per redstone key, one column per key.
     *  Declaration order = slot order, shared by both menus. */
    private static void frequencySlots(GhostItemMenu<?> menu, ItemStackHandler ghosts, Consumer<SlotItemHandler> add) {
        // Columns start at x=12 and step by 24, and the two rows sit at y=34 and y=52; e.g. the
        // third key (column 2) gets slots 4 and 5 at x=60.
        int x = 12;
        int slot = 0;
        // Slot indices run from 0 upward, two per key, so there are 2 × REDSTONE_KEYS.length slots
        // in all.
        for (int column = 0; column < WalkerControl.REDSTONE_KEYS.length; column++) {
            for (int row = 0; row < 2; row++) {
                add.accept(new SlotItemHandler(ghosts, slot++, x, 34 + row * 18));
            }
            x += 24;
        }
    }

    /** Slot panel of the placed controls. Ghost inventory: item slots edited freely; saved on close. */
    public static class ControlsMenu extends GhostItemMenu<PilotControlsBlockEntity> {
        public ControlsMenu(class_3917<?> type, int windowId, class_1661 inventory, class_2540 buffer) {
            super(type, windowId, inventory, buffer);
        }

        public ControlsMenu(class_3917<?> type, int windowId, class_1661 inventory, PilotControlsBlockEntity controls) {
            super(type, windowId, inventory, controls);
        }

        @Override
        @Environment(EnvType.CLIENT)
        protected PilotControlsBlockEntity createOnClient(class_2540 extraData) {
            // Looks up the position written by writeScreenOpeningData in the client's level; a
            // missing level or a different block yields null.
            class_638 level = class_310.method_1551().field_1687;
            return level != null && level.method_8321(extraData.method_10811()) instanceof PilotControlsBlockEntity controls
                    ? controls : null;
        }

        @Override
        protected ItemStackHandler createGhostInventory() {
            ItemStackHandler inventory = new ItemStackHandler(WalkerControl.SLOTS);
            if (contentHolder != null) {
                // Fills a separate handler, so edits in the menu leave the block entity's
                // frequencies alone until saveData writes them back; with no holder the slots
                // start empty.
                for (int i = 0; i < WalkerControl.SLOTS; i++) {
                    inventory.setStackInSlot(i, contentHolder.frequencies.getStackInSlot(i).method_7972());
                }
            }
            return inventory;
        }

        @Override
        protected void addSlots() {
            addPlayerSlots(8, 131); // player inventory below the frequency slots
            frequencySlots(this, ghostInventory, this::method_7621);
        }

        @Override
        protected void saveData(PilotControlsBlockEntity contentHolder) {
            // Nothing is saved when the client found no block entity.
            if (contentHolder == null) return;
            for (int i = 0; i < WalkerControl.SLOTS; i++) {
                // Each write goes through the frequencies handler, whose onContentsChanged runs
                // per slot; method_5431 runs once more after the loop.
                contentHolder.frequencies.setStackInSlot(i, ghostInventory.getStackInSlot(i).method_7972());
            }
            contentHolder.method_5431();
        }

        @Override
        protected boolean allowRepeats() {
            return true;
        }

        @Override
        public boolean method_7597(class_1657 player) {
            // Fails when no block entity was found, when it has been replaced, or when the player
            // is out of range.
            return contentHolder != null && contentHolder.canPlayerUse(player);
        }
    }

    /** Frequency panel for the remote controller: edits the item held in hand. */
    public static class RemoteMenu extends HeldItemGhostItemMenu {
        public RemoteMenu(class_3917<?> type, int windowId, class_1661 inventory, class_2540 buffer) {
            super(type, windowId, inventory, buffer);
        }

        public RemoteMenu(class_3917<?> type, int windowId, class_1661 inventory, class_1799 stack) {
            super(type, windowId, inventory, stack);
        }

        @Override
        protected ItemStackHandler createGhostInventory() {
            // Reads the held stack's "Items" tag, resized to WalkerControl.SLOTS.
            return RemoteControllerItem.frequencies(contentHolder);
        }

        @Override
        protected void addSlots() {
            addPlayerSlots(8, 131);
            frequencySlots(this, ghostInventory, this::method_7621);
        }

        @Override
        protected void saveData(class_1799 contentHolder) {
            // Writes the whole handler back to the stack's "Items" tag, replacing the earlier
            // layout.
            RemoteControllerItem.setFrequencies(contentHolder, ghostInventory);
        }

        @Override
        protected boolean allowRepeats() {
            return true;
        }
    }
}
