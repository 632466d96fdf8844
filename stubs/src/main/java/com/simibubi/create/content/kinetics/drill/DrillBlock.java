// Stand-in for Create 6 com.simibubi.create.content.kinetics.drill.DrillBlock: only the contact damage of a turning drill is used.
package com.simibubi.create.content.kinetics.drill;

public final class DrillBlock {
    private DrillBlock() {}

    /** Contact damage: one point per 16 RPM of speed, at least 1 and at most 10. */
    public static double getDamage(float speed) {
        return Math.max(1, Math.min(10, Math.abs(speed) / 16.0));
    }
}
