/*
 * Shows a keyboard panel for one typewriter position and edits that block's bindings by sending
 * bind packets to the server. Layout fills caps with positioned Cap rectangles and creates the
 * buttons. Clicks and key presses set selected. refresh enables buttons from selected, the items
 * in hand and the block entity's keys map, and rendering draws from the same map. The block entity
 * is looked up again on each use, so the panel follows server updates and closes once the block
 * entity is gone. Clearing takes two clicks, and any new selection drops a pending confirmation.
 */
package com.taltanix.striders.client;

import com.taltanix.striders.liw.LinkedTypewriterBlock;
import com.taltanix.striders.liw.LinkedTypewriterBlockEntity;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3675;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.jetbrains.annotations.Nullable;

/**
 * The typewriter's key-binding screen: a keyboard-layout panel. Click a cap or press a key to select
 * it; bind writes your held items to it, unbind empties it, copy writes a held Linked Controller's
 * bindings, and clear wipes every binding after a confirmation.
 */
public class TypewriterScreen extends class_437 {

    /**
     * One key cap. code is the key code it selects, (x, y) is its top-left corner in screen pixels
     * and w is its width; its height is always KEY.
     */
    private record Cap(int code, String label, int x, int y, int w) {
    }

    /**
     * Cap height, which is also the default width; one cap step is KEY + GAP = 20 pixels.
     */
    private static final int KEY = 18;
    private static final int GAP = 2;
    private static final int PANEL_W = 300;
    private static final int PANEL_H = 212;

    private final class_2338 pos;
    private final List<Cap> caps = new ArrayList<>();
    /**
     * Key code of the selected cap or pressed key, or -1 when nothing is selected.
     */
    private int selected = -1;
    private int left;
    private int top;
    private class_4185 bind;
    private class_4185 unbind;
    private class_4185 clearAll;
    private class_4185 copy;
    /**
     * Set by the first clear click; the second click sends only while this is still set.
     */
    private boolean confirmClear;

    public TypewriterScreen(class_2338 pos) {
        super(class_2561.method_43471("block.taltanix_striders.linked_typewriter"));
        this.pos = pos;
    }

    /**
     * Looked up fresh on every call. Returns null when there is no world or when the block entity
     * at pos is not a typewriter.
     */
    private @Nullable LinkedTypewriterBlockEntity be() {
        class_310 mc = class_310.method_1551();
        return mc.field_1687 != null && mc.field_1687.method_8321(pos) instanceof LinkedTypewriterBlockEntity t
                ? t : null;
    }

