// Stand-in for Minecraft 1.20.1 net.minecraft.client.util.math.MatrixStack (intermediary class_4587):
// a stack of position/normal matrices with real JOML math.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.addLast(new class_4665(new Matrix4f(), new Matrix3f()));
    }

    public void method_22904(double x, double y, double z) { method_46416((float) x, (float) y, (float) z); }

    public void method_46416(float x, float y, float z) { stack.getLast().position.translate(x, y, z); }

    public void method_22905(float x, float y, float z) {
        class_4665 top = stack.getLast();
        top.position.scale(x, y, z);
        if (x == y && y == z) {
            // uniform scale leaves normals alone except for a mirror
            if (x < 0) top.normal.scale(-1);
        } else {
            // Minecraft also multiplies these inverses by their fast inverse cube root; this stub
            // uses the plain inverses.
            top.normal.scale(1 / x, 1 / y, 1 / z);
        }
    }

    public void method_22907(Quaternionf rotation) {
        class_4665 top = stack.getLast();
        top.position.rotate(rotation);
        top.normal.rotate(rotation);
    }

    public void method_34425(Matrix4f matrix) { stack.getLast().position.mul(matrix); }

    public void method_22903() {
        class_4665 top = stack.getLast();
        stack.addLast(new class_4665(new Matrix4f(top.position), new Matrix3f(top.normal)));
    }

    public void method_22909() {
        // Minecraft's pop has no such check and simply removes the last entry.
        if (stack.size() == 1) throw new IllegalStateException("pop without push");
        stack.removeLast();
    }

    public class_4665 method_23760() { return stack.getLast(); }

    public static final class class_4665 {
        final Matrix4f position;
        final Matrix3f normal;

        class_4665(Matrix4f position, Matrix3f normal) {
            this.position = position;
            this.normal = normal;
        }

        public Matrix4f method_23761() { return position; }

        public Matrix3f method_23762() { return normal; }
    }
}
