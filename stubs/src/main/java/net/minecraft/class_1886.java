// Stand-in for Minecraft 1.20.1 net.minecraft.enchantment.EnchantmentTarget (intermediary class_1886): which items an
// enchantment is for.
package net.minecraft;

public enum class_1886 {
    field_9069 { // DIGGER
        @Override public boolean method_8177(class_1792 item) { return item instanceof class_1766; }
    };

    /** Whether an enchantment of this target fits the item. */
    public abstract boolean method_8177(class_1792 item);
}
