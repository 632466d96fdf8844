// Stand-in for Spell Power net.spell_power.api.SpellSchools: the registered schools, looked up by
// id ("fire" means "spell_power:fire"). Whoever sets up Spell Power registers them.
package net.spell_power.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;

public final class SpellSchools {
    private static final Map<class_2960, SpellSchool> SCHOOLS = new ConcurrentHashMap<>();

    private SpellSchools() {}

    public static SpellSchool register(SpellSchool school) {
        SCHOOLS.put(school.id, school);
        return school;
    }

    /** The school with this id, or null when none is registered. */
    public static SpellSchool getSchool(String id) {
        class_2960 key = id.contains(":") ? new class_2960(id) : new class_2960("spell_power", id);
        return SCHOOLS.get(key);
    }
}
