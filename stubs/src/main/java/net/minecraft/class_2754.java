// Stand-in for Minecraft 1.20.1 net.minecraft.state.property.EnumProperty (intermediary class_2754): property over enum constants named by asString.
package net.minecraft;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class class_2754<T extends Enum<T> & class_3542> extends class_2769<T> {
    private final List<T> values;
    private final Map<String, T> byName = new LinkedHashMap<>();

    protected class_2754(String name, Class<T> type, Collection<T> values) {
        super(name, type);
        this.values = List.copyOf(values);
        for (T v : values) {
            if (byName.put(v.method_15434(), v) != null) throw new IllegalArgumentException("Multiple values have the same name '" + v.method_15434() + "'");
        }
    }

    public static <T extends Enum<T> & class_3542> class_2754<T> method_11850(String name, Class<T> type) {
        return new class_2754<>(name, type, Arrays.asList(type.getEnumConstants()));
    }

    @Override public Collection<T> method_11898() { return values; }
    @Override public String method_11901(T value) { return value.method_15434(); }
    @Override public Optional<T> method_11900(String name) { return Optional.ofNullable(byName.get(name)); }
}
