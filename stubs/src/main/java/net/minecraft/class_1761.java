// Stand-in for Minecraft 1.20.1 net.minecraft.item.ItemGroup (intermediary class_1761): a creative tab with its name,
// icon and entry collector; asking it to update runs the collector and then Fabric's modifyEntries listeners.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;

public class class_1761 {
    private final class_2561 displayName;
    private final Supplier<class_1799> iconSupplier;
    private final class_7914 entryCollector;
    private final List<class_1799> displayStacks = new ArrayList<>();

    private class_1761(class_2561 displayName, Supplier<class_1799> iconSupplier, class_7914 entryCollector) {
        this.displayName = displayName;
        this.iconSupplier = iconSupplier;
        this.entryCollector = entryCollector;
    }

    public class_2561 method_7737() { return displayName; }
    /**
     * Minecraft builds the icon once and keeps it; this stub asks the supplier on every call.
     */
    public class_1799 method_7747() { return iconSupplier.get(); }
    public Collection<class_1799> method_47313() { return displayStacks; }

    /** Collects the entries again: the group's own collector, then the listeners registered for its key. */
    public void method_47306(class_8128 context) {
        displayStacks.clear();
        // Stacks are kept as given, while Minecraft rejects a stack whose count is not one and the
        // same stack added twice.
        class_7704 entries = displayStacks::add;
        entryCollector.accept(context, entries);
        class_2960 id = class_7923.field_44687.method_10221(this);
        if (id != null) {
            ItemGroupEvents.modifyEntriesEvent(class_5321.method_29179(class_7924.field_44688, id)).invoker().modifyEntries(entries);
        }
    }

    /** What the entries are collected for. */
    public static final class class_8128 { }

    @FunctionalInterface
    public interface class_7914 {
        void accept(class_8128 displayContext, class_7704 entries);
    }

    @FunctionalInterface
    public interface class_7704 {
        void method_45420(class_1799 stack);

        default void method_45421(class_1935 item) { method_45420(new class_1799(item)); }
    }

    public static class class_7913 {
        private class_2561 displayName = class_2561.method_43473();
        private Supplier<class_1799> iconSupplier = () -> class_1799.field_8037;
        private class_7914 entryCollector = (context, entries) -> { };

        public class_7913 method_47321(class_2561 displayName) {
            this.displayName = displayName;
            return this;
        }

        public class_7913 method_47320(Supplier<class_1799> iconSupplier) {
            this.iconSupplier = iconSupplier;
            return this;
        }

        public class_7913 method_47317(class_7914 entryCollector) {
            this.entryCollector = entryCollector;
            return this;
        }

        public class_1761 method_47324() { return new class_1761(displayName, iconSupplier, entryCollector); }
    }
}
