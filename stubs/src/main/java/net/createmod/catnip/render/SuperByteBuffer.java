// Stand-in for Catnip net.createmod.catnip.render.SuperByteBuffer: a model's quads plus a transform and light, written into a vertex consumer on render.
package net.createmod.catnip.render;

import java.util.List;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

import net.minecraft.class_2350;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_777;

public class SuperByteBuffer {
    private final List<class_777> quads;
    private final Matrix4f transform = new Matrix4f();
    private int light = -1;

    public SuperByteBuffer(List<class_777> quads) {
        this.quads = quads;
    }

    /** Turns by the angle (radians) about the axis of the given direction, through the block centre. */
    public SuperByteBuffer rotateCentered(float radians, class_2350 axis) {
        Vector3f a = new Vector3f(axis.method_10148(), axis.method_10164(), axis.method_10165());
        transform.translate(.5f, .5f, .5f).rotate(radians, a).translate(-.5f, -.5f, -.5f);
        return this;
    }

    /** Packed light used for every vertex instead of the quads' own. */
    public SuperByteBuffer light(int packedLight) {
        this.light = packedLight;
        return this;
    }

    /** Writes every vertex of the quads, moved by the pose and this buffer's transform, into the consumer. */
    public void renderInto(class_4587 ps, class_4588 consumer) {
        Matrix4f pose = new Matrix4f(ps.method_23760().method_23761()).mul(transform);
        Matrix3f normal = new Matrix3f(ps.method_23760().method_23762()).mul(new Matrix3f(transform));
        for (class_777 quad : quads) {
            int[] data = quad.method_3357();
            int stride = data.length / 4;
            for (int v = 0; v < 4; v++) {
                int i = v * stride;
                float x = Float.intBitsToFloat(data[i]);
                float y = Float.intBitsToFloat(data[i + 1]);
                float z = Float.intBitsToFloat(data[i + 2]);
                int color = stride > 3 ? data[i + 3] : -1;
                float u = stride > 4 ? Float.intBitsToFloat(data[i + 4]) : 0;
                float tv = stride > 5 ? Float.intBitsToFloat(data[i + 5]) : 0;
                int vertexLight = light != -1 ? light : stride > 6 ? data[i + 6] : 0;
                int packedNormal = stride > 7 ? data[i + 7] : 0;
                consumer.method_22918(pose, x, y, z)
                        .method_1336(color & 0xFF, (color >> 8) & 0xFF, (color >> 16) & 0xFF, (color >>> 24) & 0xFF)
                        .method_22913(u, tv)
                        .method_22922(class_4608.field_21444)
                        .method_22916(vertexLight)
                        .method_23763(normal, (byte) packedNormal / 127f, (byte) (packedNormal >> 8) / 127f,
                                (byte) (packedNormal >> 16) / 127f);
                consumer.method_1344();
            }
        }
    }
}
