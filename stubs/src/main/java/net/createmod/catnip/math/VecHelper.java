// Stand-in for Catnip net.createmod.catnip.math.VecHelper: vector helpers used by the mod.
package net.createmod.catnip.math;

import net.minecraft.class_243;
import net.minecraft.class_2350;

public final class VecHelper {
    private VecHelper() {}

    /** True when the vector's direction lies within about 44 degrees of the given direction; a zero vector points nowhere. */
    public static boolean isVecPointingTowards(class_243 vec, class_2350 direction) {
        double len = Math.sqrt(vec.field_1352 * vec.field_1352 + vec.field_1351 * vec.field_1351 + vec.field_1350 * vec.field_1350);
        if (len < 1e-9) {
            return false;
        }
        double dx = vec.field_1352 / len - direction.method_10148();
        double dy = vec.field_1351 / len - direction.method_10164();
        double dz = vec.field_1350 / len - direction.method_10165();
        // Distance between two unit vectors below .75 means an angle under ~44 degrees.
        return Math.sqrt(dx * dx + dy * dy + dz * dz) < .75;
    }
}
