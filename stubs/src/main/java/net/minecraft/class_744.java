// Stand-in for Minecraft 1.20.1 net.minecraft.client.input.Input (intermediary class_744):
// the player's movement input as flags and axis values.
package net.minecraft;

public class class_744 {
    public float field_3907;   // movementSideways
    public float field_3905;   // movementForward
    public boolean field_3910; // pressingForward
    public boolean field_3909; // pressingBack
    public boolean field_3908; // pressingLeft
    public boolean field_3906; // pressingRight
    public boolean field_3904; // jumping

    /** Reads the movement keys into the flags and axes. */
    public void readKeys(class_315 options) {
        field_3910 = options.field_1894.method_1434();
        field_3909 = options.field_1881.method_1434();
        field_3908 = options.field_1913.method_1434();
        field_3906 = options.field_1849.method_1434();
        field_3904 = options.field_1903.method_1434();
        field_3905 = field_3910 == field_3909 ? 0 : field_3910 ? 1 : -1;
        field_3907 = field_3908 == field_3906 ? 0 : field_3908 ? 1 : -1;
    }
}
