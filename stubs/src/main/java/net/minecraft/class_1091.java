// Stand-in for Minecraft 1.20.1 net.minecraft.client.util.ModelIdentifier (intermediary class_1091):
// an identifier plus a variant ("inventory" for item models, block-state properties for block models).
package net.minecraft;

public class class_1091 extends class_2960 {
    private final String variant;

    public class_1091(class_2960 id, String variant) {
        super(id.method_12836(), id.method_12832());
        this.variant = variant;
    }

    public String method_4740() { return variant; }

    @Override public String toString() { return super.toString() + "#" + variant; }

    @Override public boolean equals(Object o) {
        return o instanceof class_1091 m && super.equals(m) && m.variant.equals(variant);
    }

    @Override public int hashCode() { return 31 * super.hashCode() + variant.hashCode(); }
}
