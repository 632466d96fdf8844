// Stand-in for Minecraft 1.20.1 net.minecraft.item.ToolMaterials (intermediary class_1834): tool tiers with their
// durability, mining speed, attack damage bonus, mining level and enchantability.
package net.minecraft;

public enum class_1834 {
    field_8930(3, 1561, 8.0F, 3.0F, 10),  // DIAMOND
    field_22033(4, 2031, 9.0F, 4.0F, 15); // NETHERITE

    public final int miningLevel, durability, enchantability;
    public final float miningSpeed, attackDamage;

    class_1834(int miningLevel, int durability, float miningSpeed, float attackDamage, int enchantability) {
        this.miningLevel = miningLevel;
        this.durability = durability;
        this.miningSpeed = miningSpeed;
        this.attackDamage = attackDamage;
        this.enchantability = enchantability;
    }
}
