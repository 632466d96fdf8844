/*
 * Runs the client half of a typewriter session. start switches between typing, binding, the screen
 * and copying a controller. While typing or binding is set, onKey claims key events and sends them
 * to the server. tick ends the session when the block is gone, out of reach or unpowered, or when
 * a GUI opens. typing and binding are static state read by all three, and start never leaves both
 * set. Every bind packet written here or by the screen has the same layout: block position, entry
 * count, then for each entry an int key code and two item stacks.
 */
package com.taltanix.striders.client;

import com.taltanix.striders.liw.LinkedTypewriterBlock;
import com.taltanix.striders.liw.LinkedTypewriterBlockEntity;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;
import com.simibubi.create.content.redstone.link.controller.LinkedControllerItem;

import io.netty.buffer.Unpooled;

import net.createmod.catnip.data.Couple;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_3675;

import org.jetbrains.annotations.Nullable;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/**
 * Client brain for the Linked Typewriter: proximity keyboard focus, binding capture, screen opening,
 * and copying a held Linked Controller's directional frequencies.
 */
public final class TypewriterClient {

    /**
     * Reach in blocks to the block centre. tick compares squared distance with REACH * REACH = 64,
     * so no square root is needed.
     */
    private static final double REACH = 8.0;

    private static @Nullable class_2338 typing;
    private static @Nullable class_2338 binding;
    /**
     * Ticks since the last TYPE start, used for the power grace period in tick.
     */
    private static int sinceStart;

    private TypewriterClient() {
    }

    public static void register() {
        // start becomes the block's client use hook, so register must run before any typewriter is
        // used.
        LinkedTypewriterBlock.clientUse = TypewriterClient::start;
        ClientTickEvents.END_CLIENT_TICK.register(TypewriterClient::tick);
        // Typing starts only when the server has given this player the session.
        ClientPlayNetworking.registerGlobalReceiver(LinkedTypewriterBlockEntity.START, (client, handler, buf, sender) -> {
            class_2338 pos = buf.method_10811();
            // Receivers need not run on the client thread, so start is scheduled through
            // client.execute.
            client.execute(() -> start(client.field_1724, pos, LinkedTypewriterBlock.Mode.TYPE));
        });
    }

    private static void start(class_1657 player, class_2338 pos, LinkedTypewriterBlock.Mode mode) {
        class_310 mc = class_310.method_1551();
        switch (mode) {
            case TYPE -> {
                typing = pos;
                binding = null;
                sinceStart = 0;
                class_304.method_1437();
            }
            case BIND -> {
                typing = null;
                binding = pos;
                class_304.method_1437();
                mc.field_1705.method_1758(class_2561.method_43471("taltanix_striders.typewriter.press_bind"), false);
            }
            case SCREEN -> {
                binding = null;
                typing = null;
                // Opening the screen ends any session, so onKey leaves keys to the screen.
                mc.method_1507(new TypewriterScreen(pos));
            }
            case COPY_CONTROLLER -> copyController(player, pos);
        }
    }

    /** Copies the held controller item's directional frequencies and order to the typewriter. */
    static void copyController(class_1657 player, class_2338 pos) {
        // The main hand is used when it holds a controller; otherwise the off-hand stack is read
        // without a check.
        class_1799 controller = LinkedTypewriterBlock.isController(player.method_6047()) ? player.method_6047()
                : player.method_6079();
        class_315 options = class_310.method_1551().field_1690;
        // Slot i of the controller is paired with the key bound to keys[i].
        class_304[] keys = {options.field_1894, options.field_1881, options.field_1913,
                options.field_1849, options.field_1903, options.field_1832};
        class_2540 buf = new class_2540(Unpooled.buffer());
        buf.method_10807(pos);
        buf.method_10804(keys.length); // LinkedControllerItem direction order
        for (int slot = 0; slot < keys.length; slot++) {
            Couple<RedstoneLinkNetworkHandler.Frequency> frequencies = LinkedControllerItem.toFrequency(controller, slot);
            buf.writeInt(keyCode(keys[slot]));
            buf.method_10793(frequencies.getFirst().getStack());
            buf.method_10793(frequencies.getSecond().getStack());
        }
        ClientPlayNetworking.send(LinkedTypewriterBlockEntity.BIND, buf);
    }

