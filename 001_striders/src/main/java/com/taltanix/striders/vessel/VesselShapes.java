/*
 * Builds collision and selection shapes for controller kinds, rotated to a facing, and caches each
 * result. shape() looks up or builds a shape for a kind and facing, build() picks the boxes for
 * the kind, and turn() maps every box of that shape through horBox or dirBox and merges the
 * results.
 */
package com.taltanix.striders.vessel;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_259;
import net.minecraft.class_265;

/**
 * Collision and selection shapes for the controllers, cached per kind and facing.
 */
final class VesselShapes {

    /**
     * Outer map is keyed by kind and inner map by facing, so each pair is built at most once.
     */
    private static final Map<VKind, Map<class_2350, class_265>> CACHE = new EnumMap<>(VKind.class);

    /**
     * Synchronized because both computeIfAbsent calls change plain EnumMaps, which are not safe
     * for concurrent writes.
     */
    static synchronized class_265 shape(VKind k, class_2350 facing) {
        return CACHE.computeIfAbsent(k, x -> new EnumMap<>(class_2350.class))
            .computeIfAbsent(facing, f -> build(k, f));
    }

    /**
     * Levers and wheels turn only horizontally, while propellers use directional turning so they
     * can also face up and down.
     */
    static class_265 build(VKind k, class_2350 f) {
        return switch (k) {
            // base plus handle
            case THROTTLE_LEVER -> turn(class_259.method_1084(
                box(3, 0, 3, 13, 4, 13),
                box(7, 4, 6, 9, 14, 10)), f, false);
            // drum on its axle
            case STEERING_WHEEL -> turn(class_259.method_1084(
                box(5, 0, 12, 11, 10, 16),
                box(1, 1, 9, 15, 15, 12)), f, false);
            case GIMBAL_SENSOR, ALTITUDE_SENSOR -> box(2, 0, 2, 14, 10, 14);
            // base and blade
            case WOODEN_PROPELLER, ANDESITE_PROPELLER, PITCH_PROPELLER -> turn(class_259.method_1084(
                box(4, 0, 4, 12, 6, 12),
                box(0, 6, 0, 16, 9, 16)), f, true);
            // Every kind not listed falls through to this single shape and is not rotated.
            default -> class_259.method_1077();
        };
    }

    /**
     * Coordinates are in sixteenths of a block, so 16 spans the whole block.
     */
    static class_265 box(double x0, double y0, double z0, double x1, double y1, double z1) {
        return class_2248.method_9541(x0, y0, z0, x1, y1, z1);
    }

    /**
     * Rotate a north-facing shape to the placement direction. {@code directional} treats
     * the shape as up-facing and follows the facing up and down as well.
     */
    static class_265 turn(class_265 s, class_2350 f, boolean directional) {
        // A one-element array lets the lambda replace the accumulated shape, since a captured
        // local could not be reassigned.
        class_265[] out = {class_259.method_1073()};
        s.method_1089((x0, y0, z0, x1, y1, z1) -> {
            double[] a = directional ? dirBox(f, x0, y0, z0, x1, y1, z1) : horBox(f, x0, y0, z0, x1, y1, z1);
            // Mirroring through 1 - v swaps the low and high corners, so min and max put them back
            // in order: north x 3..13 mirrored south gives 13/16..3/16, stored as 3/16..13/16.
            out[0] = class_259.method_1084(out[0], class_259.method_1081(
                Math.min(a[0], a[3]), Math.min(a[1], a[4]), Math.min(a[2], a[5]),
                Math.max(a[0], a[3]), Math.max(a[1], a[4]), Math.max(a[2], a[5])));
        });
        return out[0];
    }

    /** An up-facing box carried to any facing, up and down included. */
    static double[] dirBox(class_2350 f, double x0, double y0, double z0, double x1, double y1, double z1) {
        return switch (f) {
            case field_11036 -> new double[]{x0, y0, z0, x1, y1, z1};
            case field_11033 -> new double[]{x0, 1 - y0, z0, x1, 1 - y1, z1};
            case field_11043 -> new double[]{x0, z0, 1 - y0, x1, z1, 1 - y1};
            case field_11035 -> new double[]{x0, z0, y0, x1, z1, y1};
            case field_11039 -> new double[]{1 - y0, x0, z0, 1 - y1, x1, z1};
            case field_11034 -> new double[]{y0, x0, z0, y1, x1, z1};
        };
    }

    /** A north-facing box carried to any horizontal facing. */
    static double[] horBox(class_2350 f, double x0, double y0, double z0, double x1, double y1, double z1) {
        return switch (f) {
            case field_11035 -> new double[]{1 - x0, y0, 1 - z0, 1 - x1, y1, 1 - z1};
            case field_11039 -> new double[]{z0, y0, 1 - x0, z1, y1, 1 - x1};
            case field_11034 -> new double[]{1 - z0, y0, x0, 1 - z1, y1, x1};
            // North is returned unchanged, and so is any vertical facing that reaches this switch.
            default -> new double[]{x0, y0, z0, x1, y1, z1};
        };
    }

    private VesselShapes() {}
}
