// Stand-in for Create 6 com.simibubi.create.foundation.gui.AllGuiTextures: named regions of Create's GUI textures.
package com.simibubi.create.foundation.gui;

import net.minecraft.class_2960;
import net.minecraft.class_332;

public enum AllGuiTextures {
    PLAYER_INVENTORY("player_inventory", 176, 108);

    public final class_2960 location;
    private final int width;
    private final int height;

    AllGuiTextures(String file, int width, int height) {
        this.location = new class_2960("create", "textures/gui/" + file + ".png");
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void render(class_332 graphics, int x, int y) {
        // Every region is drawn from the texture's top-left corner here; Create's entries also
        // carry their own start position in the texture.
        graphics.method_25302(location, x, y, 0, 0, width, height);
    }
}
