// Stand-in for Fabric API net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking:
// client-side receivers by channel, and in-process delivery. The host connects the client to its
// server-side player; sent packets are queued for the server, and packets the server sends to
// that player wait here until the host drains them on the client thread.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_634;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new ConcurrentHashMap<>();
    private static final Queue<ServerPlayNetworking.Packet> INBOX = new ConcurrentLinkedQueue<>();
    private static volatile class_3222 serverPlayer;

    private ClientPlayNetworking() {}

    /** False (and nothing changes) when the channel already has a receiver. */
    public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
        return RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    /** True while connected and the server has a receiver for the channel. */
    public static boolean canSend(class_2960 channel) {
        return serverPlayer != null && ServerPlayNetworking.hasReceiver(channel);
    }

    public static void send(class_2960 channel, class_2540 buf) {
        class_3222 player = serverPlayer;
        if (player == null) throw new IllegalStateException("Cannot send packets when not in game");
        ServerPlayNetworking.enqueue(new ServerPlayNetworking.Packet(player, channel, PacketByteBufs.copy(buf)));
    }

    /** Host: the client is now in game as this server-side player (null when it leaves). */
    public static void connect(class_3222 player) {
        serverPlayer = player;
        if (player == null) INBOX.clear();
    }

    /** Server side of the in-process connection: queues a packet sent to a player. */
    public static void enqueue(ServerPlayNetworking.Packet packet) {
        INBOX.add(packet);
    }

    /**
     * Host, on the client thread: hands every queued packet addressed to the connected player to
     * its client receiver (packets for other players have no client here and are dropped).
     * Returns how many were handled.
     */
    public static int drain(class_310 client) {
        int handled = 0;
        ServerPlayNetworking.Packet p;
        while ((p = INBOX.poll()) != null) {
            PlayChannelHandler handler = RECEIVERS.get(p.channel());
            if (handler == null || p.player() != serverPlayer) continue;
            PacketSender reply = ClientPlayNetworking::send;
            handler.receive(client, client.method_1562(), p.buf(), reply);
            handled++;
        }
        return handled;
    }

    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender);
    }
}
