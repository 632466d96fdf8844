/*
 * Checks the support-polygon hull and margin on a 4 by 4 square with one point inside it, and the
 * walk speed taken from rotation speed.
 */
package com.taltanix.striders.liw;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import com.taltanix.striders.Gait;
import org.junit.jupiter.api.Test;

class SupportPolygonTest {
    private static final List<double[]> SQUARE = List.of(
            new double[] {0, 0}, new double[] {4, 0}, new double[] {4, 4}, new double[] {0, 4}, new double[] {2, 2});

    @Test
    void hullDropsInnerPointsAndRunsCounterClockwise() {
        List<double[]> hull = SupportPolygon.hull(SQUARE);
        assertEquals(4, hull.size());
        double area = 0;
        for (int i = 0; i < hull.size(); i++) {
            double[] a = hull.get(i), b = hull.get((i + 1) % hull.size());
            // The cross products add up to twice the signed area, 2 × 16 = 32, which is positive
            // only for a counter-clockwise order.
            area += a[0] * b[1] - b[0] * a[1];
        }
        assertEquals(32.0, area, 1e-9);
    }

    @Test
    void marginIsPositiveInsideNegativeOutside() {
        // (1, 2) is 1 inside the left edge and (5, 2) is 1 beyond the right edge; a two-point hull
        // counts as outside, and no points give negative infinity.
        assertEquals(1.0, SupportPolygon.margin(SQUARE, 1, 2), 1e-9);
        assertEquals(-1.0, SupportPolygon.margin(SQUARE, 5, 2), 1e-9);
        assertEquals(-1.0, SupportPolygon.margin(List.of(new double[] {0, 0}, new double[] {4, 0}), 2, 1), 1e-9);
        assertEquals(Double.NEGATIVE_INFINITY, SupportPolygon.margin(List.of(), 0, 0));
    }

    @Test
    void walkSpeedFollowsRpmAndClamps() {
        assertEquals(4.0, Gait.walkSpeed(96f), 1e-9);
        assertEquals(Gait.MAX_SPEED, Gait.walkSpeed(240f), 1e-9);
        assertEquals(-Gait.MAX_SPEED, Gait.walkSpeed(-240f), 1e-9);
    }
}
