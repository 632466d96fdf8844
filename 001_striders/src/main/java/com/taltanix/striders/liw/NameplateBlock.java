/*
 * Defines a wall panel block whose state holds a facing and a Position that is worked out from
 * whether panels of this same block with the same facing sit to its left and right. Placement
 * takes the facing from the clicked face, or from an existing panel when its side edge is clicked,
 * so the row carries on. Neighbour updates recompute Position, or remove a panel that has neither
 * a backing block nor a row neighbour. Clicks find the row's leftmost block entity and apply dye,
 * glow or wax across the row, and otherwise call the editor hook. A newly placed panel copies its
 * settings from a joined neighbour.
 */
package com.taltanix.striders.liw;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1767;
import net.minecraft.class_1769;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2586;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2754;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3542;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4538;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

/**
 * A wall-mounted nameplate panel, 10px tall and 2px thick. Panels placed side by side on the same
 * face join into one row that shares a single inscription.
 */
public class NameplateBlock extends class_2383 implements class_2343 {
    /**
     * Position is always derived from the neighbours by position(), so it can be recomputed at any
     * update.
     */
    public static final class_2754<Position> POSITION = class_2754.method_11850("position", Position.class);

    /**
     * Each box is 16 units wide, runs from y 3 to 13 (10 units) and is 2 units deep, flush against
     * one edge; method_9530 picks the box by facing.
     */
    private static final class_265 N = method_9541(0, 3, 14, 16, 13, 16);
    private static final class_265 S = method_9541(0, 3, 0, 16, 13, 2);
    private static final class_265 E = method_9541(0, 3, 0, 2, 13, 16);
    private static final class_265 W = method_9541(14, 3, 0, 16, 13, 16);

    /**
     * Fixed per block instance; the block entity reads it to choose a legible default text colour.
     */
    public final class_1767 color;

    // Hook that opens the editor for the row starting at the given position; a no-op unless set.
    public static Consumer<class_2338> clientEdit = pos -> {};

    public NameplateBlock(class_1767 color, class_4970.class_2251 settings) {
        super(settings);
        this.color = color;
        // SINGLE is the Position of a panel with no joined neighbours.
        method_9590(field_10647.method_11664().method_11657(field_11177, class_2350.field_11043).method_11657(POSITION, Position.SINGLE));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Every property that is later read from or set on these states must be added here.
        builder.method_11667(field_11177, POSITION);
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // The default arm also serves field_11043, the facing of the default state.
        return switch (state.method_11654(field_11177)) {
            case field_11035 -> S;
            case field_11034 -> E;
            case field_11039 -> W;
            default -> N;
        };
    }

    /** The direction in which the row continues to the left of a panel facing {@code facing}. */
    public static class_2350 leftOf(class_2350 facing) {
        // rowStart walks with leftOf while applyToRow and rowLength walk with rightOf, so these
        // two must point opposite ways along the wall.
        return facing.method_10170();
    }

    /** The direction in which the row continues to the right of a panel facing {@code facing}. */
    public static class_2350 rightOf(class_2350 facing) {
        return facing.method_10160();
    }

    private boolean joins(class_2680 other, class_2350 facing) {
        // This needs the same block instance, so panels of different carrier colours never join
        // one row.
        return other.method_26204() == this && other.method_11654(field_11177) == facing;
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 ctx) {
        // A clicked face that passes method_10179 is used as the facing; otherwise the facing is
        // the reverse of method_8042.
        class_2350 facing = ctx.method_8038().method_10166().method_10179()
                ? ctx.method_8038()
                : ctx.method_8042().method_10153();

        // Clicking the edge of an existing panel continues that panel's row on the same face.
        class_2350 side = ctx.method_8038();
        // The block that was clicked lies one step opposite the clicked face from the new
        // position.
        class_2680 against = ctx.method_8045().method_8320(ctx.method_8037().method_10093(side.method_10153()));
        // A click on a panel's front or back shares its facing's axis and keeps the normal facing;
        // only a side-edge click takes on the panel's facing and extends the row sideways.
        if (against.method_27852(this) && side.method_10166() != against.method_11654(field_11177).method_10166()) {
            facing = against.method_11654(field_11177);
        }

        class_2680 state = method_9564().method_11657(field_11177, facing);
        state = state.method_11657(POSITION, position(ctx.method_8045(), ctx.method_8037(), facing));
        // Returning null cancels the placement when method_9558 finds no support.
        return method_9558(state, ctx.method_8045(), ctx.method_8037()) ? state : null;
    }

    private Position position(class_1936 level, class_2338 pos, class_2350 facing) {
        boolean left = joins(level.method_8320(pos.method_10093(leftOf(facing))), facing);
        boolean right = joins(level.method_8320(pos.method_10093(rightOf(facing))), facing);
        // Position names this panel's place in the row: if only the left neighbour joins, this
        // panel is the RIGHT end.
        return left && right ? Position.MIDDLE : left ? Position.RIGHT : right ? Position.LEFT : Position.SINGLE;
    }

