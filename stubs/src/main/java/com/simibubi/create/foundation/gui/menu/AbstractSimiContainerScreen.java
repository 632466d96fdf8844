// Stand-in for Create 6 com.simibubi.create.foundation.gui.menu.AbstractSimiContainerScreen: a handled screen with a window of set size and offset, centred on the screen.
package com.simibubi.create.foundation.gui.menu;

import com.simibubi.create.foundation.gui.AllGuiTextures;

import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_465;

public abstract class AbstractSimiContainerScreen<T extends class_1703> extends class_465<T> {
    protected int windowWidth;
    protected int windowHeight;
    protected int windowXOffset;
    protected int windowYOffset;

    public AbstractSimiContainerScreen(T container, class_1661 inv, class_2561 title) {
        super(container, inv, title);
    }

    protected void setWindowSize(int width, int height) {
        windowWidth = width;
        windowHeight = height;
    }

    protected void setWindowOffset(int xOffset, int yOffset) {
        windowXOffset = xOffset;
        windowYOffset = yOffset;
    }

    /** Places the window: centred on the screen, then shifted by the offset. */
    @Override
    protected void method_25426() {
        super.method_25426();
        field_2776 = (field_22789 - windowWidth) / 2 + windowXOffset;
        field_2800 = (field_22790 - windowHeight) / 2 + windowYOffset;
    }

    /** The x at which a texture of this width sits centred in the window. */
    protected int getLeftOfCentered(int textureWidth) {
        return field_2776 - windowXOffset + (windowWidth - textureWidth) / 2;
    }

    protected void renderPlayerInventory(class_332 graphics, int x, int y) {
        AllGuiTextures.PLAYER_INVENTORY.render(graphics, x, y);
    }
}
