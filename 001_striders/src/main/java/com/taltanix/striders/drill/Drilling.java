package com.taltanix.striders.drill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1886;
import net.minecraft.class_1887;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

public final class Drilling {

    private Drilling() {
    }
    /**
     * The same key is used on item stacks and in block entity data, so enchants move between the
     * item and the placed block under one name.
     */
    public static final String ENCHANTS = "Enchantments";


    /** Tells if the enchant relates to digging. */
    public static boolean allows(class_1887 e) {
        return e.field_9083 == class_1886.field_9069;
    }

    /** Pickaxe carrying the given enchantments, used to compute drops and speed. */
    public static class_1799 tool(class_2499 enchants) {
        class_1799 tool = new class_1799(class_1802.field_22024);
        // A null or empty list leaves the pickaxe without an enchant tag.
        if (enchants != null && !enchants.isEmpty()) {
            tool.method_7948().method_10566(ENCHANTS, enchants.method_10612());
        }
        return tool;
    }

    /** Speed factor from the Efficiency level in the given enchant list. */
    public static float speedFactor(class_2499 enchants) {
        int eff = class_1890.method_8225(class_1893.field_9131, tool(enchants));
        // This is linear in the Efficiency level: level 0 gives 1, level 2 gives 2 and level 5
        // gives 3.5.
        return 1 + 0.5F * eff;
    }

    /** Enchantment list carried by given tool. */
    public static class_2499 enchantsOf(class_1799 stack) {
        class_2499 list = stack.method_7921();
        // This never returns null, so callers can test isEmpty directly.
        return list == null ? new class_2499() : list.method_10612();
    }

    /** Enchantment list inside given compound tag. */
    public static class_2499 enchantsOf(class_2487 tag) {
        // A null tag yields an empty list rather than null.
        return tag == null ? new class_2499() : tag.method_10554(ENCHANTS, 10);
    }

    /** Items the block drops when broken with the enchanted tool in given level. */
    public static List<class_1799> drops(class_3218 level, class_2338 pos, class_2680 state, class_2499 enchants) {
        // No breaking entity is passed, so the drops depend only on the state, the block entity at
        // pos and the enchanted tool.
        return class_2248.method_9609(state, level, pos, level.method_8321(pos), null, tool(enchants));
    }

    /** Nearest direction of given vector. */
    public static class_2350 nearest(class_243 v) {
        return class_2350.method_10142(v.field_1352, v.field_1351, v.field_1350);
    }

    /**
     * Positions to break.
     *  <p>
     *  The first one is the block ahead, followed by the eight around it on the plane perpendicular to the facing.
     */
    public static List<class_2338> face(class_2338 ahead, class_2350 facing) {
        List<class_2338> out = new ArrayList<>(9);
        out.add(ahead);
        class_2350 a, b;
        // Each branch picks two directions spanning the plane perpendicular to the facing axis.
        // Neither may lie on that axis, or the ring would not surround the front block.
        switch (facing.method_10166()) {
            case field_11048 -> {
                a = class_2350.field_11036;
                b = class_2350.field_11035;
            }
            case field_11052 -> {
                a = class_2350.field_11034;
                b = class_2350.field_11035;
            }
            default -> {
                a = class_2350.field_11036;
                b = class_2350.field_11034;
            }
        }
        // Offsets from -1 to 1 on both directions, skipping the centre, add eight positions. The
        // list always holds nine entries with the front block at index 0, and callers rely on that
        // index.
        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                if (i == 0 && j == 0) {
                    continue;
                }
                out.add(ahead.method_10079(a, i).method_10079(b, j));
            }
        }
        return out;
    }
}
