// Stand-in for Minecraft 1.20.1 net.minecraft.item.Item (intermediary class_1792): an item kind with its settings and
// the callbacks items override (use, use on a block, tooltip, glint, enchantability).
package net.minecraft;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.List;

public class class_1792 implements class_1935 {
    private final int maxCount, maxDamage;
    private final class_1814 rarity;
    private final boolean fireproof;
    private String translationKey;

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
        this.maxDamage = settings.maxDamage;
        this.rarity = settings.rarity;
        this.fireproof = settings.fireproof;
    }

    @Override public class_1792 method_8389() { return this; }

    public final int method_7882() { return maxCount; }
    public final int method_7841() { return maxDamage; }
    public boolean method_7846() { return maxDamage > 0; }
    /**
     * Minecraft raises the rarity of enchanted stacks; this stub always returns the set rarity.
     */
    public class_1814 method_7862(class_1799 stack) { return rarity; }

    /** An item with a use time (as food is) starts its use; any other passes. */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        // Minecraft starts a use only for food the player can eat; here any positive use time
        // starts it.
        if (method_7881(stack) <= 0) return class_1271.method_22430(stack);
        user.method_6019(hand);
        return class_1271.method_22428(stack);
    }

    public class_1269 method_7884(class_1838 context) { return class_1269.field_5811; }

    public void method_7851(class_1799 stack, class_1937 world, List<class_2561> tooltip, class_1836 context) { }

    public boolean method_7886(class_1799 stack) { return stack.method_7942(); }

    public boolean method_7870(class_1799 stack) { return method_7882() == 1 && method_7846(); }

    public int method_7837() { return 0; }

    public int method_7881(class_1799 stack) { return 0; }

    public Multimap<class_1320, class_1322> method_7844(class_1304 slot) { return ImmutableMultimap.of(); }

    protected String method_7876() {
        if (translationKey == null) {
            class_2960 id = class_7923.field_41178.method_10221(this);
            translationKey = "item." + id.method_12836() + "." + id.method_12832().replace('/', '.');
        }
        return translationKey;
    }

    public class_2561 method_7864(class_1799 stack) { return class_2561.method_43471(method_7876()); }

    @Override public String toString() { return class_7923.field_41178.method_10221(this).method_12832(); }

    public static class class_1793 {
        int maxCount = 64, maxDamage;
        class_1814 rarity = class_1814.field_8906;
        boolean fireproof;

        public class_1793 method_7889(int maxCount) {
            // Minecraft throws when a damageable item is given a max count; this stub accepts it.
            this.maxCount = maxCount;
            return this;
        }

        public class_1793 method_7895(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxCount = 1;
            return this;
        }

        public class_1793 method_7894(class_1814 rarity) {
            this.rarity = rarity;
            return this;
        }

        public class_1793 method_24359() {
            this.fireproof = true;
            return this;
        }
    }
}
