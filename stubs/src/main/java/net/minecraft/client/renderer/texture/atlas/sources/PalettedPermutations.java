// Stand-in for Minecraft 1.20.1's Mojang-named net.minecraft.client.renderer.texture.atlas.sources.PalettedPermutations
// (yarn PalettedPermutationsAtlasSource), kept under the Mojang name the trimfix mixin targets by string:
// its sprite supplier recolours a lazily loaded image through a palette.
package net.minecraft.client.renderer.texture.atlas.sources;

import java.io.IOException;
import java.util.function.IntUnaryOperator;
import net.minecraft.class_2960;
import net.minecraft.class_7764;
import net.minecraft.class_7958;

public final class PalettedPermutations {
    private PalettedPermutations() {}

    public record PalettedSpriteSupplier(class_7958 comp_1216, IntUnaryOperator palette, class_2960 id) {
        /** The recoloured sprite, or null when the base image cannot be read. */
        public class_7764 get() {
            try {
                return new class_7764(id, comp_1216.method_47697().method_48462(palette));
            } catch (IOException e) {
                return null;
            } finally {
                comp_1216.release();
            }
        }
    }
}
