// Stand-in for Spell Power net.spell_power.api.SpellSchool: a school of magic by id, and the entity
// attribute that holds its spell power.
package net.spell_power.api;

import net.minecraft.class_1320;
import net.minecraft.class_2960;

public class SpellSchool {
    public final class_2960 id;
    private final class_1320 ownedAttribute;

    public SpellSchool(class_2960 id, class_1320 ownedAttribute) {
        this.id = id;
        this.ownedAttribute = ownedAttribute;
    }

    public class_1320 ownedAttribute() {
        return ownedAttribute;
    }
}
