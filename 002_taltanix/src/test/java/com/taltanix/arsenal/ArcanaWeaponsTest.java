package com.taltanix.arsenal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_1304;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1814;
import net.minecraft.class_1834;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_481;
import net.minecraft.class_5134;
import net.minecraft.class_7923;
import net.spell_engine.api.item.SpellItemData;
import net.spell_engine.api.item.weapon.SpellSwordItem;
import net.spell_power.api.SpellSchool;
import net.spell_power.api.SpellSchools;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArcanaWeaponsTest {
    @Test
    void withoutTheArcanaModNothingIsRegistered() {
        Launcher.start(Path.of("").toAbsolutePath());
        assertTrue(ArcanaWeapons.ITEMS.isEmpty());
        for (String id : ArsenalSelfTest.LOOKED) assertFalse(class_7923.field_41178.method_10250(new class_2960(id)), id);
    }

    /** The launcher finds the Arcana mod's fabric.mod.json, in a JVM of its own as the game starts once. */
    @Test
    void withTheArcanaModLoadedEachDefinitionIsRegistered(@TempDir Path dir) throws Exception {
        Path arcana = Files.createDirectories(dir.resolve("arcana"));
        Files.writeString(arcana.resolve("fabric.mod.json"), "{\"schemaVersion\": 1, \"id\": \"taltanix_arcana\", \"version\": \"1.0.0\"}");
        Fork.run(Loaded.class, dir, List.of(), arcana);
    }

    public static final class Loaded {
        static double modifier(class_1799 stack, class_1320 attribute) {
            return stack.method_7926(class_1304.field_6173).get(attribute).stream().mapToDouble(class_1322::method_6186).sum();
        }

        public static void main(String[] args) throws Exception {
            // What Spell Power registers for its arcane school, and the tab the Arcana mod adds.
            class_2960 school = new class_2960("spell_power", "arcane");
            class_1320 power = class_2378.method_10230(class_7923.field_41190, school, new class_1320("attribute.name.spell_power.arcane", 0));
            SpellSchools.register(new SpellSchool(school, power));
            class_1761 tab = class_2378.method_10230(class_7923.field_44687, new class_2960("taltanix_arcana", "arcana"),
                    new class_1761.class_7913().method_47324());
            Launcher game = Launcher.start(Path.of("").toAbsolutePath());

            JsonObject file;
            try (var in = Loaded.class.getResourceAsStream("/taltanix_arsenal_arcana.json")) {
                file = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            List<class_1792> listed = new ArrayList<>();
            for (JsonElement e : file.getAsJsonArray("weapons")) {
                JsonObject def = e.getAsJsonObject();
                String id = def.get("id").getAsString();
                class_1792 item = class_7923.field_41178.method_10223(new class_2960("taltanix_arcana", id));
                class_1799 stack = new class_1799(item);
                assertEquals(def.get("tier").getAsString().equals("netherite") ? class_1834.field_22033 : class_1834.field_8930,
                        ((SpellSwordItem) item).material, id);
                assertEquals(def.get("rarity").getAsString().equals("epic") ? class_1814.field_8904 : class_1814.field_8903,
                        item.method_7862(stack), id);
                assertEquals(def.get("durability").getAsInt(), item.method_7841(), id);
                assertEquals(def.get("damage").getAsDouble() - 1, modifier(stack, class_5134.field_23721), 1e-9, id);
                assertEquals(def.get("speed").getAsDouble(), modifier(stack, class_5134.field_23723), 1e-9, id);
                assertEquals(def.get("power").getAsDouble(), modifier(stack, power), 1e-9, id);
                List<String> spells = new ArrayList<>();
                def.getAsJsonArray("spells").forEach(s -> spells.add("taltanix_arcana:" + s.getAsString()));
                assertEquals(spells, SpellItemData.getSpellContainer(stack).spell_ids(), id);
                listed.add(item);
            }
            assertEquals(List.of(ArsenalSelfTest.LOOKED), listed.stream().map(i -> class_7923.field_41178.method_10221(i).toString()).toList());
            new class_481(game.client.field_1724); // the creative screen collects the tabs' entries
            assertEquals(listed, tab.method_47313().stream().map(class_1799::method_7909).toList());
            System.exit(0);
        }
    }
}
