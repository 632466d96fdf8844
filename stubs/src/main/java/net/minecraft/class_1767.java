// Stand-in for Minecraft 1.20.1 net.minecraft.util.DyeColor (intermediary class_1767): the sixteen dye colours.
package net.minecraft;

public enum class_1767 implements class_3542 {
    field_7952("white", 0xF9FFFE, 0xFFFFFF), field_7946("orange", 0xF9801D, 0xFF681F), field_7958("magenta", 0xC74EBD, 0xFF00FF),
    field_7951("light_blue", 0x3AB3DA, 0x9AC0CD), field_7947("yellow", 0xFED83D, 0xFFFF00), field_7961("lime", 0x80C71F, 0xBFFF00),
    field_7954("pink", 0xF38BAA, 0xFF69B4), field_7944("gray", 0x474F52, 0x808080), field_7967("light_gray", 0x9D9D97, 0xD3D3D3),
    field_7955("cyan", 0x169C9C, 0x00FFFF), field_7945("purple", 0x8932B8, 0xA020F0), field_7966("blue", 0x3C44AA, 0x0000FF),
    field_7957("brown", 0x835432, 0x8B4513), field_7942("green", 0x5E7C16, 0x00FF00), field_7964("red", 0xB02E26, 0xFF0000),
    field_7963("black", 0x1D1D21, 0x000000);

    private final String name;
    private final int color, signColor;

    class_1767(String name, int color, int signColor) { this.name = name; this.color = color; this.signColor = signColor; }

    public int method_7789() { return ordinal(); }
    public String method_7792() { return name; }
    @Override public String method_15434() { return name; }
    public int method_16357() { return signColor; }
    /**
     * Builds a new array on each call, where Minecraft returns the one array stored with the
     * colour.
     */
    public float[] method_7787() {
        return new float[]{((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f, (color & 0xFF) / 255f};
    }
    public static class_1767 method_7791(int id) { return id >= 0 && id < values().length ? values()[id] : field_7952; }
    @Override public String toString() { return name; }
}
