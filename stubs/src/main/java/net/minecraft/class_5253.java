// Stand-in for Minecraft 1.20.1 net.minecraft.util.math.ColorHelper (intermediary class_5253):
// packing and unpacking 0xAARRGGBB colours.
package net.minecraft;

public final class class_5253 {
    private class_5253() {}

    public static final class class_5254 {
        private class_5254() {}

        public static int method_27765(int argb) { return argb >> 16 & 0xFF; }

        public static int method_27766(int argb) { return argb >> 8 & 0xFF; }

        public static int method_27767(int argb) { return argb & 0xFF; }

        public static int method_27764(int alpha, int red, int green, int blue) {
            return alpha << 24 | red << 16 | green << 8 | blue;
        }
    }
}
