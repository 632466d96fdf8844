// Stand-in for Minecraft 1.20.1 net.minecraft.world.HeightLimitView (intermediary class_5539): bottom y, height and the
// chunk-section indexing derived from them.
package net.minecraft;

public interface class_5539 {
    int method_31605();

    int method_31607();

    default int method_31600() {
        return method_31607() + method_31605();
    }

    default int method_32891() {
        return method_31607() >> 4;
    }

    default int method_31597() {
        return ((method_31600() - 1) >> 4) + 1;
    }

    default int method_32890() {
        return method_31597() - method_32891();
    }

    default int method_31603(int sectionCoord) {
        return sectionCoord - method_32891();
    }

    default boolean method_31606(class_2338 pos) {
        return pos.method_10264() < method_31607() || pos.method_10264() >= method_31600();
    }
}
