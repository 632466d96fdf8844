// Stand-in for Minecraft 1.20.1 net.minecraft.entity.damage.DamageTypes (intermediary class_8111): keys of the
// damage types the code checks or deals.
package net.minecraft;

public final class class_8111 {
    static final class_5321<class_2378<class_8110>> REGISTRY = class_5321.method_29180(new class_2960("damage_type"));

    public static final class_5321<class_8110> field_42347 = of("out_of_world");  // OUT_OF_WORLD
    public static final class_5321<class_8110> field_44869 = of("generic_kill");  // GENERIC_KILL
    public static final class_5321<class_8110> field_42336 = of("mob_attack");    // MOB_ATTACK
    public static final class_5321<class_8110> field_42335 = of("player_attack"); // PLAYER_ATTACK

    private class_8111() { }

    private static class_5321<class_8110> of(String id) {
        return class_5321.method_29179(REGISTRY, new class_2960(id));
    }
}
