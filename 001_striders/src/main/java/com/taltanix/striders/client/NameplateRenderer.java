/*
 * Draws each row of nameplates' name once, from the row-start entity. It scales the text to the
 * row's width and centres it across all the row's blocks. The text is turned to the block's facing
 * and pushed out along local Z. Glowing plates get outlined, full-bright text, while other plates
 * use the world light passed in.
 */
package com.taltanix.striders.client;

import com.taltanix.striders.liw.NameplateBlock;
import com.taltanix.striders.liw.NameplateBlockEntity;

import net.minecraft.class_1767;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5253;
import net.minecraft.class_5481;
import net.minecraft.class_5614;
import net.minecraft.class_7833;
import net.minecraft.class_827;

public class NameplateRenderer implements class_827<NameplateBlockEntity> {
    private final class_327 font;

    public NameplateRenderer(class_5614.class_5615 context) {
        this.font = context.method_32143();
    }

    @Override
    public void method_3569(NameplateBlockEntity be, float tickDelta, class_4587 matrices,
                       class_4597 vertexConsumers, int light, int overlay) {
        // Every other plate in the row returns here, so a name spanning several blocks is drawn
        // only once rather than on each plate.
        if (be.name.isEmpty() || !be.isRowStart()) return;
        int width = be.rowLength();
        class_2350 facing = be.method_11010().method_11654(NameplateBlock.field_11177);
        class_5481 name = class_2561.method_43470(be.name).method_30937();
        // Held at 1 or more so the row-fit scale below cannot divide by zero. For example, a
        // 3-block row with 60-pixel text gives 0.9 * 3 / 60 = 0.045, under the 1/18 cap, so the
        // text spans 2.7 blocks.
        int textWidth = Math.max(1, font.method_30880(name));
        // Scale to the whole row, capped.
        float scale = Math.min(0.055555556f, 0.9f * width / textWidth);

        matrices.method_22903();
        matrices.method_22904(0.5, 0.5, 0.5);
        // Turn to the block's facing.
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180f - facing.method_10144()));
        // Moves to the middle of the row. For a width of 3, X shifts by -1 block so the centre
        // sits over the middle plate.
        matrices.method_22904(-(width - 1) / 2.0, 0, 0.37);
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180f));
        // Negative Y flips the font's downward-growing Y so the text stands upright. With x at
        // minus half the text width and y at -4, the string sits roughly centred on the origin.
        matrices.method_22905(scale, -scale, scale);
        int color = be.textColor.method_16357();
        float x = -textWidth / 2f;
        float y = -4;
        if (be.glowing) {
            // Self-lit at full brightness, outlined with a darker copy of the
            // colour; black gets a pale outline instead.
            int r = class_5253.class_5254.method_27765(color);
            int g = class_5253.class_5254.method_27766(color);
            int b = class_5253.class_5254.method_27767(color);
            int edge = be.textColor == class_1767.field_7963
                    ? 0xFFF0EBCC
                    : class_5253.class_5254.method_27764(255, (int) (r * 0.4), (int) (g * 0.4), (int) (b * 0.4));
            font.method_37296(name, x, y, color | 0xFF000000, edge,
                    matrices.method_23760().method_23761(), vertexConsumers, 15728880);
        } else {
            font.method_22942(name, x, y, color | 0xFF000000, false,
                    matrices.method_23760().method_23761(), vertexConsumers,
                    class_327.class_6415.field_33995, 0, light);
        }
        matrices.method_22909();
    }

    @Override
    public boolean method_3563(NameplateBlockEntity be) {
        return true;
    }
}
