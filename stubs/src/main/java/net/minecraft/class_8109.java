// Stand-in for Minecraft 1.20.1 net.minecraft.entity.damage.DamageSources (intermediary class_8109): builds damage
// sources of the standard types.
package net.minecraft;

public class class_8109 {
    public class_1282 method_48802(class_1657 attacker) { return new class_1282(class_8111.field_42335, attacker); }
    public class_1282 method_48812(class_1309 attacker) { return new class_1282(class_8111.field_42336, attacker); }
    public class_1282 method_48829() { return new class_1282(class_8111.field_42347, null); }
    public class_1282 method_51847() { return new class_1282(class_8111.field_44869, null); }
}