    /**
     * Gives -1 when the bound key is not of type field_1668, and that -1 is still sent as the
     * slot's code.
     */
    private static int keyCode(class_304 mapping) {
        class_3675.class_306 key = KeyBindingHelper.getBoundKeyOf(mapping);
        return key.method_1442() == class_3675.class_307.field_1668 ? key.method_1444() : -1;
    }

    /** Captures physical keys while typing/binding; false = let the game have it. */
    public static boolean onKey(int key, int action) {
        class_310 mc = class_310.method_1551();
        // Returning false leaves the key to the game. Nothing is captured with a GUI open, with no
        // player, or with no session.
        if (mc.field_1755 != null || mc.field_1724 == null || typing == null && binding == null) {
            return false;
        }
        if (key >= 290 && key <= 301) {
            return false; // F1-F12
        }
        // While binding, non-press actions are swallowed. binding is cleared before the key is
        // checked, so the first press always ends binding mode, whether it cancels or binds.
        if (binding != null) {
            if (action != 1) {
                return true;
            }
            class_2338 pos = binding;
            binding = null;
            if (key == 256) {
                mc.field_1705.method_1758(class_2561.method_43471("taltanix_striders.typewriter.cancelled"), false);
                return true;
            }
            // A one-entry bind: the pressed key with both hand stacks.
            class_2540 buf = new class_2540(Unpooled.buffer());
            buf.method_10807(pos);
            buf.method_10804(1);
            buf.writeInt(key);
            buf.method_10793(mc.field_1724.method_6047());
            buf.method_10793(mc.field_1724.method_6079());
            ClientPlayNetworking.send(LinkedTypewriterBlockEntity.BIND, buf);
            return true;
        }
        // Key 256 ends typing on press and tells the server; its release is consumed as well.
        if (key == 256) {
            if (action == 1) {
                stop(true);
            }
            return true;
        }
        if (action == 2) {
            return true; // key repeats are not sent
        }
        // The flag is true only for action 1, so tapping a key sends it once with true and once
        // with false.
        class_2540 buf = new class_2540(Unpooled.buffer());
        buf.method_10807(typing);
        buf.writeInt(key);
        buf.writeBoolean(action == 1);
        ClientPlayNetworking.send(LinkedTypewriterBlockEntity.KEY, buf);
        return true;
    }

    private static void stop(boolean tell) {
        // stop(false) sends nothing, and nothing is sent when method_1562 returns null. typing is
        // cleared either way, while binding is left to the caller.
        if (typing != null && tell && class_310.method_1551().method_1562() != null) {
            class_2540 buf = new class_2540(Unpooled.buffer());
            buf.method_10807(typing);
            ClientPlayNetworking.send(LinkedTypewriterBlockEntity.STOP, buf);
        }
        typing = null;
    }

    private static void tick(class_310 mc) {
        if (typing == null && binding == null) {
            return;
        }
        if (mc.field_1724 == null || mc.field_1687 == null) {
            binding = null;
            typing = null;
            return;
        }
        class_2338 at = typing != null ? typing : binding;
        // The block must still be a LinkedTypewriterBlock with its centre within REACH, measured
        // with ships taken into account.
        boolean gone = !(mc.field_1687.method_8320(at).method_26204() instanceof LinkedTypewriterBlock)
                || VSGameUtilsKt.squaredDistanceBetweenInclShips(mc.field_1687, mc.field_1724.method_23317(),
                        mc.field_1724.method_23320(), mc.field_1724.method_23321(), at.method_10263() + 0.5,
                        at.method_10264() + 0.5, at.method_10260() + 0.5) > REACH * REACH;
        if (gone) {
            binding = null;
            stop(true);
            return;
        }
        if (typing != null) {
            // ++sinceStart runs first, so POWERED is ignored for the first 20 ticks of typing.
            // After that an unpowered block ends typing without a packet. The GUI check runs only
            // when this check did not stop typing.
            if (++sinceStart > 20
                    && !mc.field_1687.method_8320(at).method_11654(LinkedTypewriterBlock.POWERED)) {
                stop(false); // the block is no longer powered
            } else if (mc.field_1755 != null) {
                stop(true); // a GUI opened (inventory, menu)
            }
        }
    }
}
