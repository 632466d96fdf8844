// Stand-in for Minecraft 1.20.1 net.minecraft.util.math.random.Random (intermediary class_5819):
// a seeded java.util.Random behind the game's random interface.
package net.minecraft;

public interface class_5819 {
    /**
     * Unlike the game's random, this java.util.Random does not fail when threads use it
     * concurrently.
     */
    static class_5819 method_43047() { return new Java(new java.util.Random()); }

    void method_43052(long seed);

    int method_43048(int bound);

    float method_43057();

    double method_43058();

    record Java(java.util.Random random) implements class_5819 {
        @Override public void method_43052(long seed) { random.setSeed(seed); }

        @Override public int method_43048(int bound) { return random.nextInt(bound); }

        @Override public float method_43057() { return random.nextFloat(); }

        @Override public double method_43058() { return random.nextDouble(); }
    }
}