    @Override
    protected void method_25426() {
        // Centres the panel: with field_22789 of 854 it starts at (854 - 300) / 2 = 277. caps is
        // cleared so a repeated layout call does not duplicate caps.
        left = (field_22789 - PANEL_W) / 2;
        top = (field_22790 - PANEL_H) / 2;
        caps.clear();

        int y = top + 22;
        // Each row steps down by 20 and is indented further (0, 8, 13, 22) to stagger the caps.
        // Codes match labels by index: the fourth cap of the Q row sits at left + 12 + 8 + 3 * 20
        // = left + 80.
        row("`1234567890-=", new int[] {96, 49, 50, 51, 52, 53, 54, 55, 56, 57, 48, 45, 61}, 0, y);
        row("QWERTYUIOP[]", codes("QWERTYUIOP", 91, 93), 8, y += KEY + GAP);
        row("ASDFGHJKL;'", codes("ASDFGHJKL", 59, 39), 13, y += KEY + GAP);
        row("ZXCVBNM,./", codes("ZXCVBNM", 44, 46, 47), 22, y += KEY + GAP);
        y += KEY + GAP;
        // Bottom-row caps go left to right, each x advanced by the previous width plus 2: Shift at
        // left + 12, Ctrl at left + 48.
        int x = left + 12;
        caps.add(new Cap(340, "Shift", x, y, 34));
        caps.add(new Cap(341, "Ctrl", x += 36, y, 28));
        caps.add(new Cap(342, "Alt", x += 30, y, 24));
        caps.add(new Cap(32, "Space", x += 26, y, 92));
        caps.add(new Cap(258, "Tab", x += 94, y, 26));
        caps.add(new Cap(257, "Enter", x += 28, y, 34));

        // The arrow cluster sits three cap steps from the right: ax = left + 300 - 12 - 60 = left
        // + 228. Up sits above the middle of the other three.
        int ax = left + PANEL_W - 12 - (KEY + GAP) * 3;
        int ay = top + 22;
        caps.add(new Cap(265, "\u2191", ax + KEY + GAP, ay, KEY));
        caps.add(new Cap(263, "\u2190", ax, ay + KEY + GAP, KEY));
        caps.add(new Cap(264, "\u2193", ax + KEY + GAP, ay + KEY + GAP, KEY));
        caps.add(new Cap(262, "\u2192", ax + (KEY + GAP) * 2, ay + KEY + GAP, KEY));

        // The buttons are kept in fields so refresh can enable them; bind and unbind share
        // bindSelected.
        int by = top + PANEL_H - 50;
        bind = method_37063(class_4185.method_46430(class_2561.method_43471("taltanix_striders.typewriter.screen.bind"),
                b -> bindSelected(false)).method_46434(left + 150, by, 70, 20).method_46431());
        unbind = method_37063(class_4185.method_46430(class_2561.method_43471("taltanix_striders.typewriter.screen.unbind"),
                b -> bindSelected(true)).method_46434(left + 222, by, 70, 20).method_46431());
        int by2 = top + PANEL_H - 26;
        clearAll = method_37063(class_4185.method_46430(class_2561.method_43471("taltanix_striders.typewriter.screen.clear"),
                b -> clearAll()).method_46434(left + 8, by2, 70, 20).method_46431());
        copy = method_37063(class_4185.method_46430(class_2561.method_43471("taltanix_striders.typewriter.screen.copy"),
                b -> {
                    class_310 mc = class_310.method_1551();
                    if (mc.field_1724 != null) {
                        TypewriterClient.copyController(mc.field_1724, pos);
                    }
                }).method_46434(left + 80, by2, 100, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), b -> method_25419())
                .method_46434(left + PANEL_W - 78, by2, 70, 20).method_46431());
        // Runs once so the new buttons start in the right state.
        refresh();
    }

    /**
     * Letters contribute their char values, then the extra codes follow in order:
     * codes("ASDFGHJKL", 59, 39) gives 11 codes for the 11 labels.
     */
    private static int[] codes(String letters, int... extra) {
        int[] out = new int[letters.length() + extra.length];
        for (int i = 0; i < letters.length(); i++) {
            out[i] = letters.charAt(i);
        }
        System.arraycopy(extra, 0, out, letters.length(), extra.length);
        return out;
    }

    /**
     * labels must be at least as long as codes, since code i takes label character i.
     */
    private void row(String labels, int[] codes, int indent, int y) {
        for (int i = 0; i < codes.length; i++) {
            caps.add(new Cap(codes[i], String.valueOf(labels.charAt(i)),
                    left + 12 + indent + i * (KEY + GAP), y, KEY));
        }
    }

    private void refresh() {
        class_310 mc = class_310.method_1551();
        boolean holding = mc.field_1724 != null && (!mc.field_1724.method_6047().method_7960()
                || !mc.field_1724.method_6079().method_7960());
        LinkedTypewriterBlockEntity be = be();
        // Bind needs a selection, something in hand and no Linked Controller in either hand. With
        // a controller in hand, copy is enabled instead.
        this.bind.field_22763 = selected >= 0 && holding && mc.field_1724 != null
                && !LinkedTypewriterBlock.isController(mc.field_1724.method_6047())
                && !LinkedTypewriterBlock.isController(mc.field_1724.method_6079());
        this.unbind.field_22763 = selected >= 0 && be != null && be.keys.containsKey(selected);
        this.copy.field_22763 = mc.field_1724 != null
                && (LinkedTypewriterBlock.isController(mc.field_1724.method_6047())
                        || LinkedTypewriterBlock.isController(mc.field_1724.method_6079()));
        this.clearAll.field_22763 = be != null && !be.keys.isEmpty();
        // While confirmClear is set, the clear button shows the confirmation text.
        this.clearAll.method_25355(class_2561.method_43471(confirmClear
                ? "taltanix_striders.typewriter.screen.sure"
                : "taltanix_striders.typewriter.screen.clear"));
    }

    private void bindSelected(boolean remove) {
        class_310 mc = class_310.method_1551();
        if (selected < 0 || mc.field_1724 == null) {
            return;
        }
        class_2540 buf = new class_2540(Unpooled.buffer());
        buf.method_10807(pos);
        buf.method_10804(1);
        buf.writeInt(selected);
        // Unbinding sends field_8037 in both slots through the same one-entry packet; there is no
        // separate message.
        buf.method_10793(remove ? class_1799.field_8037 : mc.field_1724.method_6047());
        buf.method_10793(remove ? class_1799.field_8037 : mc.field_1724.method_6079());
        ClientPlayNetworking.send(LinkedTypewriterBlockEntity.BIND, buf);
    }

    private void clearAll() {
        LinkedTypewriterBlockEntity be = be();
        if (be == null || be.keys.isEmpty()) {
            return;
        }
        // The first click only arms the confirmation and relabels the button; the packet goes out
        // on the next click.
        if (!confirmClear) {
            confirmClear = true;
            refresh();
            return;
        }
        confirmClear = false;
        class_2540 buf = new class_2540(Unpooled.buffer());
        buf.method_10807(pos);
        // The key set is copied to a list so the count written matches the entries that follow.
        // Each entry sends field_8037 in both slots.
        List<Integer> keys = new ArrayList<>(be.keys.keySet());
        buf.method_10804(keys.size());
        for (int code : keys) {
            buf.writeInt(code);
            buf.method_10793(class_1799.field_8037);
            buf.method_10793(class_1799.field_8037);
        }
        ClientPlayNetworking.send(LinkedTypewriterBlockEntity.BIND, buf);
    }

    @Override
    public void method_25393() {
        // Runs every tick. Refreshing here keeps the buttons in step with hand changes and with
        // server updates to keys.
        if (be() == null) {
            method_25419(); // block entity was removed; nothing to show
        } else {
            refresh();
        }
    }

    @Override
    public boolean method_25402(double mx, double my, int button) {
        // The arrow caps overlap the first two rows' ends and are drawn over them, so the caps are
        // tried from the last drawn: the one on top wins. Bounds are half-open.
        for (int i = caps.size() - 1; i >= 0; i--) {
            Cap c = caps.get(i);
            if (mx >= c.x && mx < c.x + c.w && my >= c.y && my < c.y + KEY) {
                selected = c.code;
                confirmClear = false;
                class_310.method_1551().method_1483().method_4873(class_1109
                        .method_4757(class_3417.field_15015.comp_349(), 1.6f, 0.4f));
                refresh();
                return true;
            }
        }
        // Clicks that miss every cap fall through to super, so the buttons still receive them.
        return super.method_25402(mx, my, button);
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        if (key == 256) {
            return super.method_25404(key, scan, mods);
        }
        selected = key; // any other key selects its cap
        // Keys with no cap on the panel can be selected too: no cap lights up, but the info area
        // shows the key and bind works for it.
        confirmClear = false;
        refresh();
        return true;
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partial) {
        method_25420(g);
        // Drawn back to front: outer border, panel face and top strip, then the divider lines
        // above the caps and above the info area.
        g.method_25294(left - 2, top - 2, left + PANEL_W + 2, top + PANEL_H + 2, 0xFF14181A);
        g.method_25294(left, top, left + PANEL_W, top + PANEL_H, 0xFF2F3E36);
        g.method_25294(left, top, left + PANEL_W, top + 2, 0xFF5C7A68);
        g.method_25294(left + 4, top + 16, left + PANEL_W - 4, top + 17, 0xFFB8903E);
        g.method_25294(left + 4, top + PANEL_H - 58, left + PANEL_W - 4, top + PANEL_H - 57, 0xFFB8903E);
        g.method_51439(field_22793, field_22785, left + 8, top + 5, 0xF0E6C8, false);
        LinkedTypewriterBlockEntity be = be();
        String count = be == null ? "" : class_2561.method_43469("taltanix_striders.typewriter.screen.count",
                be.keys.size()).getString();
        // The count is right-aligned 8 pixels from the panel edge by subtracting its text width.
        g.method_51433(field_22793, count, left + PANEL_W - 8 - field_22793.method_1727(count), top + 5, 0xB8C8B8, false);

        LinkedTypewriterBlockEntity.Entry hover = null;
        for (Cap c : caps) {
            // Each cap is a rim, then a face inset by 1, then a darker strip along the bottom. The
            // rim turns gold when the cap is selected, and the face turns green when bound and
            // lighter under the mouse.
            boolean bound = be != null && be.keys.containsKey(c.code);
            boolean sel = c.code == selected;
            boolean over = mouseX >= c.x && mouseX < c.x + c.w && mouseY >= c.y && mouseY < c.y + KEY;
            int rim = sel ? 0xFFF0C060 : 0xFF0E1012;
            int face = bound ? (over ? 0xFF7FD48C : 0xFF5DB06C) : (over ? 0xFFF4EED8 : 0xFFE0D8BE);
            g.method_25294(c.x, c.y, c.x + c.w, c.y + KEY, rim);
            g.method_25294(c.x + 1, c.y + 1, c.x + c.w - 1, c.y + KEY - 2, face);
            g.method_25294(c.x + 1, c.y + KEY - 3, c.x + c.w - 1, c.y + KEY - 2,
                    bound ? 0xFF3C8048 : 0xFFA89E82);
            // The label is centred: on Space (w 92), a label 28 pixels wide starts (92 - 28) / 2 =
            // 32 pixels in.
            g.method_51433(field_22793, c.label, c.x + (c.w - field_22793.method_1727(c.label)) / 2, c.y + 5,
                    0x1C1C1C, false);
            if (over && bound) {
                hover = be.keys.get(c.code);
            }
        }

        int px = left + 10;
        int py = top + PANEL_H - 50;
        if (selected < 0) {
            g.method_51439(field_22793, class_2561.method_43471("taltanix_striders.typewriter.screen.pick"), px, py + 6,
                    0xD8D0B8, false);
        } else {
            // The name comes from the key code read as a field_1668 key, so keys without a cap get
            // a name too.
            String name = class_3675.class_307.field_1668.method_1447(selected).method_27445().getString();
            g.method_51439(field_22793, class_2561.method_43469("taltanix_striders.typewriter.screen.key", name),
                    px, py, 0xF0E6C8, false);
            LinkedTypewriterBlockEntity.Entry e = be == null ? null : be.keys.get(selected);
            // Two slots show the entry's first and second stacks, or stay empty when the key is
            // unbound.
            slot(g, px, py + 10, e == null ? class_1799.field_8037 : e.first);
            slot(g, px + 20, py + 10, e == null ? class_1799.field_8037 : e.second);
            g.method_51439(field_22793, class_2561.method_43471(e == null
                    ? "taltanix_striders.typewriter.screen.unbound"
                    : "taltanix_striders.typewriter.screen.sends"),
                    px + 42, py + 15, e == null ? 0x9A9A9A : 0x9CE0A8, false);
        }
        super.method_25394(g, mouseX, mouseY, partial);
        // The tooltip for the hovered bound cap is drawn after super, so it sits above the
        // buttons; empty stacks are left out of it.
        if (hover != null) {
            List<class_2561> tip = new ArrayList<>();
            tip.add(class_2561.method_43471("taltanix_striders.typewriter.screen.sends"));
            if (!hover.first.method_7960()) {
                tip.add(hover.first.method_7964());
            }
            if (!hover.second.method_7960()) {
                tip.add(hover.second.method_7964());
            }
            g.method_51434(field_22793, tip, mouseX, mouseY);
        }
    }

    private void slot(class_332 g, int x, int y, class_1799 stack) {
        // An 18-pixel slot: a dark frame with a grey inside, and the item drawn one pixel in when
        // the stack is not empty.
        g.method_25294(x, y, x + 18, y + 18, 0xFF0E1012);
        g.method_25294(x + 1, y + 1, x + 17, y + 17, 0xFF8B8B8B);
        if (!stack.method_7960()) {
            g.method_51427(stack, x + 1, y + 1);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
