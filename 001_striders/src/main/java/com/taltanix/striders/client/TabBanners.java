package com.taltanix.striders.client;

import com.taltanix.striders.Striders;
import com.taltanix.striders.TabSections;
import com.taltanix.striders.mixin.client.CreativeTabAccessor;
import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.class_1041;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_481;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** The striders tab: labelled section banners over the creative panel, and
 * the section names in item tooltips. The sections themselves live in
 * {@code com.taltanix.striders.TabSections}. */
public final class TabBanners {

    /** Top visible row in the creative panel's five-row window. */
    public static int row;

    /**
     * Frames are stacked vertically in the sheet, 18 pixels each, so the sheet is 162 × 144.
     */
    private static final int FRAMES = 8;

    private TabBanners() {}

    /** Overlay the banners. `(left, top)` is the panel's inventory origin. */
    public static void render(class_332 g, int left, int top, int mouseX, int mouseY) {
        class_327 font = class_310.method_1551().field_1772;
        // Depth testing is on only for the banners and is turned off again after the loop.
        RenderSystem.enableDepthTest();
        RenderSystem.setShaderColor(1, 1, 1, 1);
        for (int i = 0; i < TabSections.SECTIONS.size(); i++) {
            // visible is the row within the five-row window. Only 0..4 are drawn; sections with a
            // negative row and rows scrolled out are skipped.
            int visible = TabSections.row(i) - row;
            if (TabSections.row(i) < 0 || visible < 0 || visible > 4) continue;
            var s = TabSections.SECTIONS.get(i);
            // Rows start 17 below top and are 18 apart, so visible row 2 draws at top + 53.
            int x = left + 8, y = top + 17 + visible * 18;
            boolean hovered = mouseX >= x && mouseX < x + 162 && mouseY >= y && mouseY < y + 18;
            // The banner sheet animates only while hovered.
            int frame = hovered ? (int) (System.currentTimeMillis() / 150 % FRAMES) : 0;
            // A new frame every 150 ms gives one loop every 1.2 s. Source v = frame × 18 picks one
            // 162 × 18 strip.
            g.method_25290(s.banner(), x, y, 0, frame * 18, 162, 18, 162, 18 * FRAMES);
            var title = class_2561.method_43471(s.title());
            int w = font.method_27525(title);
            // The box is 6 pixels wider than the title and covers pixels 2 to 16 of the banner's
            // height.
            g.method_25294(x + 2, y + 2, x + 8 + w, y + 16, s.box());
            auraText(g, font, title, s.dark(), s.light(), x + 5, y + 5);
        }
        RenderSystem.disableDepthTest();
    }

    /** Draws the text with a shadow in the dark colour, then redraws its upper
     * part just in front of it in the light colour, clipped by a scissor. */
    private static void auraText(class_332 g, class_327 font, class_2561 text,
                                 int dark, int light, int x, int y) {
        g.method_51439(font, text, x, y, dark, true);
        // The scissor works in framebuffer pixels from the bottom edge, so the
        // text box is transformed by the pose and scaled by the GUI scale.
        class_1041 win = class_310.method_1551().method_22683();
        float scale = (float) win.method_4495();
        class_4587 ps = g.method_51448();
        // The light pass moves 1 unit forward in z to draw over the shadowed text. The pose is
        // popped at the end so later drawing is unaffected.
        ps.method_22903();
        ps.method_46416(0, 0, 1);
        Matrix4f pose = new Matrix4f(ps.method_23760().method_23761());
        Vector3f tl = pose.transformPosition(new Vector3f(x, y, 0)).mul(scale);
        // Line height 9 over 1.8: the upper part of the glyphs.
        Vector3f br = pose.transformPosition(new Vector3f(x + font.method_27525(text), y + 9f / 1.8f, 0)).mul(scale);
        // At GUI scale 2 the clip is 9 / 1.8 × 2 = 10 framebuffer pixels high.
        int sh = (int) (br.y - tl.y);
        // Scissor y counts from the bottom, so window height minus the top edge minus the height
        // gives the lower edge.
        RenderSystem.enableScissor((int) tl.x, win.method_4506() - (int) tl.y - sh, (int) (br.x - tl.x), sh);
        g.method_51439(font, text, x, y, light, false);
        RenderSystem.disableScissor();
        ps.method_22909();
    }

    /** While the striders tab is open in the creative screen, adds the item's
     * section title in blue as the second tooltip line. */
    public static void register() {
        ItemTooltipCallback.EVENT.register(
                (stack, context, lines) -> {
                    // Tooltips on other screens are left unchanged.
                    if (!(class_310.method_1551().field_1755 instanceof class_481)) return;
                    // Only when the striders tab is the selected one.
                    if (CreativeTabAccessor.taltanix_striders$selectedTab() != Striders.TAB) return;
                    var s = TabSections.of(stack.method_7909());
                    // Items outside every section, and tooltips with no lines, are skipped. Index
                    // 1 puts the section right under the first line.
                    if (s == null || lines.isEmpty()) return;
                    lines.add(1, class_2561.method_43471(s.title())
                            .method_27692(class_124.field_1078));
                });
    }
}
