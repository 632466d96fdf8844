// Stand-in for Create 6 com.simibubi.create.api.contraption.BlockMovementChecks: registered rules that decide how blocks join a moving contraption; the queries ask the registered checks, newest first.
package com.simibubi.create.api.contraption;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;

public final class BlockMovementChecks {
    private static final List<AttachedCheck> ATTACHED = new ArrayList<>();
    private static final List<NotSupportiveCheck> NOT_SUPPORTIVE = new ArrayList<>();

    private BlockMovementChecks() {}

    public static void registerAttachedCheck(AttachedCheck check) {
        ATTACHED.add(check);
    }

    public static void registerNotSupportiveCheck(NotSupportiveCheck check) {
        NOT_SUPPORTIVE.add(check);
    }

    /** Whether the block at pos hangs on its neighbour in the direction; false when no check decides. */
    public static boolean isBlockAttachedTowards(class_2680 state, class_1937 world, class_2338 pos, class_2350 direction) {
        for (int i = ATTACHED.size() - 1; i >= 0; i--) {
            CheckResult result = ATTACHED.get(i).isBlockAttachedTowards(state, world, pos, direction);
            if (result != CheckResult.PASS) {
                return result == CheckResult.SUCCESS;
            }
        }
        return false;
    }

    /** Whether the block does not hold up its neighbour in the direction; false when no check decides. */
    public static boolean isNotSupportive(class_2680 state, class_2350 direction) {
        for (int i = NOT_SUPPORTIVE.size() - 1; i >= 0; i--) {
            CheckResult result = NOT_SUPPORTIVE.get(i).isNotSupportive(state, direction);
            if (result != CheckResult.PASS) {
                return result == CheckResult.SUCCESS;
            }
        }
        return false;
    }

    @FunctionalInterface
    public interface AttachedCheck {
        CheckResult isBlockAttachedTowards(class_2680 state, class_1937 world, class_2338 pos, class_2350 direction);
    }

    @FunctionalInterface
    public interface NotSupportiveCheck {
        CheckResult isNotSupportive(class_2680 state, class_2350 direction);
    }

    public enum CheckResult {
        SUCCESS, FAIL, PASS;

        public static CheckResult of(boolean value) {
            return value ? SUCCESS : FAIL;
        }
    }
}
