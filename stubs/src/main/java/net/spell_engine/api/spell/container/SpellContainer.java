// Stand-in for Spell Engine net.spell_engine.api.spell.container.SpellContainer: the spells an item
// offers, by spell id.
package net.spell_engine.api.spell.container;

import java.util.List;

import net.minecraft.class_2960;

public record SpellContainer(List<String> spell_ids) {
    public SpellContainer {
        spell_ids = List.copyOf(spell_ids);
    }

    /** A copy of this container holding exactly these spells. */
    public SpellContainer withSpellIds(List<class_2960> ids) {
        return new SpellContainer(ids.stream().map(class_2960::toString).toList());
    }
}
