// Stand-in for Spell Engine net.spell_engine.api.item.SpellItemData: per-item default spell data,
// and the spell container an item stack has through it.
package net.spell_engine.api.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.spell_engine.api.spell.container.SpellContainer;

public final class SpellItemData {
    private static final Map<class_1792, Defaults> DEFAULTS = new ConcurrentHashMap<>();

    private SpellItemData() {}

    public static Defaults defaults(class_1792 item) {
        return DEFAULTS.computeIfAbsent(item, i -> new Defaults());
    }

    /** The stack's item's spell container, or null when it has none. */
    public static SpellContainer getSpellContainer(class_1799 stack) {
        if (stack.method_7960()) return null;
        Defaults d = DEFAULTS.get(stack.method_7909());
        return d == null ? null : d.spellContainer;
    }

    public static final class Defaults {
        private volatile SpellContainer spellContainer;

        public Defaults spellContainer(SpellContainer container) {
            this.spellContainer = container;
            return this;
        }
    }
}
