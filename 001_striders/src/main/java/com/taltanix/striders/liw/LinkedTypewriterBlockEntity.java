/*
 * Holds a typewriter's key bindings and runs one player's typing session on the server. Each
 * binding maps an integer key to a pair of item frequencies and acts as a Create redstone-link
 * transmitter that sends full strength while the key is held. Packet handlers registered once feed
 * it: BIND edits bindings, KEY presses and releases keys, and STOP ends the session. All three
 * check reach, and KEY and STOP also check that the sender is the current user. startUsing claims
 * the session and answers with START. Ending the session or removing the block releases held keys.
 */
package com.taltanix.striders.liw;

import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.createmod.catnip.data.Couple;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import org.jetbrains.annotations.Nullable;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

public class LinkedTypewriterBlockEntity extends class_2586 {
    public static final class_2960 KEY = new class_2960("taltanix_striders", "typewriter_key");
    public static final class_2960 BIND = new class_2960("taltanix_striders", "typewriter_bind");
    public static final class_2960 STOP = new class_2960("taltanix_striders", "typewriter_stop");
    public static final class_2960 START = new class_2960("taltanix_striders", "typewriter_start");
    private static final double REACH = 8.0;

    /**
     * Transmit-only link entry: it never listens, and it counts as alive only while held and while
     * the block entity is not removed, so the network can drop it once the key is up.
     */
    public final class Entry implements IRedstoneLinkable {
        public final int key;
        public final class_1799 first, second;
        final Couple<RedstoneLinkNetworkHandler.Frequency> frequency;
        boolean held;

        Entry(int key, class_1799 first, class_1799 second) {
            this.key = key;
            // Copies at count one, so stack size does not enter the stored binding or its
            // frequency.
            this.first = first.method_46651(1);
            this.second = second.method_46651(1);
            this.frequency = Couple.create(RedstoneLinkNetworkHandler.Frequency.of(this.first), RedstoneLinkNetworkHandler.Frequency.of(this.second));
        }

        @Override
        public int getTransmittedStrength() {
            return held ? 15 : 0;
        }

        @Override
        public void setReceivedStrength(int power) {
        }

        @Override
        public boolean isListening() {
            return false;
        }

        @Override
        public boolean isAlive() {
            return held && !method_11015();
        }

        @Override
        public Couple<RedstoneLinkNetworkHandler.Frequency> getNetworkKey() {
            return frequency;
        }

        @Override
        public class_2338 getLocation() {
            return field_11867;
        }
    }

    /**
     * Key code to binding; a key is absent once both of its stacks were set empty.
     */
    public final Map<Integer, Entry> keys = new HashMap<>();

    /**
     * UUID of the current typist, or null when no session runs; it is not written to the saved
     * tag.
     */
    @Nullable
    private UUID user;

    public LinkedTypewriterBlockEntity(class_2338 pos, class_2680 state) {
        super(LiwContent.LINKED_TYPEWRITER_BE, pos, state);
    }

    public static void register() {
        ServerPlayNetworking.registerGlobalReceiver(KEY, (server, player, handler, buf, sender) -> {
            // The buffer is read here, in the receiver; the block lookup and every change run
            // later on the server thread through execute.
            var pos = buf.method_10811();
            int key = buf.readInt();
            boolean press = buf.readBoolean();
            server.execute(() -> {
                var be = at(player, pos);
                // Presses count only from the session's user and only within reach.
                if (be instanceof LinkedTypewriterBlockEntity lt && player.method_5667().equals(lt.user))
                    lt.key(key, press);
            });
        });
        ServerPlayNetworking.registerGlobalReceiver(STOP, (server, player, handler, buf, sender) -> {
            var pos = buf.method_10811();
            server.execute(() -> {
                var be = at(player, pos);
                if (be instanceof LinkedTypewriterBlockEntity lt && player.method_5667().equals(lt.user))
                    lt.stopUsing();
            });
        });
        ServerPlayNetworking.registerGlobalReceiver(BIND, (server, player, handler, buf, sender) -> {
            var pos = buf.method_10811();
            // At most 64 entries are read; each entry is a key int followed by two item stacks.
            int count = Math.min(64, buf.method_10816());
            int[] keys = new int[count];
            class_1799[] first = new class_1799[count];
            class_1799[] second = new class_1799[count];
            for (int i = 0; i < count; i++) {
                keys[i] = buf.readInt();
                first[i] = buf.method_10819();
                second[i] = buf.method_10819();
            }
            server.execute(() -> {
                var be = at(player, pos);
                if (!(be instanceof LinkedTypewriterBlockEntity lt))
                    return;
                // Binding is allowed when no session runs, or by the session's own user.
                if (lt.user != null && !player.method_5667().equals(lt.user))
                    return;
                for (int i = 0; i < count; i++)
                    lt.bind(keys[i], first[i], second[i]);
                lt.sync();
                // The unbound message appears only for a single entry with both stacks empty, as
                // when clearing one key; three entries give the bound message with count 3.
                boolean clear = count == 1 && first[0].method_7960() && second[0].method_7960();
                player.method_7353(class_2561.method_43469(clear ? "taltanix_striders.typewriter.unbound" : "taltanix_striders.typewriter.bound", count), true);
                player.method_51469().method_8396(null, pos, class_3417.field_15015.comp_349(), class_3419.field_15245, 0.5f, 1.4f);
            });
        });
    }

    // Block entity at pos, or null if the player's eyes are out of reach (ships included)
    @Nullable
    private static class_2586 at(class_3222 player, class_2338 pos) {
        var level = player.method_51469();
        // Measured from the eye position to the block centre and compared squared: an 8-block
        // reach gives a limit of 64.
        if (VSGameUtilsKt.squaredDistanceBetweenInclShips(
                level, player.method_23317(), player.method_23320(), player.method_23321(),
                pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5
        ) > REACH * REACH) return null;
        return level.method_8321(pos);
    }

