// Stand-in for Minecraft 1.20.1 net.minecraft.server.world.ServerWorld (intermediary class_3218): the server's level;
// each tick advances its time, ticks its block entities and entities and drops the removed ones.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final Set<Long> forcedChunks = new HashSet<>();
    private long timeOfDay;
    /** Positions whose block or block entity changed since the host last synced the client; the host drains it. */
    public final Set<class_2338> changed = new java.util.LinkedHashSet<>();

    public class_3218(MinecraftServer server, class_5321<class_1937> key, class_1928 gameRules) {
        super(key, false, gameRules);
        this.server = server;
    }

    @Override public MinecraftServer method_8503() { return server; }

    @Override
    public List<class_3222> method_18456() {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 e : entities) if (e instanceof class_3222 p && !p.method_31481()) players.add(p);
        return players;
    }

    public boolean method_17988(int chunkX, int chunkZ, boolean forced) {
        long key = ((long) chunkX & 0xFFFFFFFFL) | (((long) chunkZ & 0xFFFFFFFFL) << 32);
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    /** Particles are only shown by clients: answers how many players near enough would be sent them. */
    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        int sent = 0;
        for (class_3222 p : method_18456()) if (p.method_5649(x, y, z) < 32 * 32) sent++;
        return sent;
    }

    public void method_29199(long timeOfDay) { this.timeOfDay = timeOfDay; }

    /** A sound played here, as the players near it are told of it. */
    public record Sound(class_3414 sound, class_243 pos, class_3419 category, float volume, float pitch) {}

    /** The last sounds played in this world, oldest first (there is no audio to hear them). */
    public final List<Sound> sounds = new ArrayList<>();

    @Override
    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        sounds.add(new Sound(sound, new class_243(x, y, z), category, volume, pitch));
        if (sounds.size() > 100) sounds.remove(0);
    }

    /** The listeners here are the connected clients: the host syncs every position told. */
    @Override
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
        changed.add(pos.method_10062());
    }

    void removePlayer(class_3222 player) { entities.remove(player); }

    public void method_18765(java.util.function.BooleanSupplier shouldKeepTicking) {
        time++;
        if (method_8450().method_8355(class_1928.field_19396)) timeOfDay++;
        tickBlockEntities();
        for (class_1297 e : new ArrayList<>(entities)) if (!e.method_31481()) e.method_5773();
        entities.removeIf(class_1297::method_31481);
    }
}
