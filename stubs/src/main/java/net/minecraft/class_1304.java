// Stand-in for Minecraft 1.20.1 net.minecraft.entity.EquipmentSlot (intermediary class_1304): hand and armor slots.
package net.minecraft;

public enum class_1304 {
    field_6173, // MAINHAND
    field_6171, // OFFHAND
    field_6166, // FEET
    field_6172, // LEGS
    field_6174, // CHEST
    field_6169  // HEAD
}
