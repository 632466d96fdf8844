// Stand-in for Minecraft 1.20.1 net.minecraft.world.Heightmap (intermediary class_2902): the heightmap kinds, each a
// test of which blocks count as the top of a column.
package net.minecraft;

import java.util.function.Predicate;

public final class class_2902 {
    private class_2902() {
    }

    public enum class_2903 {
        // MOTION_BLOCKING: blocks that stop movement, and fluids
        field_13197(s -> s.method_26204().settings.collidable || !s.method_26227().method_15769()),
        // MOTION_BLOCKING_NO_LEAVES: the same without leaves
        field_13203(s -> (s.method_26204().settings.collidable || !s.method_26227().method_15769())
                && !(s.method_26204() instanceof class_2397));

        private final Predicate<class_2680> predicate;

        class_2903(Predicate<class_2680> predicate) {
            this.predicate = predicate;
        }

        public Predicate<class_2680> method_16402() {
            return predicate;
        }
    }
}
