// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.OverlayTexture (intermediary class_4608):
// only the packed overlay coordinate meaning "no overlay".
package net.minecraft;

public final class class_4608 {
    /** u = 0 (no white flash) in the low 16 bits, v = 10 (no red hurt tint) in the high 16 bits. */
    public static final int field_21444 = 10 << 16;

    private class_4608() {}
}
