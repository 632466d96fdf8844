// Stand-in for Catnip net.createmod.catnip.render.BindableTexture: a texture known by its location.
package net.createmod.catnip.render;

import net.minecraft.class_2960;

public interface BindableTexture {
    class_2960 getLocation();
}
