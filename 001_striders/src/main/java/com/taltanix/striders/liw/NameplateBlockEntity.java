package com.taltanix.striders.liw;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_155;
import net.minecraft.class_1767;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

import org.valkyrienskies.mod.common.VSGameUtilsKt;

/** Holds a nameplate panel's inscription, text colour, glow and wax state. */
public class NameplateBlockEntity extends class_2586 {

    public static final class_2960 CHANNEL = new class_2960("taltanix_striders", "nameplate_name");
    public static final int MAX_NAME = 48;
    public static final int MAX_ROW = 32;

    public String name = "";
    public class_1767 textColor = class_1767.field_7963;
    public boolean glowing;
    public boolean waxed;

    public NameplateBlockEntity(class_2338 pos, class_2680 state) {
        super(LiwContent.NAMEPLATE_BE, pos, state);
        if (state.method_26204() instanceof NameplateBlock block) {
            // Dark carriers get the other text colour so the inscription stays legible.
            float[] color = block.color.method_7787();
            // The weights sum to 1, so a grey of level g scores g. For example, 0.3 scores below
            // 0.45 and switches the text colour, while 0.6 keeps the default.
            if (0.299f * color[0] + 0.587f * color[1] + 0.114f * color[2] < 0.45f) {
                textColor = class_1767.field_7952;
            }
        }
    }

    public static void register() {
        ServerPlayNetworking.registerGlobalReceiver(CHANNEL, (server, player, handler, buf, sender) -> {
            class_2338 pos = buf.method_10811();
            // This reads at most 4 × 48 = 192 chars. The cut to 48 happens only after cleaning and
            // stripping.
            String name = buf.method_10800(MAX_NAME * 4);
            // The world is touched only inside server.execute, never on the network thread.
            server.execute(() -> {
                var level = player.method_51469();
                // Edits are accepted only within 10 blocks (squared distance 100), measured
                // through ships, before the block is looked up.
                if (VSGameUtilsKt.squaredDistanceBetweenInclShips(level, player.method_23317(), player.method_23320(), player.method_23321(), pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5) > 10.0 * 10.0) return;
                var be = level.method_8321(pos);
                if (!(be instanceof NameplateBlockEntity nb)) return;
                NameplateBlockEntity first = nb.rowStart();
                if (first.waxed) return; // waxed rows take no new inscriptions
                String clean = class_155.method_644(name).strip();
                if (clean.length() > MAX_NAME) clean = clean.substring(0, MAX_NAME);
                // This is an effectively final copy so the lambda can capture it.
                String finalName = clean;
                first.applyToRow(p -> p.name = finalName);
                // The name also becomes the ship's slug, with spaces replaced by '-'.
                var ship = VSGameUtilsKt.getShipObjectManagingPos(level, pos);
                // An empty name clears the inscription but leaves the ship's slug unchanged.
                if (ship != null && !finalName.isEmpty()) {
                    try {
                        ship.setSlug(finalName.replace(' ', '-'));
                    } catch (RuntimeException ignored) {
                        // a rejected slug leaves the inscription in place
                    }
                }
            });
        });
    }

    private class_2350 facing() {
        return method_11010().method_11654(NameplateBlock.field_11177);
    }

    private boolean sameRow(class_2338 at) {
        class_2680 s = field_11863.method_8320(at);
        return s.method_26204() == method_11010().method_26204() && s.method_11654(NameplateBlock.field_11177) == facing();
    }

    /** Walks left along the wall to the leftmost panel of this row. */
    public NameplateBlockEntity rowStart() {
        if (field_11863 == null) return this;
        class_2350 left = NameplateBlock.leftOf(facing());
        class_2338 at = field_11867;
        int guard = 0;
        // The walk stops after 32 steps. In a longer row, the panel returned is 32 to the left,
        // not the true leftmost.
        while (guard++ < MAX_ROW && sameRow(at.method_10093(left))) {
            at = at.method_10093(left);
        }
        // If no block entity is found where the walk ended, this panel stands in.
        return field_11863.method_8321(at) instanceof NameplateBlockEntity nb ? nb : this;
    }

    /** Length of the row from this panel rightwards, in panels. */
    public int rowLength() {
        if (field_11863 == null) return 1;
        class_2350 right = NameplateBlock.rightOf(facing());
        int count = 1;
        class_2338 at = field_11867;
        // `at` advances before each test. The count includes this panel and is capped at 32.
        while (count < MAX_ROW && sameRow(at = at.method_10093(right))) {
            count++;
        }
        return count;
    }

    /** Whether this panel is the leftmost panel of its row. */
    public boolean isRowStart() {
        return field_11863 == null || !sameRow(field_11867.method_10093(NameplateBlock.leftOf(facing())));
    }

    /** Copies another panel's inscription and settings to this panel. */
    void copyFrom(NameplateBlockEntity other) {
        name = other.name;
        textColor = other.textColor;
        glowing = other.glowing;
        waxed = other.waxed;
        sync();
    }

    /** Applies a change to this panel and every panel to its right in the row, and syncs each. */
    void applyToRow(Consumer<NameplateBlockEntity> action) {
        class_2350 right = NameplateBlock.rightOf(facing());
        class_2338 at = field_11867;
        int guard = 0;
        // The first position is this panel itself and is accepted without a row check. The walk
        // ends at the first gap, a change of block or facing, or after 32 panels. This method
        // needs a level.
        while (guard++ < MAX_ROW && field_11863.method_8321(at) instanceof NameplateBlockEntity nb && (guard == 1 || sameRow(at))) {
            action.accept(nb);
            nb.sync();
            at = at.method_10093(right);
        }
    }

    private void sync() {
        method_5431();
        if (field_11863 != null && !field_11863.field_9236) {
            // Only the server re-sends the unchanged state with flag 2, so clients receive the new
            // block-entity data.
            field_11863.method_8413(field_11867, method_11010(), method_11010(), 2);
        }
    }

    @Override
    protected void method_11007(class_2487 tag) {
        super.method_11007(tag);
        tag.method_10582("Name", name);
        tag.method_10569("TextColor", textColor.method_7789());
        tag.method_10556("Glow", glowing);
        tag.method_10556("Waxed", waxed);
    }

    @Override
    public void method_11014(class_2487 tag) {
        super.method_11014(tag);
        // Saves without these keys read back as the tag getters' defaults: an empty name and false
        // flags.
        name = tag.method_10558("Name");
        textColor = class_1767.method_7791(tag.method_10550("TextColor"));
        glowing = tag.method_10577("Glow");
        waxed = tag.method_10577("Waxed");
    }

    @Override
    public class_2487 method_16887() {
        // The initial chunk data carries the full tag, so clients see the inscription without a
        // separate update.
        return method_38244();
    }

    @Override
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }
}
