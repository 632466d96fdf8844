// Stand-in for Create 6 com.simibubi.create.foundation.utility.VoxelShaper: one box shape turned to each of the six directions.
package com.simibubi.create.foundation.utility;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_265;

public class VoxelShaper {
    private final Map<class_2350, class_265> shapes = new HashMap<>();

    /** From a box given in pixels for the UP facing, the boxes for every facing (turned about the block centre). */
    public static VoxelShaper forDirectional(double x1, double y1, double z1, double x2, double y2, double z2) {
        VoxelShaper shaper = new VoxelShaper();
        for (class_2350 facing : class_2350.values()) {
            double[] a = turn(facing, x1, y1, z1);
            double[] b = turn(facing, x2, y2, z2);
            shaper.shapes.put(facing, class_2248.method_9541(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.min(a[2], b[2]),
                    Math.max(a[0], b[0]), Math.max(a[1], b[1]), Math.max(a[2], b[2])));
        }
        return shaper;
    }

    /** The point (in pixels) turned so that up points along the facing. */
    private static double[] turn(class_2350 facing, double x, double y, double z) {
        double cx = x - 8, cy = y - 8, cz = z - 8;
        double[] r;
        if (facing == class_2350.field_11033) {
            r = new double[] {cx, -cy, -cz};
        } else if (facing == class_2350.field_11043) {
            r = new double[] {cx, cz, -cy};
        } else if (facing == class_2350.field_11035) {
            r = new double[] {cx, -cz, cy};
        } else if (facing == class_2350.field_11034) {
            r = new double[] {cy, -cx, cz};
        } else if (facing == class_2350.field_11039) {
            r = new double[] {-cy, cx, cz};
        } else {
            r = new double[] {cx, cy, cz};
        }
        return new double[] {r[0] + 8, r[1] + 8, r[2] + 8};
    }

    public class_265 get(class_2350 facing) {
        return shapes.get(facing);
    }
}
