// Stand-in for Minecraft 1.20.1 net.minecraft.enchantment.Enchantment (intermediary class_1887): an enchantment kind
// with the items it targets and the check whether it fits a stack.
package net.minecraft;

public class class_1887 {
    public final class_1886 field_9083; // target

    protected class_1887(class_1886 target) { this.field_9083 = target; }

    /** Whether the enchantment fits the stack: its target takes the stack's item. */
    public boolean method_8192(class_1799 stack) { return field_9083.method_8177(stack.method_7909()); }
}
