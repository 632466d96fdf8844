/*
 * A handheld item whose use depends on sneaking and on whether the stack is linked, with the menu
 * opened on the server and piloting started through a client hook. The frequency layout lives in
 * the stack's "Items" tag: frequencies reads it and setFrequencies writes it. The walker link uses
 * WalkerLink's custom storage. station wraps a stack as a WalkerControl.Station: it reads the
 * frequencies and link once and shares the powered-key mask through a one-element array owned by
 * the caller.
 */
package com.taltanix.striders.liw;

import io.github.fabricators_of_create.porting_lib.transfer.item.ItemStackHandler;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

/**
 * A handheld remote for a walker: sneak-use opens the frequency panel, plain use starts
 * piloting the linked walker. The frequency layout is kept in the item's own NBT.
 */
public class RemoteControllerItem extends class_1792 implements WalkerLink.Linkable {
    /** Client hook: starts piloting with the controller in the given hand. */
    public static Consumer<class_1268> clientStartPiloting = hand -> {};

    public RemoteControllerItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        if (player.method_5715()) {
            // Sneaking with the remote in the other hand passes, so the panel opens only from the
            // main hand.
            if (hand != class_1268.field_5808) {
                return class_1271.method_22430(stack);
            }
            // Opened on the server only; the client returns success without opening anything.
            if (!level.field_9236 && player instanceof class_3222 serverPlayer) {
                serverPlayer.method_17355(new ExtendedScreenHandlerFactory() {
                    @Override public void writeScreenOpeningData(class_3222 menuPlayer, class_2540 buffer) {
                        // Sends the whole stack so the client can build its RemoteMenu from the
                        // buffer.
                        buffer.method_10793(stack);
                    }

                    @Override public class_2561 method_5476() {
                        return stack.method_7964();
                    }

                    @Override
                    public class_1703 createMenu(int id, class_1661 inventory, class_1657 menuPlayer) {
                        // The menu is handed the held stack itself, which is the stack saveData
                        // later writes into.
                        return new PilotMenus.RemoteMenu(PilotMenus.REMOTE, id, inventory, stack);
                    }
                });
            }
            return class_1271.method_22428(stack);
        }
        // Plain use with no link fails on both sides, and only the server sends the message.
        if (linked(stack) == null) {
            if (!level.field_9236) {
                player.method_7353(
                        class_2561.method_43471("taltanix_striders.link.remote_none"), true);
            }
            return class_1271.method_22431(stack);
        }
        // Piloting starts on the client; the server just returns success.
        if (level.field_9236) {
            clientStartPiloting.accept(hand);
        }
        return class_1271.method_22428(stack);
    }

    public static ItemStackHandler frequencies(class_1799 stack) {
        ItemStackHandler handler = new ItemStackHandler(WalkerControl.SLOTS);
        // A stack with no tag or no "Items" entry yields all-empty slots.
        if (stack.method_7969() != null && stack.method_7969().method_10545("Items")) {
            handler.deserializeNBT(stack.method_7969().method_10562("Items"));
        }
        // A stored handler of a different size is resized, so the result always has
        // WalkerControl.SLOTS slots.
        if (handler.getSlotCount() != WalkerControl.SLOTS) handler.setSize(WalkerControl.SLOTS);
        return handler;
    }

    public static void setFrequencies(class_1799 stack, ItemStackHandler handler) {
        // Overwrites any earlier "Items" entry with the full handler.
        stack.method_7948().method_10566("Items", handler.serializeNBT());
    }

    /** Station view of a held controller, for the walker control loop (no BE behind it). */
    public static WalkerControl.Station station(class_1799 stack, int[] powered) {
        // Frequencies and link are read once here, so later edits to the stack are not seen; only
        // powered[0] stays live, and the caller must pass the same array again to carry the mask
        // across calls.
        ItemStackHandler frequencies = frequencies(stack);
        UUID walker = WalkerLink.getCustom(stack);
        return new WalkerControl.Station() {
            @Override public @Nullable UUID linkedWalker() { return walker; }

            @Override public class_1799 frequency(int slot) { return frequencies.getStackInSlot(slot); }

            @Override public int poweredKeys() { return powered[0]; }

            @Override public void setPoweredKeys(int keys) { powered[0] = keys; }
        };
    }

    @Override
    public void link(class_1799 stack, UUID walker) {
        WalkerLink.setCustom(stack, walker);
    }

    @Override
    public @Nullable UUID linked(class_1799 stack) {
        return WalkerLink.getCustom(stack);
    }

    @Override
    public class_2561 linkedMessage() {
        return class_2561.method_43471("taltanix_striders.link.remote");
    }

    @Override
    public void method_7851(class_1799 stack, @Nullable class_1937 level, List<class_2561> lines, class_1836 flag) {
        super.method_7851(stack, level, lines, flag);
        WalkerLink.tooltip(linked(stack), lines);
    }
}
