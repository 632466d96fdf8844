/*
 * Defines a horizontally facing typewriter block that picks a mode from what the clicking player
 * holds: typing, binding keys, opening a screen or copying a linked controller. Typing sessions
 * are claimed on the server through the block entity. The other modes are handed to a replaceable
 * client hook. The POWERED flag that the block entity sets during a session is exposed as
 * comparator output. Held keys are released when the block is replaced, and the block entity ticks
 * on the server only.
 */
package com.taltanix.striders.liw;

import com.simibubi.create.content.redstone.link.controller.LinkedControllerItem;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

public class LinkedTypewriterBlock extends class_2383 implements class_2343 {
    public static final class_2746 POWERED = class_2741.field_12484;
    /**
     * Low box 7 pixels tall, inset 1 pixel on the long sides and 3 on the short ones; EW is the
     * same box turned a quarter turn.
     */
    private static final class_265 NS = method_9541(1, 0, 3, 15, 7, 13);
    private static final class_265 EW = method_9541(3, 0, 1, 13, 7, 15);

    /**
     * No-op by default, so unless client code assigns it, non-typing clicks do nothing beyond the
     * server's reply.
     */
    public static ClientUse clientUse = (p, pos, mode) -> {};

    public interface ClientUse {
        void start(class_1657 player, class_2338 pos, Mode mode);
    }

    public enum Mode {
        TYPE,
        BIND,
        SCREEN,
        COPY_CONTROLLER,
    }

    public LinkedTypewriterBlock(class_4970.class_2251 properties) {
        super(properties);
        // New blocks start facing north and unpowered.
        this.method_9590(this.field_10647.method_11664().method_11657(field_11177, class_2350.field_11043).method_11657(POWERED, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11177, POWERED);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 ctx) {
        // Facing is the opposite of the placement context's horizontal direction.
        return method_9564().method_11657(field_11177, ctx.method_8042().method_10153());
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return state.method_11654(field_11177).method_10166() == class_2350.class_2351.field_11051 ? NS : EW;
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // Only the main-hand call acts, so one click is not handled twice.
        if (hand != class_1268.field_5808)
            return class_1269.field_5811;
        var held = player.method_6047();
        var other = player.method_6079();
        Mode mode;
        // A controller in either hand wins. With both hands empty, a sneaking click picks SCREEN
        // and a plain one TYPE. Any other held item means BIND; for example, an empty main hand
        // with a torch in the off hand gives BIND.
        if (isController(held) || isController(other))
            mode = Mode.COPY_CONTROLLER;
        else if (held.method_7960() && other.method_7960())
            mode = player.method_5715() ? Mode.SCREEN : Mode.TYPE;
        else
            mode = Mode.BIND;
        // Only the server claims the session. If another user still holds it, the click fails
        // there; otherwise it sends the client START, on which the client starts typing.
        if (mode == Mode.TYPE && !level.field_9236 && level.method_8321(pos) instanceof LinkedTypewriterBlockEntity typewriter) {
            if (!typewriter.startUsing(player))
                return class_1269.field_5814;
        }
        // TYPE is left out because the client waits for the server's START answer before typing.
        if (level.field_9236 && player.method_7340() && mode != Mode.TYPE)
            clientUse.start(player, pos, mode);
        // Reports success on the client and consume on the server.
        return class_1269.method_29236(level.field_9236);
    }

    public static boolean isController(class_1799 stack) {
        return stack.method_7909() instanceof LinkedControllerItem;
    }

    @Override
    public boolean method_9498(class_2680 state) {
        return true;
    }

    @Override
    public int method_9572(class_2680 state, class_1937 level, class_2338 pos) {
        // Comparators read 15 while a session keeps the block powered, 0 otherwise.
        return state.method_11654(POWERED) ? 15 : 0;
    }

    @Override
    public void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean moved) {
        // Runs only when the block becomes a different block; a POWERED toggle keeps the same
        // block and must not drop held keys.
        if (!state.method_27852(newState.method_26204()) && level.method_8321(pos) instanceof LinkedTypewriterBlockEntity typewriter)
            typewriter.releaseAll();
        super.method_9536(state, level, pos, newState, moved);
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new LinkedTypewriterBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        // Ticks only on the server, where the session user is checked.
        return level.field_9236 ? null : (l, p, s, be) -> {
            if (be instanceof LinkedTypewriterBlockEntity lt)
                lt.serverTick();
        };
    }
}
