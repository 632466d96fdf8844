// Stand-in for Minecraft 1.20.1 net.minecraft.world.World (intermediary class_1937): a level that keeps its blocks in a
// map from packed position to state (missing = air, or the floor on a flat world's floor layer), its block entities in
// a map and its entities in a list; block writes run the blocks' callbacks and neighbour/shape updates, and block
// entities tick through their tickers.
package net.minecraft;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;

public abstract class class_1937 implements class_1936 {
    private static final class_5455 STATIC_REGISTRIES = class_1937::staticRegistry;
    private static final int BOTTOM_Y = -64, HEIGHT = 384;

    static {
        // The vanilla blocks are registered before any level exists, as the game's bootstrap does.
        class_2246.field_10124.method_9564();
    }

    public final boolean field_9236;
    public final class_5819 field_9229 = class_5819.method_43047();
    private final class_5321<class_1937> registryKey;
    private final class_1928 gameRules;
    protected final Map<Long, class_2680> blocks = new HashMap<>();
    protected final Map<Long, class_2586> blockEntities = new LinkedHashMap<>();
    protected final List<class_1297> entities = new ArrayList<>();
    // non-air block count per chunk section and highest non-air y per column (an upper bound)
    private final Map<Long, Integer> sectionCounts = new HashMap<>();
    private final Map<Long, Integer> columnTops = new HashMap<>();
    protected long time;
    protected class_2338 spawnPos = class_2338.field_10980;
    /** A flat world's floor: the state of every block at floorY where none was set, air included; null for none. */
    private class_2680 floor;
    private int floorY, shipyardOrigin;
    private int neighborUpdateDepth;

    protected class_1937(class_5321<class_1937> registryKey, boolean isClient, class_1928 gameRules) {
        this.registryKey = registryKey;
        this.field_9236 = isClient;
        this.gameRules = gameRules;
    }

    public class_5321<class_1937> method_27983() {
        return registryKey;
    }

    public class_1928 method_8450() {
        return gameRules;
    }

    public long method_8510() {
        return time;
    }

    public class_2338 method_43126() {
        return spawnPos;
    }

    @Override
    public MinecraftServer method_8503() {
        return null;
    }

    @Override
    public class_5455 method_30349() {
        return STATIC_REGISTRIES;
    }

    @Override
    public int method_31607() {
        return BOTTOM_Y;
    }

    @Override
    public int method_31605() {
        return HEIGHT;
    }

    // Every chunk of this map-backed level is present.
    @Override
    public boolean method_8393(int chunkX, int chunkZ) {
        return true;
    }

    public boolean method_8477(class_2338 pos) {
        return !method_31606(pos) && Math.abs(pos.method_10263()) < 30_000_000 && Math.abs(pos.method_10260()) < 30_000_000;
    }

    /**
     * Host: gives this level a floor with no edge, one layer of the state at y, as a flat world has, in every column but
     * the shipyard's (x and z both from shipyardOrigin on), whose chunks are void.
     */
    public void flatFloor(int y, class_2680 state, int shipyardOrigin) {
        this.floorY = y;
        this.floor = state;
        this.shipyardOrigin = shipyardOrigin;
    }

    private boolean floorColumn(int x, int z) {
        return floor != null && (x < shipyardOrigin || z < shipyardOrigin);
    }

    private boolean onFloor(class_2338 pos) {
        return pos.method_10264() == floorY && floorColumn(pos.method_10263(), pos.method_10260());
    }

    public class_2818 method_8497(int chunkX, int chunkZ) {
        return new class_2818(this, chunkX, chunkZ);
    }

