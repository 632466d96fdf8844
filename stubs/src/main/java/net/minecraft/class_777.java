// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.model.BakedQuad (intermediary class_777):
// four vertices packed as ints (8 per vertex: x, y, z, color, u, v, light, normal; floats as raw bits),
// a tint index, a face, a sprite and whether it is shaded.
package net.minecraft;

public class class_777 {
    private final int[] vertexData;
    private final int colorIndex;
    private final class_2350 face;
    private final class_1058 sprite;
    private final boolean shade;

    public class_777(int[] vertexData, int colorIndex, class_2350 face, class_1058 sprite, boolean shade) {
        this.vertexData = vertexData;
        this.colorIndex = colorIndex;
        this.face = face;
        this.sprite = sprite;
        this.shade = shade;
    }

    public int[] method_3357() { return vertexData; }

    public int method_3359() { return colorIndex; }

    public class_2350 method_3358() { return face; }

    public class_1058 method_35788() { return sprite; }

    public boolean method_24874() { return shade; }
}
