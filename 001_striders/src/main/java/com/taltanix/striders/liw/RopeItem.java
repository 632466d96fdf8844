/*
 * Keeps a half-finished tie in the held stack's tag as a "tie" compound holding the first
 * connector's x, y, z and dimension id, so the pending state travels with the item, not with a
 * block. The first use on a connector writes that compound. The second use checks it and charges
 * the span in items. It then calls addRope on both block entities with the same length and paid
 * count, and marks the first connector as the owner.
 */
package com.taltanix.striders.liw;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import org.joml.Vector3d;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/**
 * A length of rope, tied between two rope connectors.
 * <p>
 * Use it on one connector to start a tie and on a second to finish it; the span costs one
 * rope item per block. Sneak-using it with a tie started drops the tie.
 */
public class RopeItem extends class_1792 {
    public RopeItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public boolean method_7886(class_1799 stack) {
        // True only while the stack carries a started tie; a stack with no tag returns false
        // before the tag is read.
        return stack.method_7985() && stack.method_7969().method_10545("tie");
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // Only a sneaking use with a pending tie cancels it, and removing the key also turns off
        // the check above.
        if (player.method_5715() && stack.method_7985() && stack.method_7969().method_10545("tie")) {
            stack.method_7983("tie");
            if (!level.field_9236) {
                player.method_7353(class_2561.method_43471("taltanix_striders.rope.untied"), true);
            }
            return class_1271.method_29237(stack, level.field_9236);
        }
        return class_1271.method_22430(stack);
    }

    @Override
    public class_1269 method_7884(class_1838 ctx) {
        class_1937 level = ctx.method_8045();
        class_2338 pos = ctx.method_8037();
        class_1657 player = ctx.method_8036();
        if (!(level.method_8321(pos) instanceof RopeConnectorBlockEntity here)) return class_1269.field_5811;
        // The client returns here, so every tie change happens on the server.
        if (level.field_9236 || player == null) return class_1269.field_5812;
        class_1799 stack = ctx.method_8041();
        // With no tag, or no "tie" inside it, this is an empty compound, which the x check below
        // reads as no tie started.
        class_2487 tie = stack.method_7985() ? stack.method_7969().method_10562("tie") : new class_2487();

        if (!tie.method_10545("x")) {
            // A full connector can't even start a tie.
            if (here.ropes.size() >= RopeConnectorBlockEntity.MAX_ROPES) {
                return tell(player, "taltanix_striders.rope.full");
            }
            class_2487 t = new class_2487();
            t.method_10569("x", pos.method_10263());
            t.method_10569("y", pos.method_10264());
            t.method_10569("z", pos.method_10260());
            // The dimension id is stored as a string so the finishing use can reject a connector
            // in another dimension.
            t.method_10582("dim", level.method_27983().method_29177().toString());
            stack.method_7948().method_10566("tie", t);
            level.method_8396(null, pos, class_3417.field_15062, class_3419.field_15245, 0.8f, 1.0f);
            return tell(player, "taltanix_striders.rope.started");
        }

        class_2338 first = new class_2338(tie.method_10550("x"), tie.method_10550("y"), tie.method_10550("z"));
        // Clicking the starting connector again, or one in another dimension, cancels the tie
        // instead of tying.
        if (first.equals(pos) || !tie.method_10558("dim").equals(level.method_27983().method_29177().toString())) {
            stack.method_7983("tie");
            return tell(player, "taltanix_striders.rope.untied");
        }
        // The starting connector may have been broken since the tie began; the stale tie is
        // dropped.
        if (!(level.method_8321(first) instanceof RopeConnectorBlockEntity start)) {
            stack.method_7983("tie");
            return tell(player, "taltanix_striders.rope.gone");
        }

        // Checking one end for a duplicate is enough, since each tie adds the rope to both ends
        // together.
        if (start.ropeTo(pos) != null) return tell(player, "taltanix_striders.rope.already");
        if (start.ropes.size() >= RopeConnectorBlockEntity.MAX_ROPES) return tell(player, "taltanix_striders.rope.full");
        if (here.ropes.size() >= RopeConnectorBlockEntity.MAX_ROPES) return tell(player, "taltanix_striders.rope.full");

        Vector3d a = RopeConnectorBlock.knot(first, start.method_11010());
        Vector3d b = RopeConnectorBlock.knot(pos, here.method_11010());
        // Ship-aware: the distance is measured across ships.
        double dist = Math.sqrt(VSGameUtilsKt.squaredDistanceBetweenInclShips(level, a.x, a.y, a.z, b.x, b.y, b.z));
        // This runs before any items are spent, so a span that is too long costs nothing and the
        // tie stays pending.
        if (dist > RopeConnectorBlockEntity.MAX_LENGTH) {
            player.method_7353(class_2561.method_43469("taltanix_striders.rope.too_long",
                    (int) RopeConnectorBlockEntity.MAX_LENGTH), true);
            return class_1269.field_5814;
        }
        // One rope item per block of span, free in creative.
        int need = Math.max(1, (int) Math.ceil(dist));
        // Creative players pay nothing, but paid is still set to need, so letOut's cap is the
        // same.
        if (!player.method_31549().field_7477) {
            if (stack.method_7947() < need) {
                player.method_7353(class_2561.method_43469("taltanix_striders.rope.need", need), true);
                return class_1269.field_5814;
            }
            stack.method_7934(need);
        }
        // A stack emptied by the cost loses its tag with it; otherwise the tie is cleared so the
        // leftover rope starts fresh.
        if (!stack.method_7960()) stack.method_7983("tie");

        // The rope is tied at the measured distance.
        double length = Math.max(RopeConnectorBlockEntity.MIN_LENGTH, dist);
        // Only the start end is the owner, so only it submits the physics link in serverTick. For
        // example, a 0.4-block span is tied at length 1.0 with paid 1.
        start.addRope(pos, length, need, true);
        here.addRope(first, length, need, false);
        if (level instanceof class_3218 sl) {
            sl.method_8396(null, pos, class_3417.field_15062, class_3419.field_15245, 0.8f, 1.2f);
        }
        player.method_7353(class_2561.method_43469("taltanix_striders.rope.tied", String.format("%.1f", length)), true);
        return class_1269.field_5812;
    }

    /**
     * Used by the refusals and notices: it shows the message for key and returns the same result
     * as a finished tie.
     */
    private static class_1269 tell(class_1657 player, String key) {
        player.method_7353(class_2561.method_43471(key), true);
        return class_1269.field_5812;
    }
}
