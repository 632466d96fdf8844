// Stand-in for Minecraft 1.20.1 net.minecraft.state.property.Properties (intermediary class_2741): the shared block-state properties.
package net.minecraft;

import java.util.List;

/**
 * Only seven of the game's shared block-state properties are defined here; the game's class
 * defines many more.
 */
public final class class_2741 {
    private class_2741() {}

    public static final class_2753 field_12525 = new class_2753("facing", List.of(class_2350.values()));
    public static final class_2753 field_12481 = new class_2753("facing",
            List.of(class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039));
    public static final class_2754<class_2350.class_2351> field_12496 = class_2754.method_11850("axis", class_2350.class_2351.class);
    public static final class_2746 field_12484 = class_2746.method_11825("powered");
    public static final class_2746 field_12508 = class_2746.method_11825("waterlogged");
    public static final class_2754<class_2771> field_12485 = class_2754.method_11850("type", class_2771.class);
    public static final class_2754<class_2738> field_12555 = class_2754.method_11850("face", class_2738.class);
}
