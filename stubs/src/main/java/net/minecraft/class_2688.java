// Stand-in for Minecraft 1.20.1 net.minecraft.state.State (intermediary class_2688): one combination of property values of an owner.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public abstract class class_2688<O, S> {
    protected final O field_24739;
    private final Map<class_2769<?>, Comparable<?>> entries;
    // every state of the same owner, by its property values (shared, filled by the state manager)
    private Map<Map<class_2769<?>, Comparable<?>>, S> siblings;

    protected class_2688(O owner, Map<class_2769<?>, Comparable<?>> entries) {
        this.field_24739 = owner;
        this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
    }

    void bindSiblings(Map<Map<class_2769<?>, Comparable<?>>, S> siblings) { this.siblings = siblings; }

    public Map<class_2769<?>, Comparable<?>> method_11656() { return entries; }
    public <T extends Comparable<T>> boolean method_28498(class_2769<T> property) { return entries.containsKey(property); }

    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> v = entries.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + field_24739);
        return property.method_11902().cast(v);
    }

    public <T extends Comparable<T>> Optional<T> method_28500(class_2769<T> property) {
        Comparable<?> v = entries.get(property);
        return v == null ? Optional.empty() : Optional.of(property.method_11902().cast(v));
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>, V extends T> S method_11657(class_2769<T> property, V value) {
        Comparable<?> old = entries.get(property);
        if (old == null) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + field_24739);
        if (old.equals(value)) return (S) this;
        if (!property.method_11898().contains(value))
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + field_24739 + ", it is not an allowed value");
        Map<class_2769<?>, Comparable<?>> wanted = new LinkedHashMap<>(entries);
        wanted.put(property, value);
        return siblings.get(wanted);
    }


    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override public String toString() {
        if (entries.isEmpty()) return String.valueOf(field_24739);
        return field_24739 + entries.entrySet().stream()
                .map(e -> e.getKey().method_11899() + "=" + ((class_2769) e.getKey()).method_11901((Comparable) e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }
}
