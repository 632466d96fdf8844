// Stand-in for Fabric API net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking: server-side
// receivers by channel, and in-process delivery. Packets the client sends wait in a queue until
// the host drains it on the server thread; packets sent to a player go to the client's queue.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new ConcurrentHashMap<>();
    private static final Queue<Packet> INBOX = new ConcurrentLinkedQueue<>();

    private ServerPlayNetworking() {}

    /** A packet in flight: the server-side player it comes from or goes to, its channel and bytes. */
    public record Packet(class_3222 player, class_2960 channel, class_2540 buf) {}

    /** False (and nothing changes) when the channel already has a receiver. */
    public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
        return RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    public static void send(class_3222 player, class_2960 channel, class_2540 buf) {
        ClientPlayNetworking.enqueue(new Packet(player, channel, PacketByteBufs.copy(buf)));
    }

    /** Whether a server receiver exists for the channel. */
    public static boolean hasReceiver(class_2960 channel) {
        return RECEIVERS.containsKey(channel);
    }

    /** Client side of the in-process connection: queues a packet from the given player's client. */
    public static void enqueue(Packet packet) {
        INBOX.add(packet);
    }

    /** Host, on the server thread: hands every queued client packet to its receiver. Returns how many were handled. */
    public static int drain(MinecraftServer server) {
        int handled = 0;
        Packet p;
        while ((p = INBOX.poll()) != null) {
            PlayChannelHandler handler = RECEIVERS.get(p.channel());
            if (handler == null) continue;
            class_3222 player = p.player();
            handler.receive(server, player, player.field_13987, p.buf(), (channel, buf) -> send(player, channel, buf));
            handled++;
        }
        return handled;
    }

    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(MinecraftServer server, class_3222 player, class_3244 handler, class_2540 buf, PacketSender responseSender);
    }
}
