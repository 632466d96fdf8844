/*
 * A directional block that attaches to the block opposite its FACING, owns a
 * RopeConnectorBlockEntity ticked only on the server, and passes rope actions on to that entity.
 * Placement sets FACING from the context and refuses when the support check fails. An update from
 * the support side that fails the check replaces the block with air. On use, shears are checked
 * first, then the winch's empty main hand; anything else passes. knot gives the point where ropes
 * attach for a position and state.
 */
package com.taltanix.striders.liw;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2318;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2753;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

/**
 * A rope anchor attached to a solid face. Shears cut all of its ropes; on the winch
 * variant an empty main hand lets rope out (sneak = rope in). Removing the block cuts
 * the ropes.
 */
public class RopeConnectorBlock extends class_2248 implements class_2343 {
    public static final class_2753 FACING = class_2318.field_10927;

    /**
     * One box per facing, 8 wide and 7 deep, flush with the supporting side; e.g. facing up uses y
     * 0 to 7, the bottom of the block, since the support is below.
     */
    private static final Map<class_2350, class_265> SHAPES = new EnumMap<>(class_2350.class);

    static {
        SHAPES.put(class_2350.field_11036, method_9541(4, 0, 4, 12, 7, 12));
        SHAPES.put(class_2350.field_11033, method_9541(4, 9, 4, 12, 16, 12));
        SHAPES.put(class_2350.field_11043, method_9541(4, 4, 9, 12, 12, 16));
        SHAPES.put(class_2350.field_11035, method_9541(4, 4, 0, 12, 12, 7));
        SHAPES.put(class_2350.field_11034, method_9541(0, 4, 4, 7, 12, 12));
        SHAPES.put(class_2350.field_11039, method_9541(9, 4, 4, 16, 12, 12));
    }

    /** Whether an empty hand can let rope out or take it in. */
    public final boolean winch;

    public RopeConnectorBlock(boolean winch, class_4970.class_2251 properties) {
        super(properties);
        this.winch = winch;
        method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11036));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING);
    }

    @Override
    public @Nullable class_2680 method_9605(class_1750 context) {
        // Returning null cancels placement when the block behind would not support it.
        class_2680 state = method_9564().method_11657(FACING, context.method_8038());
        return method_9558(state, context.method_8045(), context.method_8037()) ? state : null;
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return SHAPES.get(state.method_11654(FACING));
    }

    @Override
    public boolean method_9558(class_2680 state, class_4538 level, class_2338 pos) {
        // The support is the neighbour opposite FACING, e.g. FACING up checks the block below.
        class_2338 anchor = pos.method_10093(state.method_11654(FACING).method_10153());
        return !level.method_8320(anchor).method_26220(level, anchor).method_1110();
    }

    @Override
    public class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighbour,
                                  class_1936 level, class_2338 pos, class_2338 neighbourPos) {
        // Only updates from the support side are checked; returning air replaces this block.
        if (direction == state.method_11654(FACING).method_10153() && !method_9558(state, level, pos)) {
            return class_2246.field_10124.method_9564();
        }
        return super.method_9559(state, direction, neighbour, level, pos, neighbourPos);
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player,
                                  class_1268 hand, class_3965 hit) {
        class_1799 held = player.method_5998(hand);
        // Without the expected block entity the use passes.
        if (!(level.method_8321(pos) instanceof RopeConnectorBlockEntity be)) {
            return class_1269.field_5811;
        }
        // Shears take priority over the winch branch, even on a winch block.
        if (held.method_31574(class_1802.field_8868)) {
            if (!level.field_9236) {
                // One use of the shears cuts every rope; durability is only used if something was cut.
                int cut = be.cutAll(true);
                if (cut > 0) held.method_7956(1, player, p -> p.method_20236(hand));
            }
            return class_1269.method_29236(level.field_9236);
        }
        // Only an empty main hand works the winch; sneaking passes -1 to letOut and otherwise 1,
        // and letOut's returned text is shown to the player.
        if (winch && held.method_7960() && hand == class_1268.field_5808) {
            if (!level.field_9236) {
                class_2561 msg = be.letOut(player.method_5715() ? -1 : 1);
                player.method_7353(msg, true);
            }
            return class_1269.method_29236(level.field_9236);
        }
        return class_1269.field_5811;
    }

    @Override
    public void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean moved) {
        // Runs only when the block becomes a different block, not on state changes of this block,
        // and only on the server; cutAll gets the inverse of moved, while shears always pass true.
        if (!state.method_27852(newState.method_26204()) && level.method_8321(pos) instanceof RopeConnectorBlockEntity be && !level.field_9236) {
            be.cutAll(!moved);
        }
        super.method_9536(state, level, pos, newState, moved);
    }

    @Override
    public @Nullable class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new RopeConnectorBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        // Clients get no ticker; the server ticker calls serverTick on each rope block entity.
        return level.field_9236 ? null : (lvl, pos, st, be) -> {
            if (be instanceof RopeConnectorBlockEntity rope) rope.serverTick();
        };
    }

    /** Rope attachment point: the block centre, moved 0.2 toward the supporting face. */
    public static Vector3d knot(class_2338 pos, class_2680 state) {
        // A state of any other block falls back to facing up.
        class_2350 facing = state.method_26204() instanceof RopeConnectorBlock
                ? state.method_11654(FACING) : class_2350.field_11036;
        // E.g. pos (0,0,0) facing up gives (0.5, 0.3, 0.5), 0.2 below the centre toward the
        // support.
        return new Vector3d(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5)
                .sub(facing.method_10148() * 0.2, facing.method_10164() * 0.2, facing.method_10165() * 0.2);
    }
}
