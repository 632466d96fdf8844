package com.taltanix.striders.liw;

import com.simibubi.create.content.equipment.wrench.IWrenchable;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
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
import net.minecraft.class_2754;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3542;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

/**
 * One end of a spring pair. Both ends are joined by the damped spring that the
 * {@link SpringBlockEntity} of the controlling end registers.
 */
public class SpringBlock extends class_2248 implements class_2343, IWrenchable {

    public static final class_2753 FACING = class_2318.field_10927;

    /** Three sizes, cycled with a wrench; bigger sizes are stiffer and more strongly damped. */
    public static final class_2754<Size> SIZE = class_2754.method_11850("size", Size.class);

    /**
     * In every size c equals √k (4 and 16, 7 and 49, 12 and 144). So in the force k·x + c·v the
     * damping ratio c/(2√k) is 0.5 for all three.
     */
    public enum Size implements class_3542 {
        SMALL("small", 16.0, 4.0, 0.12),
        MEDIUM("medium", 49.0, 7.0, 0.2),
        LARGE("large", 144.0, 12.0, 0.3);

        private final String name;
        /** Stiffness (per second squared) and damping (per second) used in the force law. */
        public final double k;
        public final double c;
        public final double radius;

        Size(String name, double k, double c, double radius) {
            this.name = name;
            this.k = k;
            this.c = c;
            this.radius = radius;
        }

        public Size cycle() {
            // This wraps after the last constant: SMALL → MEDIUM → LARGE → SMALL. Reordering the
            // constants changes the wrench order.
            return values()[(ordinal() + 1) % values().length];
        }

        @Override
        public String method_15434() {
            // This string is the value stored in the block state and saved with the world, so
            // changing it breaks springs that are already placed.
            return name;
        }
    }

    /** Shape per facing: a flat pad against the block the spring rests on. */
    private static final Map<class_2350, class_265> SHAPES = new EnumMap<>(class_2350.class);

    static {
        // Each pad is 4/16 thick and lies on the side opposite FACING. Facing up, for example, it
        // spans y 0 to 0.25, flush with the anchor block below.
        SHAPES.put(class_2350.field_11036, method_9541(3, 0, 3, 13, 4, 13));
        SHAPES.put(class_2350.field_11033, method_9541(3, 12, 3, 13, 16, 13));
        SHAPES.put(class_2350.field_11043, method_9541(3, 3, 12, 13, 13, 16));
        SHAPES.put(class_2350.field_11035, method_9541(3, 3, 0, 13, 13, 4));
        SHAPES.put(class_2350.field_11034, method_9541(0, 3, 3, 4, 13, 13));
        SHAPES.put(class_2350.field_11039, method_9541(12, 3, 3, 16, 13, 13));
    }

