/*
 * Each client tick while a Leg Positioner is in either hand, finds the leg joint block under the
 * crosshair, outlines it and writes its name, signed rest offset and key hints to the action bar,
 * adding the swing state for joints in an arm. With no joint aimed it instead shows an aim hint
 * every 10 game ticks. Scrolling over the same aimed joint sends the block position and a signed
 * step to the server, and the scroll is consumed. The tick and scroll handlers share only the
 * holding and aiming checks.
 */
package com.taltanix.striders.client;

import com.taltanix.striders.liw.JointPose;
import com.taltanix.striders.liw.LegJointBlock;
import com.taltanix.striders.liw.LegJointBlockEntity;
import com.taltanix.striders.liw.LiwContent;
import com.simibubi.create.AllSpecialTextures;

import io.netty.buffer.Unpooled;

import net.createmod.catnip.outliner.Outliner;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_437;
import net.minecraft.class_5250;

/**
 * Client side of the Leg Positioner: while one is held, outlines the aimed leg joint, shows its
 * rest angle on the action bar, and sends scroll steps for the joint to the server.
 */
public final class PositionerInput {
    /** The outline's key, so the one box is updated each tick. */
    private static final Object OUTLINE = new Object();

    private PositionerInput() {}

    static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(PositionerInput::tick);
    }

    /**
     * Either hand counts, so the positioner works from the off hand too; with no player this is
     * false.
     */
    private static boolean holding(class_310 mc) {
        return mc.field_1724 != null && (mc.field_1724.method_6047().method_31574(LiwContent.LEG_POSITIONER)
                || mc.field_1724.method_6079().method_31574(LiwContent.LEG_POSITIONER));
    }

    /** The aimed leg joint's position, or null. */
    private static class_2338 aimed(class_310 mc) {
        // Only a block hit counts: no world, a miss or an entity hit give null.
        if (mc.field_1687 == null || !(mc.field_1765 instanceof class_3965 hit)
                || hit.method_17783() != class_239.class_240.field_1332)
            return null;

        class_2338 pos = hit.method_17777();
        // Aiming at any block that is not a LegJointBlock also gives null, so both the outline and
        // the scroll handler ignore it.
        if (!(mc.field_1687.method_8320(pos).method_26204() instanceof LegJointBlock))
            return null;
        return pos;
    }

    private static void tick(class_310 mc) {
        if (!holding(mc) || mc.field_1687 == null || mc.field_1724 == null)
            return;

        class_2338 pos = aimed(mc);
        if (pos == null) {
            // The hint is sent only when game time is a multiple of 10, e.g. at times 20 and 30
            // but not 21 to 29, rather than on every tick.
            if (mc.field_1687.method_8510() % 10 == 0)
                mc.field_1724.method_7353(class_2561.method_43471("taltanix_striders.positioner.aim")
                        .method_27692(class_124.field_1080), true);
            return;
        }

        // Passing the same OUTLINE key each tick replaces the one box instead of adding a new one.
        Outliner.getInstance().showAABB(OUTLINE, new class_238(pos))
                .colored(0x65686B).lineWidth(0.0625f).withFaceTexture(AllSpecialTextures.SELECTION);

        // Without a LegJointBlockEntity the outline still shows but no text is written.
        if (!(mc.field_1687.method_8321(pos) instanceof LegJointBlockEntity joint))
            return;
        int rest = joint.restOffset();

        // A plus sign is added only for a positive rest, e.g. 15 shows as "+15", while -10 and 0
        // show as they are.
        class_5250 line = class_2561.method_43473()
                .method_10852(mc.field_1687.method_8320(pos).method_26204().method_9518().method_27661()
                        .method_27694(s -> s.method_36139(0x87888D)))
                .method_10852(class_2561.method_43470(" | ").method_27692(class_124.field_1063))
                .method_10852(class_2561.method_43469("taltanix_striders.positioner.angle",
                        (rest > 0 ? "+" : "") + rest).method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470(" | ").method_27692(class_124.field_1063))
                .method_10852(class_2561.method_43471("taltanix_striders.positioner.keys")
                        .method_27692(class_124.field_1080));
        if (joint.inArm())
            line.method_10852(class_2561.method_43470(" | ").method_27692(class_124.field_1063))
                    .method_10852(class_2561.method_43471(joint.still()
                                    ? "taltanix_striders.positioner.swing_off"
                                    : "taltanix_striders.positioner.swing_on")
                            .method_27692(joint.still() ? class_124.field_1061 : class_124.field_1060));
        mc.field_1724.method_7353(line, true);
    }

    /** Scroll over a joint while the positioner is held: sends a step of 5, or 1 with Control
     *  down. Returns whether the scroll was consumed. */
    public static boolean onScroll(double vertical) {
        class_310 mc = class_310.method_1551();
        // With a screen open, or with a zero scroll, the event is left to the game.
        if (mc.field_1755 != null || vertical == 0 || !holding(mc))
            return false;
        class_2338 pos = aimed(mc);
        if (pos == null)
            return false;

        // Only the sign of vertical is used: scrolling up sends +5 and down sends -5, or +1 and -1
        // with Control held.
        int step = class_437.method_25441() ? 1 : 5;
        class_2540 buf = new class_2540(Unpooled.buffer());
        // The position is written first, then the signed step as a var-int; this is the order the
        // payload carries.
        buf.method_10807(pos);
        buf.method_10804(vertical > 0 ? step : -step);
        ClientPlayNetworking.send(JointPose.CHANNEL, buf);
        return true; // Don't scroll the hotbar
    }
}
