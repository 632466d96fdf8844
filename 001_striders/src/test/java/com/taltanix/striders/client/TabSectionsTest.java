/*
 * Opens a screen, selects the Striders tab, and records everything one frame draws as a list of
 * operations. The test then checks item rows, banner textures and section titles against the
 * layout in TabSections.SECTIONS. draw renders a frame and returns what it recorded, and bannerRow
 * turns a banner texture's y into a row of the window. Scrolling moves TabBanners.row, which the
 * next draw reflects. The tooltip check needs the screen still open, so the screen is closed only
 * at the very end.
 */
package com.taltanix.striders.client;

import static com.taltanix.striders.client.Draw.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.taltanix.striders.Striders;
import com.taltanix.striders.TabSections;
import com.taltanix.striders.liw.LiwContent;
import com.taltanix.striders.mixin.client.ContainerScreenAccessor;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_332;
import net.minecraft.class_481;
import org.junit.jupiter.api.Test;

class TabSectionsTest {

    /**
     * Each call renders into a fresh context at mouse (0, 0) with partial tick 1, so the ops
     * returned belong to that one frame.
     */
    private static List<class_332.Op> draw(class_481 screen) {
        class_332 g = new class_332(MC);
        screen.method_25394(g, 0, 0, 1);
        return g.ops;
    }

    /** The banner textures drawn, by row of the five-row window ({@code -1} for none). */
    private static int bannerRow(List<class_332.Op> ops, int section, int left, int top) {
        // The peek asserts that every matching banner sits 8 pixels right of the window's left
        // edge. Banners start 17 pixels below top and rows are 18 tall, so a banner at y = top +
        // 17 + 3 * 18 gives row 3. Only the first match is counted.
        return ops.stream().filter(o -> o instanceof class_332.Texture t && t.texture().equals(TabSections.SECTIONS.get(section).banner()))
                .map(o -> (class_332.Texture) o).peek(t -> assertEquals(left + 8, t.x()))
                .mapToInt(t -> (t.y() - top - 17) / 18).findFirst().orElse(-1);
    }

    @Test
    void stridersTabShowsSectionsUnderBannersAndNamesThemInTooltips() {
        class_481 screen = new class_481(MC.field_1724);
        MC.method_1507(screen);
        screen.method_2466(Striders.TAB);
        // Every expected position below is measured from these window edges, read through the
        // mixin accessor.
        int left = ((ContainerScreenAccessor) screen).taltanix_striders$left(), top = ((ContainerScreenAccessor) screen).taltanix_striders$top();

        // Each section starts on a fresh row under an empty banner row: walkers at row 0, wheels at 3, tools at 5.
        List<class_332.Op> ops = draw(screen);
        List<class_332.Item> grid = ops.stream().filter(o -> o instanceof class_332.Item).map(o -> (class_332.Item) o).toList();
        // Items sit one pixel lower than banners, at top + 18 + row * 18, so these two y values
        // are rows 0 and 3, where the banners go.
        assertTrue(grid.stream().noneMatch(i -> i.y() == top + 18 || i.y() == top + 18 + 3 * 18), "banner rows are empty");
        // Row 4 is the first row after the wheels' banner; its first item has to be in the
        // leftmost column and belong to section 1.
        class_332.Item firstWheel = grid.stream().filter(i -> i.y() == top + 18 + 4 * 18).findFirst().orElseThrow();
        assertEquals(left + 9, firstWheel.x());
        assertEquals(TabSections.SECTIONS.get(1), TabSections.of(firstWheel.stack().method_7909()));
        assertEquals(0, bannerRow(ops, 0, left, top));
        assertEquals(3, bannerRow(ops, 1, left, top));
        assertEquals(-1, bannerRow(ops, 2, left, top), "tools are below the window");
        // The wheels' title is drawn as text on screen as well as under its banner.
        assertTrue(ops.stream().anyMatch(o -> o instanceof class_332.Text t && t.text().equals(TabSections.SECTIONS.get(1).title())));

        // Scrolled four rows down the walkers' and wheels' banners are gone and the tools' shows on row 1.
        screen.method_25401(0, 0, -4);
        // A scroll of -4 moves the grid down four rows, so the tools' banner, on row 5, is drawn
        // on window row 1.
        assertEquals(4, TabBanners.row);
        ops = draw(screen);
        assertEquals(-1, bannerRow(ops, 0, left, top));
        assertEquals(-1, bannerRow(ops, 1, left, top));
        assertEquals(1, bannerRow(ops, 2, left, top));

        // The tooltip's second line names the item's section, in blue, only while the tab is open.
        List<class_2561> lines = new class_1799(LiwContent.TIRE).method_7950(MC.field_1724, class_1836.field_41070);
        assertEquals(TabSections.SECTIONS.get(1).title(), lines.get(1).getString());
        assertEquals(class_2583.field_24360.method_27706(class_124.field_1078), lines.get(1).method_10866());
        // With no screen open the tooltip drops back to the item's single name line.
        MC.method_1507(null);
        assertEquals(1, new class_1799(LiwContent.TIRE).method_7950(MC.field_1724, class_1836.field_41070).size());
    }
}
