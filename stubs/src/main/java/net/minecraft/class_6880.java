// Stand-in for Minecraft 1.20.1 net.minecraft.registry.entry.RegistryEntry (intermediary class_6880): a registered value with its key and tags.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public interface class_6880<T> {
    T comp_349();
    boolean method_40220(class_6862<T> tag);

    final class class_6883<T> implements class_6880<T> {
        private final class_5321<T> key;
        private final T value;
        private final Set<class_6862<T>> tags = new HashSet<>();

        class_6883(class_5321<T> key, T value) { this.key = key; this.value = value; }

        @Override public T comp_349() { return value; }
        /**
         * An entry whose tags were never bound answers false here; the game's reference throws
         * until its tags are bound.
         */
        @Override public boolean method_40220(class_6862<T> tag) { return tags.contains(tag); }
        void bindTag(class_6862<T> tag) { tags.add(tag); }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
