// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.VertexConsumer (intermediary class_4588):
// the vertex-building interface; the matrix, float-color and baked-quad forms reduce to the plain calls.
package net.minecraft;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public interface class_4588 {
    class_4588 method_22912(double x, double y, double z);

    class_4588 method_1336(int red, int green, int blue, int alpha);

    class_4588 method_22913(float u, float v);

    class_4588 method_22922(int overlay);

    class_4588 method_22916(int light);

    class_4588 method_22914(float x, float y, float z);

    void method_1344();

    default class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        Vector4f p = matrix.transform(new Vector4f(x, y, z, 1));
        return method_22912(p.x, p.y, p.z);
    }

    default class_4588 method_22915(float red, float green, float blue, float alpha) {
        return method_1336((int) (red * 255), (int) (green * 255), (int) (blue * 255), (int) (alpha * 255));
    }

    default class_4588 method_23763(Matrix3f matrix, float x, float y, float z) {
        Vector3f n = matrix.transform(new Vector3f(x, y, z));
        return method_22914(n.x, n.y, n.z);
    }

    /** Emits the quad's four vertices: position and uv from its vertex data, normal from its face. */
    default void method_22919(class_4587.class_4665 entry, class_777 quad, float red, float green, float blue,
            int light, int overlay) {
        int[] data = quad.method_3357();
        // Minecraft reads eight ints per vertex and emits data.length / 8 vertices; this stub
        // always emits four, with a stride of a quarter of the data.
        int stride = data.length / 4;
        class_2350 face = quad.method_3358();
        for (int i = 0; i < 4; i++) {
            int at = i * stride;
            method_22918(entry.method_23761(), Float.intBitsToFloat(data[at]), Float.intBitsToFloat(data[at + 1]),
                    Float.intBitsToFloat(data[at + 2]))
                    .method_22915(red, green, blue, 1f)
                    .method_22913(Float.intBitsToFloat(data[at + 4]), Float.intBitsToFloat(data[at + 5]))
                    .method_22922(overlay)
                    .method_22916(light)
                    .method_23763(entry.method_23762(), face.method_10148(), face.method_10164(), face.method_10165())
                    .method_1344();
        }
    }
}
