package com.taltanix.striders.liw;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2350;
import net.minecraft.class_259;
import net.minecraft.class_265;

/**
 * Collision shapes for the mod's non-cube blocks in every rotation.
 *
 * <p>The base boxes are read from {@code shapes.json}, keyed by block, each box in model units as
 * {@code from}/{@code to} corners. Rotated shapes are built on demand and cached.
 */
public final class BlockShapes {
    /**
     * Loaded once at class initialisation. A missing resource leaves the map empty; a parse error
     * keeps only the blocks read before it.
     */
    private static final Map<String, List<double[]>> BOXES = load();
    private static final Map<String, class_265> CACHE = new HashMap<>();

    private BlockShapes() {}

    /** The shape for {@code block} in {@code x} (upright) and {@code y} (horizontal) rotation, in degrees. */
    public static synchronized class_265 get(String block, int x, int y) {
        // The key is block/x/y. The method is synchronized because computeIfAbsent mutates a plain
        // HashMap.
        return CACHE.computeIfAbsent(block + "/" + x + "/" + y, key -> build(block, x, y));
    }

    /** Rotate by {@code facing} and return its shape. */
    public static class_265 facing(String block, class_2350 facing) {
        return switch (facing) {
            case field_11035 -> get(block, 0, 180);
            case field_11034 -> get(block, 0, 90);
            case field_11039 -> get(block, 0, 270);
            case field_11036 -> get(block, 270, 0);
            case field_11033 -> get(block, 90, 0);
            default -> get(block, 0, 0);
        };
    }

    /** The horizontal angle a {@code facing} maps to. */
    public static int yOf(class_2350 facing) {
        return switch (facing) {
            case field_11035 -> 180;
            case field_11034 -> 90;
            case field_11039 -> 270;
            default -> 0;
        };
    }

    private static class_265 build(String block, int x, int y) {
        List<double[]> boxes = BOXES.get(block);
        // Unknown blocks and blocks with no boxes all get this shape, and it is cached like any
        // other.
        if (boxes == null || boxes.isEmpty()) return class_259.method_1077();
        class_265 shape = class_259.method_1073();
        for (double[] b : boxes) {
            // Minecraft model units, re-centred on the block centre.
            double[] from = {b[0] - 8, b[1] - 8, b[2] - 8};
            double[] to = {b[3] - 8, b[4] - 8, b[5] - 8};
            // Upright: rotate about X: (X, Y, Z) -> (X, Z, -Y).
            for (int i = 0; i < x / 90; i++) {
                double[] f = {from[0], from[2], -from[1]};
                double[] t2 = {to[0], to[2], -to[1]};
                // Rotation can swap which corner is smaller, so min/max restores from ≤ to. For
                // example, box (0,0,0)-(16,4,16) centres to (−8,−8,−8)-(8,−4,8). One X turn gives
                // (−8,−8,4)-(8,8,8), which is 0.75..1 on Z.
                from = min(f, t2);
                to = max(f, t2);
            }
            // Horizontal: rotate about Y: (X, Z) -> (-Z, X).
            for (int i = 0; i < y / 90; i++) {
                double[] f = {-from[2], from[1], from[0]};
                double[] t2 = {-to[2], to[1], to[0]};
                from = min(f, t2);
                to = max(f, t2);
            }
            // Back to a corner-based 0..1 box.
            shape = class_259.method_1084(shape, class_259.method_1081(
                    (from[0] + 8) / 16, (from[1] + 8) / 16, (from[2] + 8) / 16,
                    (to[0] + 8) / 16, (to[1] + 8) / 16, (to[2] + 8) / 16));
        }
        return shape.method_1097();
    }

    private static double[] min(double[] a, double[] b) {
        return new double[]{Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.min(a[2], b[2])};
    }

    private static double[] max(double[] a, double[] b) {
        return new double[]{Math.max(a[0], b[0]), Math.max(a[1], b[1]), Math.max(a[2], b[2])};
    }

    private static Map<String, List<double[]>> load() {
        Map<String, List<double[]>> out = new HashMap<>();
        try (InputStream in = BlockShapes.class.getResourceAsStream("/assets/taltanix_striders/shapes.json")) {
            if (in == null) return out;
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (var e : root.entrySet()) {
                List<double[]> boxes = new ArrayList<>();
                for (JsonElement box : e.getValue().getAsJsonArray()) {
                    JsonArray a = box.getAsJsonArray();
                    double[] b = new double[6];
                    // Each box needs six numbers. A shorter array throws and ends the whole load.
                    for (int i = 0; i < 6; i++) b[i] = a.get(i).getAsDouble();
                    boxes.add(b);
                }
                out.put(e.getKey(), boxes);
            }
        } catch (Exception ignored) {
        }
        return out;
    }
}
