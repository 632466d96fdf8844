// Stand-in for Minecraft 1.20.1 net.minecraft.world.GameRules (intermediary class_1928): the named game rules of a
// level, each with its current value.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_1928 {
    private static final Map<String, class_4313<?>> KEYS = new LinkedHashMap<>();

    public static final class_4313<class_4310> field_19390 = bool("doMobSpawning", true);
    public static final class_4313<class_4310> field_19392 = bool("doTileDrops", true);
    public static final class_4313<class_4310> field_19396 = bool("doDaylightCycle", true);

    private final Map<class_4313<?>, class_4315<?>> rules = new LinkedHashMap<>();

    public class_1928() {
        for (class_4313<?> key : KEYS.values()) rules.put(key, key.factory.get());
    }

    private static class_4313<class_4310> bool(String name, boolean initial) {
        class_4313<class_4310> key = new class_4313<>(() -> new class_4310(initial));
        KEYS.put(name, key);
        return key;
    }

    @SuppressWarnings("unchecked")
    public <T extends class_4315<T>> T method_20746(class_4313<T> key) {
        return (T) rules.get(key);
    }

    public boolean method_8355(class_4313<class_4310> key) {
        return method_20746(key).method_20753();
    }

    // The rule named as in the /gamerule command, or null.
    public class_4315<?> byName(String name) {
        class_4313<?> key = KEYS.get(name);
        return key == null ? null : rules.get(key);
    }

    public static final class class_4313<T extends class_4315<T>> {
        private final Supplier<T> factory;

        class_4313(Supplier<T> factory) {
            this.factory = factory;
        }
    }

    public abstract static class class_4315<T extends class_4315<T>> {
        // Sets the value from its command text.
        public abstract void parse(String value, MinecraftServer server);
    }

    public static class class_4310 extends class_4315<class_4310> {
        private boolean value;

        class_4310(boolean value) {
            this.value = value;
        }

        public boolean method_20753() {
            return value;
        }

        /**
         * This stub ignores the server argument, whereas the game runs the rule's change callback
         * with it after setting the value.
         */
        public void method_20758(boolean value, MinecraftServer server) {
            this.value = value;
        }

        @Override
        public void parse(String value, MinecraftServer server) {
            method_20758(Boolean.parseBoolean(value), server);
        }

        @Override
        public String toString() {
            return Boolean.toString(value);
        }
    }
}
