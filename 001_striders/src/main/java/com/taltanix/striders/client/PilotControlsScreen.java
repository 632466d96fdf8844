/*
 * Shows a frequency-slot screen for either the pilot controls block or the remote controller,
 * chosen by the controls or remote factory, which supply the preview item and a usability test.
 * method_25426 sizes the window, adds a clear button that empties the menu's contents and sends a
 * clear packet, plus a confirm button that closes the screen, and records an extra area to the
 * right. method_2389 draws the player inventory, background, title, key labels and an enlarged
 * preview; method_37432 closes the screen on any tick the test fails; method_2380 adds the owning
 * key to frequency slot tooltips. keyName serves both the labels and the tooltips.
 */
package com.taltanix.striders.client;

import com.taltanix.striders.Striders;
import com.taltanix.striders.liw.LiwContent;
import com.taltanix.striders.liw.PilotMenus;
import com.taltanix.striders.liw.WalkerControl;
import com.google.common.collect.ImmutableList;
import com.simibubi.create.foundation.gui.AllGuiTextures;
import com.simibubi.create.foundation.gui.AllIcons;
import com.simibubi.create.foundation.gui.menu.AbstractSimiContainerScreen;
import com.simibubi.create.foundation.gui.menu.GhostItemMenu;
import com.simibubi.create.foundation.gui.widget.IconButton;
import com.simibubi.create.foundation.utility.CreateLang;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_768;

/**
 * Frequency screen shared by the pilot controls block and the remote controller, with a key name
 * above each pair of frequency slots and a large preview of the item.
 */
@SuppressWarnings("deprecation")
public class PilotControlsScreen<M extends GhostItemMenu<?>> extends AbstractSimiContainerScreen<M> {

    private static final class_2960 BACKGROUND =
            Striders.id("textures/gui/pilot_controls.png");

    /**
     * Size of the drawn background; buttons, labels and the extra area are all placed relative to
     * it.
     */
    private static final int WIDTH = 179, HEIGHT = 109;

    /**
     * Stays empty until method_25426 runs and is replaced on each run.
     */
    private List<class_768> extraAreas = Collections.emptyList();
    private final class_1799 shown;
    /**
     * Tested every client tick by method_37432; a failing result closes the screen.
     */
    private final Predicate<M> usable;

    public PilotControlsScreen(M menu, class_1661 inv, class_2561 title, class_1799 shown,
            Predicate<M> usable) {
        super(menu, inv, title);
        this.shown = shown;
        this.usable = usable;
    }

    public static PilotControlsScreen<PilotMenus.ControlsMenu> controls(
            PilotMenus.ControlsMenu menu, class_1661 inv, class_2561 title) {
        // The holder is the PilotControlsBlockEntity. The screen closes whenever this test
        // fails, as checked in method_37432.
        return new PilotControlsScreen<>(menu, inv, title,
                new class_1799(LiwContent.PILOT_CONTROLS),
                m -> m.contentHolder != null && inv.field_7546 != null
                        && m.contentHolder.canPlayerUse(inv.field_7546));
    }

    public static PilotControlsScreen<PilotMenus.RemoteMenu> remote(
            PilotMenus.RemoteMenu menu, class_1661 inv, class_2561 title) {
        // The test always passes, so the remote screen closes only when its menu's holder is null.
        return new PilotControlsScreen<>(menu, inv, title,
                new class_1799(LiwContent.REMOTE_CONTROLLER), m -> true);
    }

    @Override
    protected void method_25426() {
        // Height is the window, a 4-pixel gap and the inventory texture, matching invY = top +
        // HEIGHT + 4 in method_2389.
        setWindowSize(WIDTH, HEIGHT + 4 + AllGuiTextures.PLAYER_INVENTORY.getHeight());
        setWindowOffset(1, 0);
        super.method_25426();

        int x = field_2776, y = field_2800;
        // Both buttons sit 24 pixels above the window bottom, reset at x + 117 and confirm at x +
        // 151.
        IconButton reset = new IconButton(x + WIDTH - 62, y + HEIGHT - 24, AllIcons.I_TRASH);
        reset.withCallback(() -> {
            field_2797.clearContents();
            field_2797.sendClearPacket();
        });

        IconButton confirm = new IconButton(x + WIDTH - 28, y + HEIGHT - 24, AllIcons.I_CONFIRM);
        confirm.withCallback(() -> {
            // Without a client or player the confirm button does nothing.
            if (field_22787 != null && field_22787.field_1724 != null) {
                field_22787.field_1724.method_7346();
            }
        });

        method_37063(reset);
        method_37063(confirm);

        // Area to the right of the window, reported through getExtraAreas
        extraAreas = ImmutableList.of(new class_768(x + WIDTH + 4, y + HEIGHT - 44, 64, 56));
    }

