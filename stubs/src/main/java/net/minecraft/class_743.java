// Stand-in for Minecraft 1.20.1 net.minecraft.client.input.KeyboardInput (intermediary class_743):
// the movement input read from the movement key bindings each tick.
package net.minecraft;

public class class_743 extends class_744 {
    private final class_315 options;

    public class_743(class_315 options) {
        this.options = options;
    }

    /** Reads the movement keys into the flags and axes; a slowed player (sneaking) moves at slowFactor. */
    @Override
    public void method_3129(boolean slowDown, float slowFactor) {
        field_3910 = options.field_1894.method_1434();
        field_3909 = options.field_1881.method_1434();
        field_3908 = options.field_1913.method_1434();
        field_3906 = options.field_1849.method_1434();
        field_3904 = options.field_1903.method_1434();
        field_3903 = options.field_1832.method_1434();
        field_3905 = field_3910 == field_3909 ? 0 : field_3910 ? 1 : -1;
        field_3907 = field_3908 == field_3906 ? 0 : field_3908 ? 1 : -1;
        if (slowDown) {
            field_3905 *= slowFactor;
            field_3907 *= slowFactor;
        }
    }
}