    // ---- blocks ----

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos.method_10063());
        if (state != null) return state;
        return onFloor(pos) ? floor : class_2246.field_10124.method_9564();
    }

    @Override
    public class_3610 method_8316(class_2338 pos) {
        return method_8320(pos).method_26227();
    }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        return method_8652(pos, state, 3);
    }

    // Flags as in the game: 1 neighbour updates, 2 tell listeners, 16 no shape updates of neighbours, 32 no drops
    // when a neighbour breaks, 64 moved by a piston-like mover, 1024 no onBlockAdded.
    @Override
    public boolean method_30092(class_2338 pos, class_2680 state, int flags, int maxUpdateDepth) {
        if (!method_8477(pos)) return false;
        pos = pos.method_10062();
        long key = pos.method_10063();
        class_2680 old = method_8320(pos);
        if (old == state) return false;
        if (state.method_26215() && !onFloor(pos)) blocks.remove(key); else blocks.put(key, state);
        count(pos, old.method_26215() ? 0 : -1, state.method_26215() ? 0 : 1);

        class_2248 block = state.method_26204();
        boolean moved = (flags & 64) != 0;
        if (!field_9236) old.method_26204().method_9536(old, this, pos, state, moved);
        else if (!old.method_27852(block) && old.method_26204() instanceof class_2343) method_8544(pos);
        class_2586 be = blockEntities.get(key);
        if (block instanceof class_2343 provider) {
            // a leftover block entity of another block (its onStateReplaced kept it) gives way to a fresh one
            if (be == null || be.method_11015() || be.method_11017() != null && !be.method_11017().method_20526(state)) {
                be = provider.method_10123(pos, state);
                if (be != null) addBlockEntity(be);
            } else {
                be.method_31664(state);
            }
        } else if (be != null) {
            method_8544(pos);
        }
        if (!field_9236 && (flags & 1024) == 0) block.method_9615(state, this, pos, old, moved);

        if ((flags & 2) != 0) method_8413(pos, old, state, flags);
        if ((flags & 1) != 0) {
            method_8408(pos, old.method_26204());
            if (state.method_26204().method_9498(state)) method_8455(pos, block);
        }
        if ((flags & 16) == 0 && maxUpdateDepth > 0) state.method_30102(this, pos, flags & ~(1 | 32), maxUpdateDepth - 1);
        return true;
    }

    private void count(class_2338 pos, int removed, int added) {
        int delta = removed + added;
        if (delta != 0) {
            long section = class_2338.method_10064(pos.method_10263() >> 4, pos.method_10264() >> 4, pos.method_10260() >> 4);
            sectionCounts.merge(section, delta, Integer::sum);
        }
        if (added > 0) columnTops.merge(columnKey(pos.method_10263(), pos.method_10260()), pos.method_10264(), Math::max);
    }

    private static long columnKey(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    int nonAirInSection(int sectionX, int sectionY, int sectionZ) {
        int floorBlocks = sectionY == floorY >> 4 && floorColumn(sectionX << 4, sectionZ << 4) && !floor.method_26215() ? 16 * 16 : 0;
        return floorBlocks + sectionCounts.getOrDefault(class_2338.method_10064(sectionX, sectionY, sectionZ), 0);
    }

    @Override
    public boolean method_22352(class_2338 pos, boolean drop) {
        class_2680 state = method_8320(pos);
        if (state.method_26215()) return false;
        if (!field_9236) method_20290(2001, pos, class_2248.method_9507(state));
        if (drop && this instanceof class_3218 server) {
            for (class_1799 stack : class_2248.method_9609(state, server, pos, method_8321(pos), null, class_1799.field_8037)) {
                class_2248.method_9577(this, pos, stack);
            }
        }
        return method_8652(pos, method_8316(pos).method_15759(), 3);
    }

    // Heightmap: one above the highest block the type counts, or the bottom when the column has none.
    @Override
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        Integer top = columnTops.get(columnKey(x, z));
        if (floorColumn(x, z)) top = top == null ? floorY : Math.max(top, floorY);
        if (top == null) return method_31607();
        for (int y = Math.min(top, method_31600() - 1); y >= method_31607(); y--) {
            if (type.method_16402().test(method_8320(new class_2338(x, y, z)))) return y + 1;
        }
        return method_31607();
    }

    // ---- neighbour notifications ----

    public void method_8452(class_2338 pos, class_2248 sourceBlock) {
        if (neighborUpdateDepth >= 512) return;
        neighborUpdateDepth++;
        try {
            for (class_2350 dir : class_2350.values()) {
                class_2338 at = pos.method_10093(dir);
                class_2680 there = method_8320(at);
                there.method_26204().method_9612(there, this, at, sourceBlock, pos, false);
            }
        } finally {
            neighborUpdateDepth--;
        }
    }

    @Override
    public void method_8408(class_2338 pos, class_2248 sourceBlock) {
        method_8452(pos, sourceBlock);
    }

    // Comparators are the only listeners of this update; no comparator block exists in this level, so nobody is told.
    public void method_8455(class_2338 pos, class_2248 block) {
    }

    // The listeners are the renderer and the chunk watchers, which this level does not have; a subclass that syncs
    // clients overrides this.
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
    }

    // ---- block entities ----

    @Override
    public class_2586 method_8321(class_2338 pos) {
        class_2586 be = blockEntities.get(pos.method_10063());
        return be == null || be.method_11015() ? null : be;
    }

    public void addBlockEntity(class_2586 be) {
        long key = be.method_11016().method_10063();
        class_2586 old = blockEntities.put(key, be);
        if (old != null && old != be) old.method_11012();
        be.method_31662(this);
        be.method_10996();
    }

    public void method_8544(class_2338 pos) {
        class_2586 be = blockEntities.remove(pos.method_10063());
        if (be != null) be.method_11012();
    }

    // Runs each block entity's ticker, asked of its block for the current state (the host calls this every tick).
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tickBlockEntities() {
        for (class_2586 be : new ArrayList<>(blockEntities.values())) {
            if (be.method_11015()) continue;
            class_2338 pos = be.method_11016();
            class_2680 state = method_8320(pos);
            if (!(state.method_26204() instanceof class_2343 provider)) continue;
            class_5558 ticker = provider.method_31645(this, state, (class_2591) be.method_11017());
            if (ticker != null) ticker.method_31703(this, pos, state, be);
        }
    }

    // ---- entities ----

    @Override
    public boolean method_8649(class_1297 entity) {
        if (entity.method_31481()) return false;
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    public class_1297 method_8469(int id) {
        for (class_1297 e : liveEntities()) if (e.method_5628() == id) return e;
        return null;
    }

    private List<class_1297> liveEntities() {
        List<class_1297> live = new ArrayList<>();
        for (class_1297 e : entities) if (!e.method_31481()) live.add(e);
        return live;
    }

    @Override
    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> out = new ArrayList<>();
        for (class_1297 e : liveEntities()) {
            if (e != except && e.method_5829().method_994(box) && (predicate == null || predicate.test(e))) out.add(e);
        }
        return out;
    }

    @Override
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : liveEntities()) {
            if (type.isInstance(e) && e.method_5829().method_994(box) && (predicate == null || predicate.test(type.cast(e)))) out.add(type.cast(e));
        }
        return out;
    }

    @Override
    public List<? extends class_1657> method_18456() {
        List<class_1657> out = new ArrayList<>();
        for (class_1297 e : liveEntities()) if (e instanceof class_1657 player) out.add(player);
        return out;
    }

    // ---- effects: no audio or particle engine here ----

    @Override
    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
    }

    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
    }

    @Override
    public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
    }

    @Override
    public void method_20290(int eventId, class_2338 pos, int data) {
    }

    // Looks a registry up among the game's static registries by its key.
    private static <E> class_2378<E> staticRegistry(class_5321<? extends class_2378<? extends E>> key) {
        for (Field f : class_7923.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || !class_2378.class.isAssignableFrom(f.getType())) continue;
            try {
                class_2378<?> registry = (class_2378<?>) f.get(null);
                if (registry.method_30517().equals(key)) {
                    @SuppressWarnings("unchecked") class_2378<E> r = (class_2378<E>) registry;
                    return r;
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("Missing registry: " + key);
    }
}