    @Override
    public boolean method_9558(class_2680 state, class_4538 level, class_2338 pos) {
        class_2350 facing = state.method_11654(field_11177);
        class_2338 support = pos.method_10093(facing.method_10153());
        if (!level.method_8320(support).method_26215()) {
            return true; // anything behind the panel holds it up
        }
        // Without a backing block the panel still stands while a neighbouring panel of its row does.
        return joins(level.method_8320(pos.method_10093(leftOf(facing))), facing)
                || joins(level.method_8320(pos.method_10093(rightOf(facing))), facing);
    }

    @Override
    public class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighbor,
            class_1936 level, class_2338 pos, class_2338 neighborPos) {
        // A panel that fails method_9558 becomes field_10124's default state; otherwise Position
        // is recomputed so that ends and middles follow neighbours being added or removed.
        if (!method_9558(state, level, pos)) {
            return class_2246.field_10124.method_9564();
        }
        return state.method_11657(POSITION, position(level, pos, state.method_11654(field_11177)));
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // method_5715 returns field_5811 and leaves the row untouched.
        if (player.method_5715()) {
            return class_1269.field_5811;
        }
        class_1799 held = player.method_5998(hand);
        if (!(level.method_8321(pos) instanceof NameplateBlockEntity be)) {
            return class_1269.field_5811;
        }
        // Row state is read from the leftmost panel and written from there rightwards through
        // applyToRow, which keeps every panel in step.
        NameplateBlockEntity first = be.rowStart();
        // Waxed rows are locked against any further change.
        if (first.waxed) {
            level.method_8396(player, pos, class_3417.field_43167, class_3419.field_15245, 1f, 1f);
            // method_29236(level.field_9236) supplies the separate client and server results used
            // for every handled click.
            return class_1269.method_29236(level.field_9236);
        }
        if (held.method_7909() instanceof class_1769 dye) {
            // Only the server changes state, and only for a different colour, so dyeing a row its
            // current colour uses up no item.
            if (!level.field_9236 && first.textColor != dye.method_7802()) {
                first.applyToRow(p -> p.textColor = dye.method_7802());
                level.method_8396(null, pos, class_3417.field_28391, class_3419.field_15245, 1f, 1f);
                // method_31549().field_7477 keeps the held item from being used up.
                if (!player.method_31549().field_7477) {
                    held.method_7934(1);
                }
            }
            return class_1269.method_29236(level.field_9236);
        }
        if (held.method_31574(class_1802.field_28410) || held.method_31574(class_1802.field_8794) || held.method_31574(class_1802.field_20414)) {
            if (!level.field_9236) {
                // The first of the three items turns glow on and the second turns it off.
                boolean glow = held.method_31574(class_1802.field_28410);
                if (held.method_31574(class_1802.field_20414)) {
                    // Wax sets waxed on every panel, which stops later dye, glow and name edits.
                    first.applyToRow(p -> p.waxed = true);
                    level.method_8396(null, pos, class_3417.field_29543, class_3419.field_15245, 1f, 1f);
                } else {
                    if (first.glowing == glow) {
                        // An unchanged glow returns field_21466 early, before any item is used.
                        return class_1269.field_21466;
                    }
                    first.applyToRow(p -> p.glowing = glow);
                    level.method_8396(null, pos, glow ? class_3417.field_28392 : class_3417.field_28397,
                            class_3419.field_15245, 1f, 1f);
                }
                if (!player.method_31549().field_7477) {
                    held.method_7934(1);
                }
            }
            return class_1269.method_29236(level.field_9236);
        }
        if (level.field_9236) {
            // Only the client calls the hook, passing the position of the row start.
            clientEdit.accept(first.method_11016());
        }
        return class_1269.method_29236(level.field_9236);
    }

    @Override
    public void method_9615(class_2680 state, class_1937 level, class_2338 pos, class_2680 oldState, boolean notify) {
        super.method_9615(state, level, pos, oldState, notify);
        // !oldState.method_27852(this) limits copying to a fresh placement, so the Position
        // changes made in method_9559 do not copy anything.
        if (!level.field_9236 && !oldState.method_27852(this) && level.method_8321(pos) instanceof NameplateBlockEntity be) {
            // A panel placed into an existing row inherits the row's inscription, colour, glow and wax.
            class_2338 left = pos.method_10093(leftOf(state.method_11654(field_11177)));
            class_2338 right = pos.method_10093(rightOf(state.method_11654(field_11177)));
            NameplateBlockEntity from = null;
            // The left neighbour is checked first, and its row start holds the row's settings.
            if (level.method_8321(left) instanceof NameplateBlockEntity l && joins(level.method_8320(left), state.method_11654(field_11177))) {
                from = l.rowStart();
            } else if (level.method_8321(right) instanceof NameplateBlockEntity r && joins(level.method_8320(right), state.method_11654(field_11177))) {
                // The right neighbour was its row's start; its own row start is now this panel.
                from = r;
            }
            // With no joined neighbour the panel keeps the defaults set by its constructor.
            if (from != null) {
                be.copyFrom(from);
            }
        }
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Each panel gets its own block entity, even though only the row start's fields are read
        // when the row is changed.
        return new NameplateBlockEntity(pos, state);
    }

    public enum Position implements class_3542 {
        SINGLE, LEFT, MIDDLE, RIGHT;

        @Override
        public String method_15434() {
            // Lower-case names such as "middle" are the values used when the state's properties
            // are written out.
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
