// Stand-in for Minecraft 1.20.1 net.minecraft.entity.damage.DamageSource (intermediary class_1282): a damage type
// key with the entity that caused the damage.
package net.minecraft;

public class class_1282 {
    private final class_5321<class_8110> type;
    private final class_1297 attacker;

    public class_1282(class_5321<class_8110> type, class_1297 attacker) {
        this.type = type;
        this.attacker = attacker;
    }

    public boolean method_49708(class_5321<class_8110> key) { return type.equals(key); }
    public class_1297 method_5529() { return attacker; }

    @Override public String toString() { return "DamageSource (" + type + ")"; }
}
