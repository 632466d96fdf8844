// Stand-in for Minecraft 1.20.1 net.minecraft.util.BlockRotation (intermediary class_2470): quarter turns around the vertical axis.
package net.minecraft;

public enum class_2470 {
    field_11467, field_11463, field_11464, field_11465;

    public class_2350 method_10503(class_2350 d) {
        if (d.method_10166() == class_2350.class_2351.field_11052) return d;
        return switch (this) {
            case field_11467 -> d;
            case field_11463 -> d.method_10170();
            case field_11464 -> d.method_10153();
            case field_11465 -> d.method_10160();
        };
    }
}
