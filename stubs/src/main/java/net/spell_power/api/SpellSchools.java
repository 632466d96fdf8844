// Stand-in for Spell Power net.spell_power.api.SpellSchools: the registered schools, looked up by
// id ("fire" means "spell_power:fire"). The library's built-in magic schools are registered by the
// library itself, each with its spell power attribute in the attribute registry (here when the class loads).
package net.spell_power.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1320;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class SpellSchools {
    private static final Map<class_2960, SpellSchool> SCHOOLS = new ConcurrentHashMap<>();

    public static final SpellSchool ARCANE = builtIn("arcane");
    public static final SpellSchool FIRE = builtIn("fire");
    public static final SpellSchool FROST = builtIn("frost");
    public static final SpellSchool HEALING = builtIn("healing");
    public static final SpellSchool LIGHTNING = builtIn("lightning");
    public static final SpellSchool SOUL = builtIn("soul");

    private SpellSchools() {}

    private static SpellSchool builtIn(String name) {
        class_2960 id = new class_2960("spell_power", name);
        return register(new SpellSchool(id, class_2378.method_10230(class_7923.field_41190, id,
                new class_1320("attribute.name.spell_power." + name, 0))));
    }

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
