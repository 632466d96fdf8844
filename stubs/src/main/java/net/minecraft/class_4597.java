// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.VertexConsumerProvider (intermediary class_4597):
// hands out a vertex consumer per render layer. Recording is the no-GL provider: per layer it keeps
// every finished vertex (already transformed by the matrices it was given).
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    final class Recording implements class_4597 {
        public final Map<class_1921, Recorder> buffers = new LinkedHashMap<>();

        @Override public Recorder getBuffer(class_1921 layer) {
            return buffers.computeIfAbsent(layer, l -> new Recorder());
        }

        public List<Vertex> vertices(class_1921 layer) {
            Recorder r = buffers.get(layer);
            return r == null ? List.of() : r.vertices;
        }
    }

    record Vertex(float x, float y, float z, int red, int green, int blue, int alpha, float u, float v,
            int overlay, int light, float normalX, float normalY, float normalZ) {}

    final class Recorder implements class_4588 {
        public final List<Vertex> vertices = new ArrayList<>();
        private float x, y, z, u, v, nx, ny, nz;
        private int r = 255, g = 255, b = 255, a = 255, overlay, light;

        @Override public class_4588 method_22912(double x, double y, double z) {
            this.x = (float) x;
            this.y = (float) y;
            this.z = (float) z;
            return this;
        }

        @Override public class_4588 method_1336(int red, int green, int blue, int alpha) {
            r = red;
            g = green;
            b = blue;
            a = alpha;
            return this;
        }

        @Override public class_4588 method_22913(float u, float v) {
            this.u = u;
            this.v = v;
            return this;
        }

        @Override public class_4588 method_22922(int overlay) {
            this.overlay = overlay;
            return this;
        }

        @Override public class_4588 method_22916(int light) {
            this.light = light;
            return this;
        }

        @Override public class_4588 method_22914(float x, float y, float z) {
            nx = x;
            ny = y;
            nz = z;
            return this;
        }

        /**
         * Unlike a real buffer, which takes a vertex's elements in its format's order, this
         * recorder takes them in any order; after each vertex it resets colour to opaque white and
         * every other element to zero, so any element left unset gets that value.
         */
        @Override public void method_1344() {
            vertices.add(new Vertex(x, y, z, r, g, b, a, u, v, overlay, light, nx, ny, nz));
            r = g = b = a = 255;
            u = v = nx = ny = nz = 0;
            overlay = light = 0;
        }
    }
}
