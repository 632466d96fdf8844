// Stand-in for Spell Engine net.spell_engine.api.spell.container.SpellContainers: ready-made
// containers.
package net.spell_engine.api.spell.container;

import java.util.List;

public final class SpellContainers {
    private SpellContainers() {}

    /** An empty container for a magic weapon, to be given its spells with withSpellIds. */
    public static SpellContainer forMagicWeapon() {
        return new SpellContainer(List.of());
    }
}
