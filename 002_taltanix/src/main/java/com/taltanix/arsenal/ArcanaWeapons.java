/*
 * Turns each entry of the weapons array in a bundled JSON resource into a SpellSwordItem and
 * registers it under the taltanix_arcana namespace. register reads the definitions through
 * loadDefinitions, builds item settings and a main-hand attribute set for each entry, attaches the
 * entry's spells, and records the item and its spell names in ITEMS and SPELLS. Both maps are
 * keyed by the JSON id in file order. After the loop, one listener adds every item in ITEMS to the
 * ARCANA_TAB group, and ArsenalSelfTest later reads both maps to check the result.
 */
package com.taltanix.arsenal;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1322;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1814;
import net.minecraft.class_1834;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.spell_engine.api.item.ItemAttributeModifiers;
import net.spell_engine.api.item.SpellItemData;
import net.spell_engine.api.item.weapon.SpellSwordItem;
import net.spell_engine.api.spell.container.SpellContainers;
import net.spell_power.api.SpellSchools;

/**
 * Registers the Taltanix Arcana spell weapons defined in taltanix_arsenal_arcana.json.
 *
 * Each weapon is:
 *  - a SpellSwordItem with main-hand attack damage and attack speed modifiers,
 *  - the holder of its listed spells, given as a SpellContainer of Arcana spell ids,
 *  - a source of its school's spell power attribute in the main hand.
 */
public final class ArcanaWeapons {

    /**
     * Filled only by register, in the order the definitions appear in the JSON. The item group
     * listener and the self-test both iterate it in that order.
     */
    public static final Map<String, class_1792> ITEMS = new LinkedHashMap<>();
    /**
     * Same keys as ITEMS; each value holds the bare spell names from the definition, without a
     * namespace, and is an empty list when the definition lists no spells.
     */
    public static final Map<String, List<String>> SPELLS = new LinkedHashMap<>();

    /**
     * Every weapon reuses the same three fixed ids, one per attribute, rather than getting its
     * own.
     */
    static final UUID ATTACK_DAMAGE_ID = UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF");
    static final UUID ATTACK_SPEED_ID = UUID.fromString("FA233E1C-4180-4865-B01B-BCCE9785ACA3");
    static final UUID SPELL_POWER_ID = UUID.fromString("6f1d6a52-3a3e-4d0c-9a51-2c6f3a0e7b11");

    private ArcanaWeapons() { }

    /**
     * Each definition must carry id, tier, durability, rarity, damage, speed, school, power and
     * spells. Gson returns null for a missing key, so the chained getAs call then throws and stops
     * registration part way.
     */
    static void register() {
        for (var element : loadDefinitions().getAsJsonArray("weapons")) {
            var def = element.getAsJsonObject();
            String id = def.get("id").getAsString();
            // Only the exact string "netherite" sets the flag. Any other tier falls through to the
            // second material below and gets no extra settings call.
            boolean netherite = def.get("tier").getAsString().equals("netherite");
            // Rarity works the same way: "epic" selects one constant and every other value selects
            // the other.
            var settings = new class_1792.class_1793()
                    .method_7895(def.get("durability").getAsInt())
                    .method_7894(def.get("rarity").getAsString().equals("epic") ? class_1814.field_8904 : class_1814.field_8903);
            if (netherite) {
                settings = settings.method_24359();
            }
            var item = new SpellSwordItem(netherite ? class_1834.field_22033 : class_1834.field_8930, settings);
            // Speed goes in unchanged while damage is lowered by one. For example, damage 8 and
            // speed -2.4 give modifiers of 7 and -2.4, and a power of 3 adds 3 to the attribute
            // owned by the named school.
            var attributes = ItemAttributeModifiers.builder()
                    // the definition holds the total damage; the modifier is the offset from the base of 1
                    .add(class_5134.field_23721, new class_1322(
                            ATTACK_DAMAGE_ID, "Weapon modifier",
                            def.get("damage").getAsDouble() - 1.0,
                            class_1322.class_1323.field_6328), ItemAttributeModifiers.Slot.MAINHAND)
                    .add(class_5134.field_23723, new class_1322(
                            ATTACK_SPEED_ID, "Weapon modifier",
                            def.get("speed").getAsDouble(),
                            class_1322.class_1323.field_6328), ItemAttributeModifiers.Slot.MAINHAND)
                    .add(SpellSchools.getSchool(def.get("school").getAsString()).ownedAttribute(),
                            new class_1322(SPELL_POWER_ID, "Dao focus",
                                    def.get("power").getAsDouble(), class_1322.class_1323.field_6328),
                            ItemAttributeModifiers.Slot.MAINHAND)
                    .build();
            // The attributes are set before registration, so the item already carries them when it
            // enters the registry.
            item.setAttributes(attributes);
            // Registered under the taltanix_arcana namespace, not this mod's, so the ids are the
            // ones the self-test looks up.
            class_2378.method_10230(class_7923.field_41178, new class_2960("taltanix_arcana", id), item);

            // A definition with an empty spells array gets no spell container at all. Each listed
            // name is placed in the taltanix_arcana namespace, so a name "x" becomes
            // taltanix_arcana:x.
            var spells = new ArrayList<String>();
            def.getAsJsonArray("spells").forEach(spell -> spells.add(spell.getAsString()));
            if (!spells.isEmpty()) {
                SpellItemData.defaults(item).spellContainer(SpellContainers.forMagicWeapon().withSpellIds(
                        spells.stream().map(name -> new class_2960("taltanix_arcana", name)).toList()));
            }

            // The item is recorded only after it has been registered, so a definition that throws
            // earlier leaves no entry in either map.
            ITEMS.put(id, item);
            SPELLS.put(id, spells);
        }

        // One listener for all weapons: it reads ITEMS when the event fires, so it sees every item
        // added by the loop above.
        ItemGroupEvents.modifyEntriesEvent(ARCANA_TAB).register(entries -> ITEMS.values().forEach(entries::method_45421));
    }

    /** Arcana's item group, which the weapons are added to. */
    static final class_5321<class_1761> ARCANA_TAB = class_5321.method_29179(class_7924.field_44688,
            new class_2960("taltanix_arcana", "arcana"));

    /**
     * Reads from the classpath root. A missing resource gives a null stream, and that failure, a
     * parse error or a root that is not an object all surface as the same IllegalStateException.
     */
    private static JsonObject loadDefinitions() {
        try (var stream = ArcanaWeapons.class.getResourceAsStream("/taltanix_arsenal_arcana.json")) {
            return JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("TaltaNix Arsenal: taltanix_arsenal_arcana.json is missing", e);
        }
    }
}
