// Stand-in for Minecraft 1.20.1 net.minecraft.util.BlockMirror (intermediary class_2415): mirroring across a vertical plane.
package net.minecraft;

public enum class_2415 {
    // none, left-right (swaps north and south), front-back (swaps east and west)
    field_11302(null), field_11300(class_2350.class_2351.field_11051), field_11301(class_2350.class_2351.field_11048);

    private final class_2350.class_2351 flipped;
    class_2415(class_2350.class_2351 flipped) { this.flipped = flipped; }

    // the rotation that turns the direction like this mirror does
    public class_2470 method_10345(class_2350 d) {
        return flipped != null && d.method_10166() == flipped ? class_2470.field_11464 : class_2470.field_11467;
    }
}
