// Stand-in for Better Combat net.bettercombat.logic.WeaponRegistry: weapon attributes by item id,
// filled by whoever loads the weapon definitions.
package net.bettercombat.logic;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class WeaponRegistry {
    private static final Map<class_2960, WeaponAttributes> ATTRIBUTES = new ConcurrentHashMap<>();

    private WeaponRegistry() {}

    public static void register(class_2960 itemId, WeaponAttributes attributes) {
        ATTRIBUTES.put(itemId, attributes);
    }

    /** The attributes of the stack's item, or null when it is no registered weapon. */
    public static WeaponAttributes getAttributes(class_1799 stack) {
        if (stack == null || stack.method_7960()) return null;
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        return id == null ? null : ATTRIBUTES.get(id);
    }
}
