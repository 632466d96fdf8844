// Stand-in for Create 6 com.simibubi.create.AllSpecialTextures: Create's special overlay textures.
package com.simibubi.create;

import net.createmod.catnip.render.BindableTexture;
import net.minecraft.class_2960;

public enum AllSpecialTextures implements BindableTexture {
    /**
     * Only SELECTION, of Create's many special textures.
     */
    SELECTION("selection.png");

    private final class_2960 location;

    AllSpecialTextures(String file) {
        this.location = new class_2960("create", "textures/special/" + file);
    }

    @Override
    public class_2960 getLocation() {
        return location;
    }
}
