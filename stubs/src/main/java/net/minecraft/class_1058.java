// Stand-in for Minecraft 1.20.1 net.minecraft.client.texture.Sprite (intermediary class_1058):
// a sprite's contents and its rectangle (min/max u and v) in its atlas.
package net.minecraft;

public class class_1058 {
    private final class_2960 atlasId;
    private final class_7764 contents;
    private final float minU, maxU, minV, maxV;

    public class_1058(class_2960 atlasId, class_7764 contents, float minU, float maxU, float minV, float maxV) {
        this.atlasId = atlasId;
        this.contents = contents;
        this.minU = minU;
        this.maxU = maxU;
        this.minV = minV;
        this.maxV = maxV;
    }

    public class_7764 method_45851() { return contents; }

    public float method_4594() { return minU; }

    public float method_4577() { return maxU; }

    public float method_4593() { return minV; }

    public float method_4575() { return maxV; }

    /** u at a position 0..16 across the sprite. */
    public float method_4580(double frame) { return minU + (maxU - minU) * (float) frame / 16f; }

    /** v at a position 0..16 down the sprite. */
    public float method_4570(double frame) { return minV + (maxV - minV) * (float) frame / 16f; }

    @Override public String toString() { return "Sprite[" + contents.method_45816() + " in " + atlasId + "]"; }
}