    private void bind(int key, class_1799 first, class_1799 second) {
        // A held old entry is released first, otherwise its transmitter would stay on the network
        // after being replaced.
        Entry old = keys.remove(key);
        if (old != null && old.held)
            release(old);
        // Both stacks empty means unbind, so nothing is put back.
        if (!first.method_7960() || !second.method_7960())
            keys.put(key, new Entry(key, first, second));
    }

    boolean startUsing(class_1657 player) {
        // Another user's claim blocks only while that player is still found in this level; a stale
        // user is taken over.
        if (user != null && !user.equals(player.method_5667()) && field_11863.method_18470(user) != null) {
            player.method_7353(class_2561.method_43471("taltanix_striders.typewriter.busy"), true);
            return false;
        }
        user = player.method_5667();
        // Flag 3 notifies neighbours and clients, so comparators read 15 during the session.
        field_11863.method_8652(field_11867, method_11010().method_11657(LinkedTypewriterBlock.POWERED, true), 3);
        field_11863.method_8396(null, field_11867, class_3417.field_14667, class_3419.field_15245, 0.8f, 1.2f);
        player.method_7353(class_2561.method_43469("taltanix_striders.typewriter.start", keys.size()), true);
        // The player's client starts typing on this answer only.
        ServerPlayNetworking.send((class_3222) player, START, PacketByteBufs.create().method_10807(field_11867));
        return true;
    }

    void stopUsing() {
        releaseAll();
        user = null;
        // Unpowering and its sound run only if the block is still powered, so a repeated stop
        // stays quiet.
        if (field_11863 != null && method_11010().method_11654(LinkedTypewriterBlock.POWERED)) {
            field_11863.method_8652(field_11867, method_11010().method_11657(LinkedTypewriterBlock.POWERED, false), 3);
            field_11863.method_8396(null, field_11867, class_3417.field_14793.comp_349(), class_3419.field_15245, 0.6f, 1.6f);
        }
    }

    private void key(int key, boolean press) {
        Entry e = keys.get(key);
        // Unbound keys and repeats of the current state are ignored; for example, a second press
        // while held adds nothing to the network.
        if (e == null || e.held == press)
            return;
        e.held = press;
        if (press)
            Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(field_11863, e);
        else
            release(e);
        // Pitch varies from 1.6 to 1.9: a random float in [0, 1) times 0.3 is added.
        field_11863.method_8396(null, field_11867, press ? class_3417.field_14699 : class_3417.field_15105, class_3419.field_15245, 0.3f, 1.6f + field_11863.field_9229.method_43057() * 0.3f);
    }

    private void release(Entry e) {
        e.held = false;
        // Network removal happens only on the server; held is cleared on either side.
        if (field_11863 != null && !field_11863.field_9236)
            Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(field_11863, e);
    }

    void releaseAll() {
        for (var e : keys.values()) {
            if (e.held)
                release(e);
        }
    }

    // Stops the session once the user is gone, in another dimension or out of reach
    void serverTick() {
        if (user == null || !(field_11863 instanceof class_3218 server))
            return;
        var player = server.method_8503().method_3760().method_14602(user);
        // Ends the session when the player is offline, in another level, or more than 8 blocks
        // away, ships included.
        if (player == null || player.method_51469() != server || VSGameUtilsKt.squaredDistanceBetweenInclShips(
                server, player.method_23317(), player.method_23320(), player.method_23321(),
                field_11867.method_10263() + 0.5, field_11867.method_10264() + 0.5, field_11867.method_10260() + 0.5
        ) > REACH * REACH) {
            // The stop message goes only to a player who is still online.
            if (player != null)
                player.method_7353(class_2561.method_43471("taltanix_striders.typewriter.stop"), true);
            stopUsing();
        }
    }

    private void sync() {
        method_5431();
        // Flag 2 sends the block update to clients so they receive the new update tag with the
        // bindings.
        if (field_11863 != null && !field_11863.field_9236)
            field_11863.method_8413(field_11867, method_11010(), method_11010(), 2);
    }

    @Override
    public void method_11012() {
        // Held keys are released so removing the block entity does not leave link signals on.
        if (field_11863 != null && !field_11863.field_9236)
            releaseAll();
        super.method_11012();
    }

    @Override
    protected void method_11007(class_2487 tag) {
        super.method_11007(tag);
        // Held state is not written, so loaded bindings always start released.
        class_2499 list = new class_2499();
        for (var e : keys.values()) {
            class_2487 t = new class_2487();
            t.method_10569("Key", e.key);
            t.method_10566("First", e.first.method_7953(new class_2487()));
            t.method_10566("Second", e.second.method_7953(new class_2487()));
            list.add(t);
        }
        tag.method_10566("Keys", list);
    }

    @Override
    public void method_11014(class_2487 tag) {
        super.method_11014(tag);
        // The map is cleared first so bindings missing from the tag do not survive a reload or
        // client update.
        keys.clear();
        // Type 10 selects the compound entries of the list.
        for (class_2520 element : tag.method_10554("Keys", 10)) {
            class_2487 t = (class_2487) element;
            int k = t.method_10550("Key");
            keys.put(k, new Entry(k, class_1799.method_7915(t.method_10562("First")), class_1799.method_7915(t.method_10562("Second"))));
        }
    }

    @Override
    public class_2487 method_16887() {
        // The update tag is the full saved data, so clients receive every binding.
        return method_38244();
    }

    @Override
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }
}
