// Stand-in for Minecraft 1.20.1 net.minecraft.state.property.Property (intermediary class_2769): a named block-state property with its finite values.
package net.minecraft;

import java.util.Collection;
import java.util.Optional;

public abstract class class_2769<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;

    protected class_2769(String name, Class<T> type) { this.name = name; this.type = type; }

    public String method_11899() { return name; }
    public Class<T> method_11902() { return type; }
    public abstract Collection<T> method_11898();
    public abstract String method_11901(T value);
    public abstract Optional<T> method_11900(String name);

    /**
     * Unlike Minecraft, where an EnumProperty may equal a DirectionProperty of equal name, type
     * and values, classes must match.
     */
    @Override public boolean equals(Object o) {
        return o == this || (o instanceof class_2769<?> p && p.getClass() == getClass() && p.name.equals(name)
                && p.type == type && p.method_11898().equals(method_11898()));
    }
    @Override public int hashCode() { return 31 * name.hashCode() + type.hashCode(); }
    @Override public String toString() { return getClass().getSimpleName() + "{name=" + name + ", clazz=" + type + ", values=" + method_11898() + "}"; }
}
