// Stand-in for Minecraft 1.20.1 net.minecraft.entity.mob.ZombieEntity (intermediary class_1642): a mob with the
// zombie's attack damage.
package net.minecraft;

public class class_1642 extends class_1308 {
    public class_1642(class_1299<? extends class_1642> type, class_1937 world) {
        super(type, world);
        addAttribute(class_5134.field_23721, 3.0);
    }
}
