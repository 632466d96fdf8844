// Stand-in for Minecraft 1.20.1 net.minecraft.client.texture.atlas.PalettedPermutationsAtlasSource (intermediary
// class_8066): its sprite supplier (class_8067) recolours a lazily loaded image through a palette.
package net.minecraft;

import java.io.IOException;
import java.util.function.IntUnaryOperator;

public final class class_8066 {
    private class_8066() {}

    public record class_8067(class_7958 comp_1216, IntUnaryOperator comp_1217, class_2960 comp_1218) {
        /** The recoloured sprite, or null when the base image cannot be read. */
        public class_7764 method_48495() {
            try {
                return new class_7764(comp_1218, comp_1216.method_47697().method_48462(comp_1217));
            } catch (IOException e) {
                return null;
            } finally {
                comp_1216.method_47698();
            }
        }
    }
}
