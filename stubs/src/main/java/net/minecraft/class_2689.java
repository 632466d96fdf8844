// Stand-in for Minecraft 1.20.1 net.minecraft.state.StateManager (intermediary class_2689): all states of an owner, one per combination of property values.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

public class class_2689<O, S extends class_2688<O, S>> {
    private final O owner;
    private final Map<String, class_2769<?>> properties;
    private final List<S> states;

    protected class_2689(O owner, class_2691<O, S> factory, Map<String, class_2769<?>> properties) {
        this.owner = owner;
        this.properties = properties;
        List<Map<class_2769<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (class_2769<?> p : properties.values()) {
            List<Map<class_2769<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<class_2769<?>, Comparable<?>> c : combos) {
                for (Comparable<?> v : p.method_11898()) {
                    Map<class_2769<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            }
            combos = next;
        }
        List<S> all = new ArrayList<>();
        Map<Map<class_2769<?>, Comparable<?>>, S> byValues = new HashMap<>();
        for (Map<class_2769<?>, Comparable<?>> c : combos) {
            S s = factory.create(owner, c);
            all.add(s);
            byValues.put(s.method_11656(), s);
        }
        for (S s : all) s.bindSiblings(byValues);
        this.states = List.copyOf(all);
    }

    public List<S> method_11662() { return states; }
    public S method_11664() { return states.get(0); }
    public class_2769<?> method_11663(String name) { return properties.get(name); }

    // creates a state of the owner from its property values
    @FunctionalInterface
    public interface class_2691<O, S> {
        S create(O owner, Map<class_2769<?>, Comparable<?>> entries);
    }

    public static class class_2690<O, S extends class_2688<O, S>> {
        private final O owner;
        private final Map<String, class_2769<?>> properties = new TreeMap<>();

        public class_2690(O owner) { this.owner = owner; }

        public class_2690<O, S> method_11667(class_2769<?>... props) {
            for (class_2769<?> p : props) {
                // Property names and value names are not checked against the lowercase letters,
                // digits and underscore pattern here, unlike the game's builder, which throws for
                // an invalidly named property or value.
                if (properties.containsKey(p.method_11899()))
                    throw new IllegalArgumentException(owner + " has duplicate property: " + p.method_11899());
                if (p.method_11898().size() <= 1)
                    throw new IllegalArgumentException(owner + " attempted use property " + p.method_11899() + " with <= 1 possible values");
                properties.put(p.method_11899(), p);
            }
            return this;
        }

        // the default-state getter is kept for the game's signature; the state manager does not need it
        public class_2689<O, S> method_11668(Function<O, S> defaultStateGetter, class_2691<O, S> factory) {
            return new class_2689<>(owner, factory, new LinkedHashMap<>(properties));
        }
    }
}
