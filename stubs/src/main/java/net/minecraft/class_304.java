// Stand-in for Minecraft 1.20.1 net.minecraft.client.option.KeyBinding (intermediary class_304):
// a named binding to a key, with a held state and a count of presses not yet consumed.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();
    private static final Map<class_3675.class_306, class_304> BY_KEY = new HashMap<>();

    private final String translationKey;
    private final String category;
    public class_3675.class_306 field_1655; // boundKey
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.category = category;
        this.field_1655 = type.method_1447(code);
        synchronized (ALL) {
            ALL.add(this);
            BY_KEY.put(field_1655, this);
        }
    }

    /** A press of the key counts once for the binding bound to it. */
    public static void method_1420(class_3675.class_306 key) {
        class_304 binding;
        synchronized (ALL) { binding = BY_KEY.get(key); }
        if (binding != null) binding.timesPressed++;
    }

    /** The key goes down or up: the binding bound to it follows. */
    public static void method_1416(class_3675.class_306 key, boolean pressed) {
        class_304 binding;
        synchronized (ALL) { binding = BY_KEY.get(key); }
        if (binding != null) binding.method_23481(pressed);
    }

    /** The player binds it to another key (the options screen); the key table follows on method_1426. */
    public void method_1422(class_3675.class_306 key) { field_1655 = key; }

    public static void method_1426() {
        synchronized (ALL) {
            BY_KEY.clear();
            for (class_304 binding : ALL) BY_KEY.put(binding.field_1655, binding);
        }
    }

    public static void method_1437() {
        synchronized (ALL) {
            for (class_304 binding : ALL) binding.pressed = false;
        }
    }

    public boolean method_1434() { return pressed; }

    public void method_23481(boolean pressed) { this.pressed = pressed; }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public class_2561 method_16007() { return field_1655.method_27445(); }

    @Override public String toString() { return translationKey + " (" + category + ") -> " + field_1655; }
}
