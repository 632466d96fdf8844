package com.taltanix.striders.liw;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;

/** Turns leg joints next to a placed block so they face it. */
public final class JointPlacement {
    private JointPlacement() {}

    /** Turn every adjacent leg joint to face {@code placed}, when that is a sideways turn and
     *  the joint's current facing side is empty. Returns how many turned. */
    public static int turnJointsTowards(class_1937 level, class_2338 placed) {
        // An air block gives nothing to face.
        if (level.method_8320(placed).method_26215()) return 0;
        int turned = 0;
        for (class_2350 d : class_2350.values()) {
            class_2338 jointPos = placed.method_10093(d);
            class_2680 joint = level.method_8320(jointPos);
            if (!(joint.method_26204() instanceof LegJointBlock)) continue;
            // d points from the placed block to the joint, so its opposite points back.
            class_2350 towardsPlaced = d.method_10153();
            class_2350 facing = joint.method_11654(LegJointBlock.FACING);
            // Only sideways turns. A joint already facing the block or facing directly away is
            // left as is.
            if (towardsPlaced == facing || towardsPlaced == facing.method_10153()) continue;
            // leave joints whose facing side is already occupied
            if (!level.method_8320(jointPos.method_10093(facing)).method_26215()) continue;
            // Flag 3 updates neighbours and clients.
            level.method_8652(jointPos, joint.method_11657(LegJointBlock.FACING, towardsPlaced), 3);
            turned++;
        }
        return turned;
    }
}
