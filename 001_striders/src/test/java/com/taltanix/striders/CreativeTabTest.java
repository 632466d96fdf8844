/*
 * Checks that the striders tab lists every item of the mod except the incomplete_ intermediates,
 * each exactly once, in three runs: twelve walker parts, five wheels, then tools. Membership is
 * compared as sets, duplicates are caught by comparing sizes, and the order is checked by fixed
 * slices of the shown list.
 */
package com.taltanix.striders;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_481;
import net.minecraft.class_7923;
import org.junit.jupiter.api.Test;

/** Job 8: the striders tab holds every item of the mod, walkers first, then wheels, then tools. */
class CreativeTabTest {
    static final Launcher GAME = Launcher.start(Path.of("").toAbsolutePath());

    @Test
    void theTabHoldsEveryItemInWalkersWheelsToolsOrder() {
        class_1761 tab = class_7923.field_44687.method_10223(Striders.id("main"));
        new class_481(GAME.client.field_1724); // the creative screen collects the tabs' entries
        // Shown entries become registry paths, so they compare directly with the ids gathered
        // below.
        List<String> shown = tab.method_47313().stream()
                .map(s -> class_7923.field_41178.method_10221(s.method_7909()).method_12832()).toList();

        List<String> items = new ArrayList<>();
        for (class_1792 item : class_7923.field_41178) {
            var id = class_7923.field_41178.method_10221(item);
            // the sequenced-assembly intermediates are kept out of the tab
            if (id.method_12836().equals(Striders.ID) && !id.method_12832().startsWith("incomplete_")) items.add(id.method_12832());
        }
        assertEquals(Set.copyOf(items), Set.copyOf(shown));
        // The set check alone would pass with an item listed twice; equal sizes rule that out.
        assertEquals(items.size(), shown.size(), "each item once");

        assertEquals(List.of("walker_core", "leg_hinge", "leg_swivel", "leg_foot", "jet_foot", "jet_mount", "climbing_foot",
                "pilot_controls", "remote_pilot_controller", "leg_positioner", "strider_hip", "pilot_seat"), shown.subList(0, 12));
        assertEquals(List.of("wheel_mount", "small_tire", "tire", "large_tire", "monstrous_tire"), shown.subList(12, 17));
        // Slices 0 to 12 and 12 to 17 hold the 12 walker ids and the 5 wheel ids, so every entry
        // from index 17 on must be in the third section.
        for (String tool : shown.subList(17, shown.size()))
            assertEquals(TabSections.SECTIONS.get(2), TabSections.of(class_7923.field_41178.method_10223(Striders.id(tool))), tool);
    }
}
