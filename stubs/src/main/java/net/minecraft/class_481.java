// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.screen.ingame.CreativeInventoryScreen (intermediary class_481):
// the creative inventory: made, it collects every tab's entries, as the game does before the screen shows; the
// selected tab (shared by every creative screen) fills a 9 x 5 grid that scrolls by rows.
package net.minecraft;

import java.util.Arrays;
import java.util.List;

public class class_481 extends class_465<class_481.class_483> {
    private static final class_2960 BACKGROUND =
            new class_2960("minecraft", "textures/gui/container/creative_inventory/tab_items.png");
    private static class_1761 field_2896; // selectedTab
    private float scrollPosition;

    public class_481(class_1657 player) {
        super(new class_483(), player.method_31548(), class_2561.method_43473());
        field_2792 = 195;
        field_2779 = 136;
        for (class_1761 tab : class_7923.field_44687) tab.method_47306(new class_1761.class_8128());
    }

    @Override protected void method_25426() {
        super.method_25426();
        if (field_2896 != null) method_2466(field_2896);
    }

    /** Shows a tab: its items fill the grid, scrolled to the top. */
    public void method_2466(class_1761 group) {
        field_2896 = group;
        field_2797.field_2897.clear();
        field_2797.field_2897.addAll(group.method_47313());
        scrollPosition = 0;
        field_2797.method_2473(0);
    }

    @Override public boolean method_25401(double mouseX, double mouseY, double amount) {
        int rows = field_2797.overflowRows();
        if (rows <= 0) return false;
        scrollPosition = Math.max(0, Math.min(1, scrollPosition - (float) (amount / rows)));
        field_2797.method_2473(scrollPosition);
        return true;
    }

    @Override protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        context.method_25302(BACKGROUND, field_2776, field_2800, 0, 0, field_2792, field_2779);
        List<class_1799> shown = field_2797.shown();
        for (int i = 0; i < shown.size(); i++) {
            context.method_51427(shown.get(i), field_2776 + 9 + i % 9 * 18, field_2800 + 18 + i / 9 * 18);
        }
    }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
    }

    public static class class_483 extends class_1703 {
        public final class_2371<class_1799> field_2897 = class_2371.method_10211(); // itemList
        private final class_1799[] shown = new class_1799[45];

        public class_483() {
            super(null, 0);
            Arrays.fill(shown, class_1799.field_8037);
        }

        @Override public boolean method_7597(class_1657 player) { return true; }

        int overflowRows() { return (field_2897.size() + 8) / 9 - 5; }

        protected int method_47425(float scroll) { return Math.max((int) (scroll * overflowRows() + 0.5), 0); }

        /** Shows the five rows starting at the row the scroll position points to. */
        public void method_2473(float position) {
            int row = method_47425(position);
            for (int i = 0; i < shown.length; i++) {
                int index = row * 9 + i;
                shown[i] = index < field_2897.size() ? field_2897.get(index) : class_1799.field_8037;
            }
        }

        public List<class_1799> shown() { return List.of(shown); }
    }
}
