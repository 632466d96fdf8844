/*
 * Places a linked spring pair in two clicks: the first click stores the target position, face and
 * dimension id under a "first" compound on the stack, and the second click in the same dimension
 * places both ends. It then measures the tip-to-tip distance, with ships included, to set the rest
 * length, and pairs the two block entities with the first end as controller. That stored compound
 * also drives the glint and the sneak-use cancel.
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
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import org.joml.Vector3d;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/** Click one spot, then a second one: a spring pair is placed between them. */
public class SpringItem extends class_1792 {

    public SpringItem(class_1792.class_1793 properties) {
        super(properties);
    }

    /** Glints while the first end is armed. */
    @Override
    public boolean method_7886(class_1799 stack) {
        // Checking for a tag first means a stack with no tag reads as unarmed instead of reading a
        // missing tag.
        return stack.method_7985() && stack.method_7969().method_10545("first");
    }

    /** Sneak + use cancels a pending first click. */
    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // The glint test doubles as the "armed" check, so sneak-use on an unarmed item falls
        // through to a pass result.
        if (player.method_5715() && method_7886(stack)) {
            stack.method_7983("first");
            if (!level.field_9236) {
                player.method_7353(
                        class_2561.method_43471("taltanix_striders.spring.cancelled"), true);
            }
            return class_1271.method_29237(stack, level.field_9236);
        }
        return class_1271.method_22430(stack);
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1937 level = context.method_8045();
        class_1657 player = context.method_8036();
        // Without a player there is nowhere to report to, so the click passes.
        if (player == null) {
            return class_1269.field_5811;
        }
        // The client only reports success; all placement work and feedback happen on the server.
        if (level.field_9236) {
            return class_1269.field_5812;
        }
        class_1799 stack = context.method_8041();
        class_2338 clicked = context.method_8037();
        class_2350 face = context.method_8038();
        // The spring goes in the block beside the clicked face, facing away from it, so the
        // clicked block becomes the one it rests on.
        class_2338 target = clicked.method_10093(face);
        if (!fits(level, target, face)) {
            return tell(player, "taltanix_striders.spring.no_room");
        }

        // A missing tag becomes an empty compound, so the "x" check fails and the click arms the
        // first end.
        class_2487 first = stack.method_7985() ? stack.method_7969().method_10562("first") : new class_2487();
        // A first end stored in another dimension is ignored, and this click overwrites it as a
        // new first end.
        if (first.method_10545("x")
                && first.method_10558("dim").equals(level.method_27983().method_29177().toString())) {
            class_2338 firstTarget = new class_2338(first.method_10550("x"), first.method_10550("y"),
                    first.method_10550("z"));
            class_2350 firstFace = class_2350.method_10143(first.method_10550("face"));
            if (firstTarget.equals(target)) {
                stack.method_7983("first");
                return tell(player, "taltanix_striders.spring.cancelled");
            }
            // The first spot is checked again because it may have been filled or lost its support
            // since it was armed; the stale tag is dropped.
            if (!fits(level, firstTarget, firstFace)) {
                stack.method_7983("first");
                return tell(player, "taltanix_striders.spring.no_room");
            }

            class_2680 stateA = LiwContent.SPRING_BLOCK.method_9564()
                    .method_11657(SpringBlock.FACING, firstFace);
            class_2680 stateB = LiwContent.SPRING_BLOCK.method_9564()
                    .method_11657(SpringBlock.FACING, face);

            // The rest length comes from the tip-to-tip distance.
            Vector3d tipA = SpringBlock.tip(firstTarget, stateA);
            Vector3d tipB = SpringBlock.tip(target, stateB);
            double distance = Math.sqrt(VSGameUtilsKt.squaredDistanceBetweenInclShips(
                    level, tipA.x, tipA.y, tipA.z, tipB.x, tipB.y, tipB.z));
            // The 0.5 slack lets a 9.4 distance through, later clamped to 9.0. Too far and too
            // close both keep the first end armed, so another second spot can be tried.
            if (distance > SpringBlockEntity.MAX_LENGTH + 0.5) {
                return tell(player, "taltanix_striders.spring.too_far");
            }
            if (distance < SpringBlockEntity.MIN_LENGTH - 0.5) {
                return tell(player, "taltanix_striders.spring.too_close");
            }

            // Place both ends, then pair their block entities.
            level.method_8652(firstTarget, stateA, 3);
            level.method_8652(target, stateB, 3);
            // Clamped, then snapped to quarters: a distance of 3.37 gives 13.48 quarters, rounds
            // to 13, and yields 3.25.
            double length = Math.round(Math.max(SpringBlockEntity.MIN_LENGTH,
                    Math.min(SpringBlockEntity.MAX_LENGTH, distance)) / 0.25) * 0.25;
            // The first end becomes the controller that registers the physics link; the second end
            // only records its partner.
            if (level.method_8321(firstTarget) instanceof SpringBlockEntity entityA
                    && level.method_8321(target) instanceof SpringBlockEntity entityB) {
                entityA.pair(target, length, true);
                entityB.pair(firstTarget, length, false);
            }
            stack.method_7983("first");
            // Creative-mode players keep the item.
            if (!player.method_31549().field_7477) {
                stack.method_7934(1);
            }
            level.method_8396(null, target, class_3417.field_24063, class_3419.field_15245, 1.0f, 1.0f);
            player.method_7353(class_2561.method_43469("taltanix_striders.spring.length",
                    String.format("%.2f", length)), true);
            return class_1269.field_5812;
        }

        // First end: arm the item.
        class_2487 tag = new class_2487();
        tag.method_10569("x", target.method_10263());
        tag.method_10569("y", target.method_10264());
        tag.method_10569("z", target.method_10260());
        tag.method_10569("face", face.method_10146());
        tag.method_10582("dim", level.method_27983().method_29177().toString());
        stack.method_7948().method_10566("first", tag);
        return tell(player, "taltanix_striders.spring.started");
    }

    /** The target must be air or replaceable, with a solid block behind it for the spring to rest on. */
    private static boolean fits(class_1937 level, class_2338 target, class_2350 face) {
        class_2680 there = level.method_8320(target);
        // Air or a replaceable block such as grass can take the spring.
        if (!there.method_26215() && !there.method_45474()) {
            return false;
        }
        class_2680 state = LiwContent.SPRING_BLOCK.method_9564().method_11657(SpringBlock.FACING, face);
        // The same survival rule the placed block uses, so a spring that passes here is not
        // removed at once by a neighbour update.
        return LiwContent.SPRING_BLOCK.method_9558(state, level, target);
    }

    private static class_1269 tell(class_1657 player, String key) {
        // The message goes to the action bar, and refusals also return success so the click is
        // consumed.
        player.method_7353(class_2561.method_43471(key), true);
        return class_1269.field_5812;
    }
}
