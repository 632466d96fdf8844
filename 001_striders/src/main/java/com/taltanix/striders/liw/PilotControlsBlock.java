/*
 * Controls block whose use is split by side: a plain main-hand use calls a client-side callback to
 * start piloting, and a sneaking main-hand use has the server open the screen of the block's block
 * entity. The block's shape is looked up from its facing, its other shape is empty, and each
 * placed block gets a PilotControlsBlockEntity.
 */
package com.taltanix.striders.liw;

import java.util.function.Consumer;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

/**
 * Controls for piloting a walker. Using it starts piloting; sneak-using it opens its screen.
 */
public class PilotControlsBlock extends SimpleFacingBlock implements class_2343 {
    /** Starts piloting from the block at the given position; set on the client. */
    public static Consumer<class_2338> clientStartPiloting = pos -> {};

    public PilotControlsBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    /**
     * Only the main hand acts; any other hand returns at once.
     */
    @Override
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player,
                                 class_1268 hand, class_3965 hit) {
        if (hand != class_1268.field_5808) return class_1269.field_5811;
        if (player.method_5715()) {
            // The screen is opened by the server.
            if (!level.field_9236 && player instanceof class_3222 sp
                    && level.method_8321(pos) instanceof PilotControlsBlockEntity be) {
                sp.method_17355(be);
            }
        } else if (level.field_9236) {
            // Does nothing until client code replaces this callback.
            clientStartPiloting.accept(pos);
        }
        // Both sides reach this return, including the sides that did nothing.
        return class_1269.method_29236(level.field_9236);
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // The facing's angle is turned half a turn to pick the shape, e.g. 90 becomes 270 and 270
        // becomes (270 + 180) % 360 = 90.
        return BlockShapes.get("pilot_controls", 0, (BlockShapes.yOf(state.method_11654(FACING)) + 180) % 360);
    }

    @Override
    public class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return class_259.method_1073();
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new PilotControlsBlockEntity(pos, state);
    }
}
