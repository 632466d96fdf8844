// Stand-in for Minecraft 1.20.1 net.minecraft.registry.Registry (intermediary class_2378): id <-> value map with raw ids and tags.
package net.minecraft;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class class_2378<T> implements Iterable<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();
    private final Map<class_2960, class_6880.class_6883<T>> refs = new LinkedHashMap<>();
    private final List<T> byRawId = new ArrayList<>();
    private final Map<T, Integer> rawIds = new IdentityHashMap<>();

    public class_2378(class_5321<? extends class_2378<T>> key) { this.key = key; }

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        registry.add(id, entry);
        return entry;
    }

    private void add(class_2960 id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration of " + id + " in " + key.method_29177());
        byId.put(id, value);
        ids.put(value, id);
        rawIds.put(value, byRawId.size());
        byRawId.add(value);
        refs.put(id, new class_6880.class_6883<>(class_5321.method_29179(key, id), value));
    }

    public class_5321<? extends class_2378<T>> method_30517() { return key; }
    public class_2960 method_10221(T value) { return ids.get(value); }
    public T method_10223(class_2960 id) { return byId.get(id); }
    public boolean method_10250(class_2960 id) { return byId.containsKey(id); }
    public int method_10206(T value) { Integer i = rawIds.get(value); return i == null ? -1 : i; }
    public T method_10200(int rawId) { return rawId >= 0 && rawId < byRawId.size() ? byRawId.get(rawId) : null; }

    public Optional<class_6880.class_6883<T>> method_40264(class_5321<T> key) { return Optional.ofNullable(refs.get(key.method_29177())); }
    public class_6880.class_6883<T> method_40290(class_5321<T> key) {
        return method_40264(key).orElseThrow(() -> new IllegalStateException("Missing key in " + this.key.method_29177() + ": " + key));
    }
    public class_6880<T> method_47983(T value) {
        class_2960 id = ids.get(value);
        // Throws for an unregistered value, unlike Minecraft, whose registry wraps such a value in
        // a direct entry instead.
        if (id == null) throw new IllegalStateException("Unregistered value in " + key.method_29177() + ": " + value);
        return refs.get(id);
    }

    // binds each tag to the entries listed for it (what the game does when data packs load tags)
    public void method_40257(Map<class_6862<T>, List<class_6880<T>>> tags) {
        // Only adds bindings, so tags bound by an earlier call stay; Minecraft replaces every
        // entry's tags with those in the new map.
        tags.forEach((tag, entries) -> {
            for (class_6880<T> e : entries) if (e instanceof class_6880.class_6883<T> r) r.bindTag(tag);
        });
    }

    public class_7225.class_7226<T> method_46771() { return this::method_40264; }

    @Override public Iterator<T> iterator() { return java.util.Collections.unmodifiableList(byRawId).iterator(); }
    @Override public String toString() { return "Registry[" + key.method_29177() + "]"; }
}
