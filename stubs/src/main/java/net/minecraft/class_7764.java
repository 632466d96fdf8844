// Stand-in for Minecraft 1.20.1 net.minecraft.client.texture.SpriteContents (intermediary class_7764):
// a sprite's id and image.
package net.minecraft;

public class class_7764 implements class_1055.class_7769 {
    private final class_2960 id;
    private final class_1011 image;

    public class_7764(class_2960 id, class_1011 image) {
        this.id = id;
        this.image = image;
    }

    @Override public class_2960 method_45816() { return id; }

    @Override public String toString() { return "SpriteContents[" + id + ", " + image + "]"; }
}
