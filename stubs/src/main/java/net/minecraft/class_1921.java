// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.RenderLayer (intermediary class_1921):
// a named layer (and texture, for the textured ones); used as the key vertices are recorded under.
package net.minecraft;

import java.util.Objects;

public final class class_1921 {
    private static final class_1921 SOLID = new class_1921("solid", null);
    private static final class_1921 CUTOUT = new class_1921("cutout", null);
    private static final class_1921 CUTOUT_MIPPED = new class_1921("cutout_mipped", null);

    private final String name;
    private final class_2960 texture;

    class_1921(String name, class_2960 texture) {
        this.name = name;
        this.texture = texture;
    }

    public static class_1921 method_23577() { return SOLID; }

    public static class_1921 method_23581() { return CUTOUT; }

    public static class_1921 method_23579() { return CUTOUT_MIPPED; }

    /**
     * Each call makes a new layer, equal by name and texture to earlier ones, whereas the game
     * caches one layer per texture.
     */
    public static class_1921 method_23578(class_2960 texture) { return new class_1921("entity_cutout_no_cull", texture); }

    public static class_1921 method_23028(class_2960 texture) { return new class_1921("text", texture); }

    @Override public boolean equals(Object o) {
        return o instanceof class_1921 l && l.name.equals(name) && Objects.equals(l.texture, texture);
    }

    @Override public int hashCode() { return Objects.hash(name, texture); }

    @Override public String toString() { return texture == null ? name : name + "[" + texture + "]"; }
}
