/*
 * Checks each Arcana weapon against its definition in the bundled JSON file. Each id is looked up
 * in the item registry under the taltanix_arcana namespace. Its material, rarity, durability,
 * attack damage, attack speed, spell power for its school and spell list must all match the
 * definition. The items must appear in the same order as ArsenalSelfTest.WEAPONS, and the mod's
 * creative tab must list exactly those items in that order, as seen from the creative inventory
 * opened with the E key.
 */
package com.taltanix.arsenal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltanix.arsenal.client.Arena;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_1304;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1814;
import net.minecraft.class_1834;
import net.minecraft.class_1934;
import net.minecraft.class_2960;
import net.minecraft.class_481;
import net.minecraft.class_5134;
import net.minecraft.class_7923;
import net.spell_engine.api.item.SpellItemData;
import net.spell_engine.api.item.weapon.SpellSwordItem;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class ArcanaWeaponsTest {
    static double modifier(class_1799 stack, class_1320 attribute) {
        // Adds up the amounts of every modifier the stack gives the attribute in the one equipment
        // slot read here.
        return stack.method_7926(class_1304.field_6173).get(attribute).stream().mapToDouble(class_1322::method_6186).sum();
    }

    /** The launcher finds the Arcana mod; each definition is registered under it and listed in its tab, seen in creative. */
    @Test
    void eachDefinitionIsRegisteredAndListedInTheArcanaTab() throws Exception {
        Launcher game = Launcher.start(Path.of("").toAbsolutePath());
        JsonObject file;
        try (var in = ArcanaWeaponsTest.class.getResourceAsStream("/taltanix_arsenal_arcana.json")) {
            file = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        List<class_1792> listed = new ArrayList<>();
        for (JsonElement e : file.getAsJsonArray("weapons")) {
            JsonObject def = e.getAsJsonObject();
            String id = def.get("id").getAsString();
            class_1792 item = class_7923.field_41178.method_10223(new class_2960("taltanix_arcana", id));
            class_1799 stack = new class_1799(item);
            // A tier of netherite maps to one material; any other tier maps to the other.
            assertEquals(def.get("tier").getAsString().equals("netherite") ? class_1834.field_22033 : class_1834.field_8930,
                    ((SpellSwordItem) item).material, id);
            // Likewise, a rarity of epic maps to one rarity value and any other string maps to the
            // other.
            assertEquals(def.get("rarity").getAsString().equals("epic") ? class_1814.field_8904 : class_1814.field_8903,
                    item.method_7862(stack), id);
            assertEquals(def.get("durability").getAsInt(), item.method_7841(), id);
            // The stored modifier is one less than the listed damage: a definition with damage 8
            // expects a modifier of 7.
            assertEquals(def.get("damage").getAsDouble() - 1, modifier(stack, class_5134.field_23721), 1e-9, id);
            assertEquals(def.get("speed").getAsDouble(), modifier(stack, class_5134.field_23723), 1e-9, id);
            // The spell power attribute is found by the school's name under the spell_power
            // namespace.
            class_1320 power = class_7923.field_41190.method_10223(new class_2960("spell_power", def.get("school").getAsString()));
            assertEquals(def.get("power").getAsDouble(), modifier(stack, power), 1e-9, id);
            List<String> spells = new ArrayList<>();
            // Spell names in the file are bare, so they get the taltanix_arcana: prefix before
            // being compared.
            def.getAsJsonArray("spells").forEach(s -> spells.add("taltanix_arcana:" + s.getAsString()));
            assertEquals(spells, SpellItemData.getSpellContainer(stack).spell_ids(), id);
            listed.add(item);
        }
        // Compares registry ids in file order, so a missing weapon, an extra one or a change of
        // order all fail.
        assertEquals(List.of(ArsenalSelfTest.WEAPONS), listed.stream().map(i -> class_7923.field_41178.method_10221(i).toString()).toList());
        class_1761 tab = class_7923.field_44687.method_10223(new class_2960("taltanix_arcana", "arcana"));
        // Creative mode comes first, so the E key opens the creative inventory screen with its
        // tabs.
        game.player.method_7336(class_1934.field_9220);
        try {
            game.tick();
            Arena.key(GLFW.GLFW_KEY_E);
            game.tick();
            assertEquals(5.0F, game.client.field_1761.method_2904()); // the creative reach
            assertInstanceOf(class_481.class, game.client.field_1755); // it collects the tabs' entries
            // Only the items of the stacks are compared, in order, with the items taken from the
            // file.
            assertEquals(listed, tab.method_47313().stream().map(class_1799::method_7909).toList());
            Arena.key(GLFW.GLFW_KEY_ESCAPE);
        } finally {
            game.player.method_7336(class_1934.field_9215);
            game.tick();
        }
    }
}
