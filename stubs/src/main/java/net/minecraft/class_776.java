// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.block.BlockRenderManager (intermediary class_776):
// block models by state (filled by whoever loads models) and drawing a block as an entity; every such draw is
// recorded, and blocks that render as a model emit their quads into the solid layer.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.joml.Matrix4f;

public class class_776 {
    private final class_1092 models;
    private final class_778 modelRenderer = new class_778();
    public final Map<class_2680, class_1087> blockModels = new ConcurrentHashMap<>();
    public final List<Drawn> drawn = new ArrayList<>();

    public record Drawn(class_2680 state, Matrix4f pose, int light, int overlay) {}

    public class_776(class_1092 models) {
        this.models = models;
    }

    public class_778 method_3350() { return modelRenderer; }

    public class_1087 method_3349(class_2680 state) { return blockModels.getOrDefault(state, models.method_4744()); }

    public void method_3353(class_2680 state, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
        drawn.add(new Drawn(state, new Matrix4f(matrices.method_23760().method_23761()), light, overlay));
        if (state.method_26217() != class_2464.field_11458) return;
        modelRenderer.method_3367(matrices.method_23760(), vertexConsumers.getBuffer(class_1921.method_23577()), state,
                method_3349(state), 1f, 1f, 1f, light, overlay);
    }
}