    public SpringBlock(class_4970.class_2251 properties) {
        super(properties);
        // Placement by the spring item sets FACING from this default and keeps MEDIUM, so a new
        // pair always starts medium.
        method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11036)
                .method_11657(SIZE, Size.MEDIUM));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING, SIZE);
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return SHAPES.get(state.method_11654(FACING));
    }

    /** The spring needs a block with a collision shape behind it; without one it can't stay. */
    @Override
    public boolean method_9558(class_2680 state, class_4538 level, class_2338 pos) {
        // The anchor is the block opposite FACING, the same side tip() leans toward.
        class_2338 anchor = pos.method_10093(state.method_11654(FACING).method_10153());
        class_2680 anchorState = level.method_8320(anchor);
        return !anchorState.method_26220(level, anchor).method_1110();
    }

    @Override
    public class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighbor,
                                  class_1936 level, class_2338 pos, class_2338 neighborPos) {
        // Only an update from the anchor side can remove the spring. Turning to air here runs
        // onRemove, which also removes the partner.
        if (direction == state.method_11654(FACING).method_10153() && !method_9558(state, level, pos)) {
            return class_2246.field_10124.method_9564();
        }
        return super.method_9559(state, direction, neighbor, level, pos, neighborPos);
    }

    @Override
    public class_1799 method_9574(class_1922 level, class_2338 pos, class_2680 state) {
        return new class_1799(LiwContent.SPRING);
    }

    /** The world-space point a spring anchors at: the block centre moved 0.3 back toward the
     *  block it rests on. */
    public static Vector3d tip(class_2338 pos, class_2680 state) {
        class_2350 facing = state.method_26204() instanceof SpringBlock
                ? state.method_11654(FACING)
                : class_2350.field_11036; // fixed fallback for states that aren't springs
        // Facing up at (0, 64, 0) gives (0.5, 64.2, 0.5), which lies inside the 0.25-thick pad.
        return new Vector3d(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5)
                .sub(0.3 * facing.method_10148(), 0.3 * facing.method_10164(), 0.3 * facing.method_10165());
    }

    /** Tuning: right-click a spring with an empty main hand to lengthen its rest length by 0.25
     *  blocks, sneak to shorten it. The paired spring follows. */
    @Override
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos,
                                  class_1657 player, class_1268 hand, class_3965 hitResult) {
        // Any held item, or the off hand, gets PASS, so held items keep their own use.
        if (hand == class_1268.field_5808 && player.method_5998(hand).method_7960()) {
            if (!level.field_9236 && level.method_8321(pos) instanceof SpringBlockEntity be) {
                // The error key is appended to the prefix, giving
                // taltanix_striders.spring.max_length or .min_length, shown with the unchanged
                // length.
                String error = be.changeLength(player.method_5715() ? -0.25 : 0.25);
                player.method_7353(error == null
                        ? class_2561.method_43469("taltanix_striders.spring.length",
                        String.format("%.2f", be.length))
                        : class_2561.method_43469("taltanix_striders.spring." + error,
                        String.format("%.2f", be.length)).method_27692(class_124.field_1061), true);
            }
            // This returns SUCCESS on the client and CONSUME on the server, also when the change
            // is refused.
            return class_1269.method_29236(level.field_9236);
        }
        return class_1269.field_5811;
    }

    /** Wrench: cycle the spring through its three sizes (length untouched). The partner follows
     *  the same way, so the pair stays matched. */
    @Override
    public class_1269 onWrenched(class_2680 state, class_1838 context) {
        class_1937 level = context.method_8045();
        if (level.field_9236) {
            // The client only reports success; the server applies the cycle.
            return class_1269.field_5812;
        }
        class_2338 pos = context.method_8037();
        Size next = state.method_11654(SIZE).cycle();
        // Setting the same block with another SIZE keeps the block entity, because onRemove
        // ignores same-block changes.
        level.method_8652(pos, state.method_11657(SIZE, next), 3);
        if (level.method_8321(pos) instanceof SpringBlockEntity be && be.partner != null) {
            class_2680 partnerState = level.method_8320(be.partner);
            if (partnerState.method_26204() instanceof SpringBlock) {
                // The partner gets this end's new size rather than cycling on its own, so a
                // mismatched pair becomes matched.
                level.method_8652(be.partner, partnerState.method_11657(SIZE, next), 3);
            }
        }
        level.method_8396(null, pos, class_3417.field_24063, class_3419.field_15245, 0.8f,
                next == Size.SMALL ? 1.4f : next == Size.MEDIUM ? 1.0f : 0.7f);
        if (context.method_8036() != null) {
            context.method_8036().method_7353(
                    class_2561.method_43471("taltanix_striders.spring.size." + next.method_15434()), true);
        }
        return class_1269.field_5812;
    }

    /** Breaking either end of a pair breaks the other. Only the controller drops the item, so a
     *  pair yields a single spring. */
    @Override
    public void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean moving) {
        // Same-block state changes, such as size cycling, pass through without touching the pair.
        if (!state.method_27852(newState.method_26204()) && !level.field_9236
                && level.method_8321(pos) instanceof SpringBlockEntity be) {
            // Nothing drops when the block is only being moved.
            if (be.controller && !moving) {
                // Breaking the non-controller end still yields one item. Its removal sets the
                // controller to air, and the controller's own onRemove drops the item here.
                class_2248.method_9577(level, pos, new class_1799(LiwContent.SPRING));
            }
            class_2338 partner = be.partner;
            be.partner = null; // the recursive partner removal won't re-break us
            // The partner is removed only if it still points back here, so an end paired elsewhere
            // survives.
            if (partner != null && level.method_8321(partner) instanceof SpringBlockEntity partnerBe
                    && pos.equals(partnerBe.partner)) {
                // Setting air drops nothing by itself; any drop comes from the partner's own
                // onRemove.
                level.method_8652(partner, class_2246.field_10124.method_9564(), 3);
            }
        }
        super.method_9536(state, level, pos, newState, moving);
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new SpringBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state,
                                                            class_2591<T> type) {
        // Ticking runs only on the server; clients only see synced data.
        return level.field_9236 ? null
                : (lvl, pos, st, be) -> {
                    if (be instanceof SpringBlockEntity spring) {
                        spring.serverTick();
                    }
                };
    }
}
