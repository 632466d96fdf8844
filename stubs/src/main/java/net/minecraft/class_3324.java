// Stand-in for Minecraft 1.20.1 net.minecraft.server.PlayerManager (intermediary class_3324): the online players.
// Connecting gives a player its connection and puts it into its world; removing fires Fabric's DISCONNECT.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();

    public class_3324(MinecraftServer server) { this.server = server; }

    public List<class_3222> method_14571() { return players; }

    public class_3222 method_14602(UUID uuid) {
        for (class_3222 p : players) if (p.method_5667().equals(uuid)) return p;
        return null;
    }

    /** A player joins: its connection is made and it enters its world. */
    public class_3244 connect(class_3222 player) {
        class_3244 handler = new class_3244(server, player);
        players.add(player);
        player.method_37908().method_8649(player);
        return handler;
    }

    public void method_14611(class_3222 player) {
        if (!players.remove(player)) return;
        if (player.field_13987 != null) ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
        player.method_5848();
        player.method_31472();
    }
}
