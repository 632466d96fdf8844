// Stand-in for Create 6 com.simibubi.create.content.redstone.link.controller.LinkedControllerItem: the handheld controller whose twelve ghost slots hold two frequencies for each of its six buttons.
package com.simibubi.create.content.redstone.link.controller;

import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;

import io.github.fabricators_of_create.porting_lib.transfer.item.ItemStackHandler;

import net.createmod.catnip.data.Couple;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2487;

public class LinkedControllerItem extends class_1792 {
    public static final int SLOTS = 12;

    public LinkedControllerItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /** The controller's slots, read from its "Items" tag (all empty without one). */
    public static ItemStackHandler getFrequencyItems(class_1799 stack) {
        ItemStackHandler items = new ItemStackHandler(SLOTS);
        class_2487 tag = stack.method_7969();
        if (tag != null && tag.method_10545("Items")) {
            items.deserializeNBT(tag.method_10562("Items"));
            if (items.getSlotCount() != SLOTS) {
                items.setSize(SLOTS);
            }
        }
        return items;
    }

    /** The frequency pair of a button: slots 2 * button and 2 * button + 1. */
    public static Couple<RedstoneLinkNetworkHandler.Frequency> toFrequency(class_1799 controller, int slot) {
        ItemStackHandler items = getFrequencyItems(controller);
        return Couple.create(RedstoneLinkNetworkHandler.Frequency.of(items.getStackInSlot(slot * 2)),
                RedstoneLinkNetworkHandler.Frequency.of(items.getStackInSlot(slot * 2 + 1)));
    }
}
