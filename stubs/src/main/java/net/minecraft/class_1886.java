// Stand-in for Minecraft 1.20.1 net.minecraft.enchantment.EnchantmentTarget (intermediary class_1886): which items an
// enchantment is for.
package net.minecraft;

public enum class_1886 {
    field_9069 // DIGGER
}
