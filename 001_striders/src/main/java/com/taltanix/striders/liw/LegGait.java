package com.taltanix.striders.liw;

/**
 * How a leg walks: whether it is planar, its reach, standing height, stride, step height and speed.
 */
public record LegGait(boolean planar, double reach, double standHeight, double stride, double stepHeight, double speed) {
    /**
     * Looser limit for a planted leg in PLANTED_PLANAR_TOLERANCE.
     */
    public static final double PLANAR_TOLERANCE = 0.25;

    public static final double PLANTED_PLANAR_TOLERANCE = 0.6;
}
