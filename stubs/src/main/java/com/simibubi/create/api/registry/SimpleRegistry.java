// Stand-in for Create 6 com.simibubi.create.api.registry.SimpleRegistry: a plain key-to-value registry.
package com.simibubi.create.api.registry;

import java.util.HashMap;
import java.util.Map;

public class SimpleRegistry<K, V> {
    private final Map<K, V> entries = new HashMap<>();

    /** Registers a value for the key; a key can only be registered once. */
    public void register(K key, V value) {
        if (entries.putIfAbsent(key, value) != null) {
            throw new IllegalArgumentException("Already registered: " + key);
        }
    }

    /** The value registered for the key, or null. */
    public V get(K key) {
        return entries.get(key);
    }
}
