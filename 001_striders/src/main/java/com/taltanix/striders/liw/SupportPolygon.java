/*
 * Computes the counter-clockwise convex hull of 2D points, read as [x, z], using a monotone chain,
 * and a signed margin of a point against it: positive edge distance inside, negative outside.
 * margin builds on hull, and both use cross for orientation.
 */
package com.taltanix.striders.liw;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class SupportPolygon {

    private SupportPolygon() {}

    public static List<double[]> hull(List<double[]> points) {
        List<double[]> pts = new ArrayList<>(points);
        // The monotone chain needs points sorted by x, then by z.
        pts.sort(Comparator.comparingDouble((double[] p) -> p[0]).thenComparingDouble(p -> p[1]));
        // One or two points come back sorted; margin handles those sizes separately.
        if (pts.size() < 3) {
            return pts;
        }
        double[][] h = new double[pts.size() * 2][];
        int k = 0;
        for (double[] p : pts) {
            // A cross of zero or less drops clockwise and collinear turns, so only strict left
            // turns stay.
            while (k >= 2 && cross(h[k - 2], h[k - 1], p) <= 0) {
                k--;
            }
            h[k++] = p;
        }
        // t = k + 1 stops the upper pass from popping the finished lower chain.
        for (int i = pts.size() - 2, t = k + 1; i >= 0; i--) {
            double[] p = pts.get(i);
            while (k >= t && cross(h[k - 2], h[k - 1], p) <= 0) {
                k--;
            }
            h[k++] = p;
        }
        // The last entry repeats the first point, so it is dropped.
        List<double[]> out = new ArrayList<>(k - 1);
        for (int i = 0; i < k - 1; i++) {
            out.add(h[i]);
        }
        return out;
    }

    public static double margin(List<double[]> feet, double x, double z) {
        List<double[]> h = hull(feet);
        if (h.isEmpty()) {
            return Double.NEGATIVE_INFINITY;
        }
        if (h.size() == 1) {
            return -Math.hypot(x - h.get(0)[0], z - h.get(0)[1]);
        }
        if (h.size() == 2) {
            return -segmentDistance(h.get(0), h.get(1), x, z);
        }
        double min = Double.POSITIVE_INFINITY;
        boolean inside = true;
        for (int i = 0; i < h.size(); i++) {
            double[] a = h.get(i);
            double[] b = h.get((i + 1) % h.size());
            // On a counter-clockwise hull, a negative cross puts the point right of the edge,
            // outside.
            if (cross(a, b, new double[] {x, z}) < 0) {
                inside = false;
            }
            min = Math.min(min, segmentDistance(a, b, x, z));
        }
        return inside ? min : -min;
    }

    private static double cross(double[] o, double[] a, double[] b) {
        return (a[0] - o[0]) * (b[1] - o[1]) - (a[1] - o[1]) * (b[0] - o[0]);
    }

    private static double segmentDistance(double[] a, double[] b, double x, double z) {
        double dx = b[0] - a[0];
        double dz = b[1] - a[1];
        double len2 = dx * dx + dz * dz;
        // A zero-length segment uses t = 0, the distance to a.
        double t = len2 == 0 ? 0 : ((x - a[0]) * dx + (z - a[1]) * dz) / len2;
        t = Math.max(0, Math.min(1, t));
        return Math.hypot(x - (a[0] + t * dx), z - (a[1] + t * dz));
    }
}
