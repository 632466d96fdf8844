// Stand-in for Fabric API net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper: keeps the
// mod key bindings (for the host's options) and reads the key a binding is bound to.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_304;
import net.minecraft.class_3675;

public final class KeyBindingHelper {
    private static final List<class_304> REGISTERED = new CopyOnWriteArrayList<>();

    private KeyBindingHelper() {}

    public static class_304 registerKeyBinding(class_304 binding) {
        if (REGISTERED.contains(binding)) throw new IllegalArgumentException("Key binding registered twice");
        REGISTERED.add(binding);
        return binding;
    }

    public static class_3675.class_306 getBoundKeyOf(class_304 binding) {
        return binding.field_1655;
    }

    /** Host: every binding registered so far, in order. */
    public static List<class_304> registered() {
        return List.copyOf(REGISTERED);
    }
}
