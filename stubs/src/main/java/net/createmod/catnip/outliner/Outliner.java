// Stand-in for Catnip net.createmod.catnip.outliner.Outliner: keeps the outlines asked for, one per slot key, with their look (no drawing).
package net.createmod.catnip.outliner;

import java.util.HashMap;
import java.util.Map;

import net.createmod.catnip.render.BindableTexture;
import net.minecraft.class_238;

public class Outliner {
    private static final Outliner INSTANCE = new Outliner();
    private final Map<Object, Outline> outlines = new HashMap<>();

    public static Outliner getInstance() {
        return INSTANCE;
    }

    /** Shows a box under the slot key; the same key replaces the earlier box. */
    public OutlineParams showAABB(Object slot, class_238 box) {
        Outline outline = new Outline(box);
        outlines.put(slot, outline);
        return outline.params;
    }

    public Map<Object, Outline> getOutlines() {
        return outlines;
    }

    public static class Outline {
        public final class_238 box;
        public final OutlineParams params = new OutlineParams();

        Outline(class_238 box) {
            this.box = box;
        }
    }

    public static class OutlineParams {
        public int color = 0xFFFFFF;
        public float lineWidth = 1 / 32f;
        public BindableTexture faceTexture;

        public OutlineParams colored(int color) {
            this.color = color;
            return this;
        }

        public OutlineParams lineWidth(float width) {
            this.lineWidth = width;
            return this;
        }

        public OutlineParams withFaceTexture(BindableTexture texture) {
            this.faceTexture = texture;
            return this;
        }
    }
}
