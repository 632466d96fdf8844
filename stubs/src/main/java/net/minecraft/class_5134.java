// Stand-in for Minecraft 1.20.1 net.minecraft.entity.attribute.EntityAttributes (intermediary class_5134): the
// generic attributes the code reads, registered in the attribute registry.
package net.minecraft;

public final class class_5134 {
    public static final class_1320 field_23716 = register("generic.max_health", 20.0);    // GENERIC_MAX_HEALTH
    public static final class_1320 field_23721 = register("generic.attack_damage", 2.0);  // GENERIC_ATTACK_DAMAGE
    public static final class_1320 field_23723 = register("generic.attack_speed", 4.0);   // GENERIC_ATTACK_SPEED

    private class_5134() { }

    private static class_1320 register(String id, double fallback) {
        return class_2378.method_10230(class_7923.field_41190, new class_2960(id), new class_1320("attribute.name." + id, fallback));
    }
}
