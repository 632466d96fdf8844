/*
 * Handles a joint-pose packet on the server. The block position and signed step are read from the
 * payload, and the step is clamped. On the server thread, the sender and target are checked, then
 * the leg joint's rest offset is moved by that step. Any real change marks content as edited and
 * plays a sound pitched by the new offset.
 */
package com.taltanix.striders.liw;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import org.valkyrienskies.mod.common.VSGameUtilsKt;

/** Client-to-server packet from the leg positioner that nudges a leg joint's rest offset. */
public final class JointPose {
    public static final class_2960 CHANNEL =
            new class_2960("taltanix_striders", "joint_pose");

    private JointPose() {}

    public static void register() {
        ServerPlayNetworking.registerGlobalReceiver(CHANNEL, (server, player, handler, buf, sender) -> {
            // Both values are read here, before execute, because the buffer is only valid during
            // the handler call.
            class_2338 pos = buf.method_10811();
            // For example, a sent 12 becomes 5 and -9 becomes -5.
            int delta = Math.max(-5, Math.min(5, buf.method_10816())); // clamp the client's input
            server.execute(() -> {
                class_3218 level = player.method_51469();
                // the positioner must be held and the joint within 10 blocks
                if (!player.method_24518(LiwContent.LEG_POSITIONER)
                        || VSGameUtilsKt.squaredDistanceBetweenInclShips(level,
                        player.method_23317(), player.method_23318(), player.method_23321(),
                        pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5) > 100) return;
                if (!(level.method_8321(pos) instanceof LegJointBlockEntity joint)) return;
                int was = joint.restOffset();
                // setRestOffset returns the offset it kept, so it is compared with was rather than
                // was + delta.
                int now = joint.setRestOffset(was + delta);
                if (now != was) {
                    LiwContent.markEdited();
                    // For example, an offset of 30 gives pitch 0.8 + 0.1 = 0.9.
                    level.method_8396(null, pos, class_3417.field_15038, class_3419.field_15245,
                            0.5f, 0.8f + now / 300f); // higher offsets play higher
                }
            });
        });
    }
}
