package com.taltanix.striders;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2371;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Splits the mod's creative tab into titled sections. Each section starts on a fresh row, after one
 * blank row left for its banner.
 */
public final class TabSections {
    private TabSections() {}

    public static final int PER_ROW = 9;

    public record Section(String title, class_2960 banner, int box, int light, int dark,
                          /** Null takes everything the previous sections left behind. */
                          Set<String> ids) {
        boolean takes(String path) {
            return ids == null || ids.contains(path);
        }
    }

    public static final List<Section> SECTIONS = List.of(
            new Section("tab.taltanix_striders.walkers", Striders.id("textures/gui/tab/walkers.png"),
                    0xAA0E1E46, 0xFFFFE08C, 0xFFD9A04A, Set.of(
                            "walker_core", "pilot_controls", "leg_hinge", "leg_swivel", "leg_foot",
                            "climbing_foot", "jet_foot", "jet_mount", "remote_pilot_controller",
                            "leg_positioner", "strider_hip", "pilot_seat")),
            new Section("tab.taltanix_striders.wheels", Striders.id("textures/gui/tab/wheels.png"),
                    0xAA1E2A10, 0xFFEEF6CC, 0xFFBCD088, Set.of(
                            "wheel_mount", "small_tire", "tire", "large_tire", "monstrous_tire")),
            new Section("tab.taltanix_striders.tools", Striders.id("textures/gui/tab/tools.png"),
                    0xAA0E1E46, 0xFFEAF2FF, 0xFFA8C4EC, null)
    );

    /** Row every section starts on, or -1 for a section with no items. */
    private static final int[] ROW = new int[SECTIONS.size()];
    /** How many items each section holds. */
    private static final int[] COUNT = new int[SECTIONS.size()];

    /** Adds each item under the first section that takes it, then records where each section begins and
     *  how many items it holds. Every non-empty section takes its item rows plus one row for its banner. */
    public static void fill(List<class_1792> items, class_1761.class_7704 out) {
        List<List<class_1792>> groups = new ArrayList<>();
        for (int i = 0; i < SECTIONS.size(); i++) groups.add(new ArrayList<>());

        for (class_1792 item : items) {
            String path = class_7923.field_41178.method_10221(item).method_12832();
            for (int i = 0; i < SECTIONS.size(); i++) {
                if (SECTIONS.get(i).takes(path)) { groups.get(i).add(item); break; }
            }
        }

        int row = 0;
        for (int i = 0; i < SECTIONS.size(); i++) {
            List<class_1792> g = groups.get(i);
            COUNT[i] = g.size();
            if (g.isEmpty()) { ROW[i] = -1; continue; }

            ROW[i] = row;
            g.forEach(out::method_45421);
            row += (g.size() + PER_ROW - 1) / PER_ROW + 1;
        }
    }

    public static Section of(class_1792 item) {
        String path = class_7923.field_41178.method_10221(item).method_12832();
        if (!class_7923.field_41178.method_10221(item).method_12836().equals("taltanix_striders")) return null;

        for (Section s : SECTIONS) if (s.takes(path)) return s;
        return null;
    }

    /** The row a section starts on, or -1 when it ended up with nothing to show in this tab. */
    public static int row(int section) { return ROW[section]; }

    /** Pads the stacks out to the rows recorded by {@link #fill}: each section starts on a new row after
     *  a blank one. Leaves the list alone unless its size matches the recorded item count. */
    public static void pad(class_2371<class_1799> items) {
        int expected = 0;
        for (int c : COUNT) expected += c;
        if (expected == 0 || items.size() != expected) return;

        List<class_1799> padded = new ArrayList<>(items.size() + PER_ROW * (SECTIONS.size() + 1) * 2);
        int at = 0;
        for (int i = 0; i < SECTIONS.size(); i++) {
            if (ROW[i] < 0) continue;
            while (padded.size() % PER_ROW != 0) padded.add(class_1799.field_8037);
            for (int k = 0; k < PER_ROW; k++) padded.add(class_1799.field_8037);
            padded.addAll(items.subList(at, at + COUNT[i]));
            at += COUNT[i];
        }

        items.clear();
        items.addAll(padded);
    }
}
