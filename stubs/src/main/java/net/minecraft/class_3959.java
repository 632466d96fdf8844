// Stand-in for Minecraft 1.20.1 net.minecraft.world.RaycastContext (intermediary class_3959):
// a ray from start to end, the block shape it tests against and how it treats fluids.
package net.minecraft;

public class class_3959 {
    private final class_243 start;
    private final class_243 end;
    private final class_3960 shapeType;
    private final class_242 fluidHandling;
    private final class_1297 entity;

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this.start = start;
        this.end = end;
        this.shapeType = shapeType;
        this.fluidHandling = fluidHandling;
        this.entity = entity;
    }

    public class_243 method_17750() { return start; }

    public class_243 method_17747() { return end; }

    /** The block's shape this ray tests: its outline shape. */
    public class_265 method_17748(class_2680 state, class_1922 world, class_2338 pos) {
        return state.method_26204().method_9530(state, world, pos, class_3726.method_16194());
    }

    /** Fluids are passed through (the only handling used here), so they have no shape. */
    public class_265 method_17749(class_3610 fluid, class_1922 world, class_2338 pos) {
        return class_259.method_1073();
    }

    @Override public String toString() {
        return "Raycast[" + start + " -> " + end + ", " + shapeType + ", " + fluidHandling + ", by " + entity + "]";
    }

    public enum class_3960 {
        field_17559 // outline: the shape the crosshair outlines
    }

    public enum class_242 {
        field_1348 // none: fluids are passed through
    }
}