    @Override
    protected void method_2389(class_332 graphics, float partialTicks, int mouseX, int mouseY) {
        // The inventory is centred horizontally and drawn 4 pixels below the window.
        int invX = getLeftOfCentered(AllGuiTextures.PLAYER_INVENTORY.getWidth());
        int invY = field_2800 + HEIGHT + 4;
        renderPlayerInventory(graphics, invX, invY);

        int x = field_2776, y = field_2800;
        graphics.method_25302(BACKGROUND, x, y, 0, 0, WIDTH, HEIGHT);

        // Title in white at (x + 15, y + 4), drawn without shadow.
        graphics.method_51439(field_22793, field_22785, x + 15, y + 4, 0xFFFFFF, false);

        // Name of each redstone key, centred over its slots and shrunk when too wide
        for (int i = 0; i < WalkerControl.REDSTONE_KEYS.length; i++) {
            // Pair i is centred at x + 20 + 24i (e.g. x + 20, x + 44); names wider than 15 pixels
            // are drawn at 0.75 scale and 1 pixel lower, and since the negative half width is
            // applied inside the scaled pose, the label stays centred.
            class_2561 name = keyName(i);
            float scale = field_22793.method_27525(name) > 15 ? 0.75f : 1f;
            graphics.method_51448().method_22903();
            graphics.method_51448().method_46416(x + 12 + 24 * i + 8, y + 24, 0);
            graphics.method_51448().method_22905(scale, scale, 1);
            graphics.method_51439(field_22793, name, -field_22793.method_27525(name) / 2, scale < 1f ? 1 : 0,
                    0xFFFFFF, false);
            graphics.method_51448().method_22909();
        }

        // Item preview at three times its normal size
        graphics.method_51448().method_22903();
        // A z of 100 lifts the item above the background; at scale 3 its 16-pixel icon covers 48
        // pixels starting at (x + 116, y + 20).
        graphics.method_51448().method_46416(x + 116, y + 20, 100);
        graphics.method_51448().method_22905(3, 3, 1);
        graphics.method_51427(shown, 0, 0);
        graphics.method_51448().method_22909();
    }

    @Override
    protected void method_37432() {
        // Close once the holder is gone or the player may no longer use it
        if ((field_2797.contentHolder == null || !usable.test(field_2797)) && field_22787 != null
                && field_22787.field_1724 != null) {
            field_22787.field_1724.method_7346();
        }
        super.method_37432();
    }

    // Frequency slot tooltips name the key the slot belongs to
    @Override
    protected void method_2380(class_332 graphics, int x, int y) {
        // The custom tooltip applies only with nothing on the cursor, a hovered slot, and that
        // slot outside the player inventory; otherwise the default tooltip is used.
        if (field_2797.method_34255().method_7960() && field_2787 != null
                && field_2787.field_7871 != field_2797.playerInventory) {
            List<class_2561> list = new ArrayList<>();
            // An occupied slot starts from its item's tooltip lines; an empty one shows only the
            // key line.
            if (field_2787.method_7681()) {
                list = new ArrayList<>(method_51454(field_2787.method_7677()));
            }
            int slot = field_2787.method_34266();
            // Two slots belong to each key, e.g. slot 5 gives key index 2 and frequency_slot_2 (5
            // % 2 + 1), shown in grey; indices outside 0 to SLOTS - 1 get no key line.
            if (slot >= 0 && slot < WalkerControl.SLOTS) {
                list.add(CreateLang.translateDirect("linked_controller.frequency_slot_" + (slot % 2 + 1),
                        keyName(slot / 2).getString()).method_27694(s -> s.method_36139(0x878A8D)));
            }
            graphics.method_51434(field_22793, list, x, y);
        } else {
            super.method_2380(graphics, x, y);
        }
    }

    /** Display name of a redstone key; the first mouse buttons get their own translation. */
    public static class_2561 keyName(int index) {
        class_304 key = PilotInput.redstoneKey(index);
        class_3675.class_306 bound =
                KeyBindingHelper.getBoundKeyOf(key);
        // Only a mouse button with code 0, 1 or 2 uses the taltanix_striders.key.mouse
        // translation; any other binding falls back to the key binding's own display name.
        if (bound.method_1442() == class_3675.class_307.field_1672
                && bound.method_1444() <= 2) {
            return class_2561.method_43471("taltanix_striders.key.mouse." + bound.method_1444());
        }
        return key.method_16007();
    }

    /**
     * Returns an empty list before method_25426 has run.
     */
    public List<class_768> getExtraAreas() {
        return extraAreas;
    }
}
