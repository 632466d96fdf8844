// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.model.BakedModelManager (intermediary class_1092):
// baked models by id (filled by whoever loads models); an empty "missing" model stands in for absent ones.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;

public class class_1092 {
    public final Map<class_2960, class_1087> models = new ConcurrentHashMap<>();
    private final class_1087 missing;

    public class_1092() {
        class_1058 sprite = new class_1058(class_1723.field_21668,
                new class_7764(new class_2960("minecraft", "missingno"), new class_1011(16, 16)), 0, 1, 0, 1);
        missing = new class_1087() {
            @Override public List<class_777> method_4707(class_2680 state, class_2350 face, class_5819 random) {
                return List.of();
            }

            @Override public class_1058 method_4711() { return sprite; }
        };
    }

    /** Fabric's lookup by plain id: null when no such model was baked. */
    public class_1087 getModel(class_2960 id) { return models.get(id); }

    public class_1087 method_4742(class_1091 id) { return models.getOrDefault(id, missing); }

    public class_1087 method_4744() { return missing; }

    /** Host: the model bake of a resource load. There are no model files here: a model is the one put in
     *  {@link #models} under its id, else the missing model. Fabric's model loading plugins add their extra ids and
     *  after-bake modifiers; item models are "item id#inventory"; each block state's model (block id#its
     *  properties) goes to {@code blocks} by state. */
    public void bake(class_776 blocks) {
        ModelLoadingPlugin.Loading loading = ModelLoadingPlugin.load();
        for (class_2960 id : loading.extraModels) models.put(id, loading.afterBake(models.getOrDefault(id, missing), id));
        for (class_1792 item : class_7923.field_41178) {
            class_1091 id = new class_1091(class_7923.field_41178.method_10221(item), "inventory");
            models.put(id, loading.afterBake(models.getOrDefault(id, missing), id));
        }
        for (class_2248 block : class_7923.field_41175) {
            class_2960 blockId = class_7923.field_41175.method_10221(block);
            for (class_2680 state : block.method_9595().method_11662()) {
                class_1091 id = new class_1091(blockId, variant(state));
                blocks.blockModels.put(state, loading.afterBake(models.getOrDefault(id, missing), id));
            }
        }
    }

    /** "name=value" of each property, sorted by name and joined by commas. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String variant(class_2680 state) {
        TreeMap<String, String> sorted = new TreeMap<>();
        state.method_11656().forEach((p, v) -> sorted.put(p.method_11899(), ((class_2769) p).method_11901((Comparable) v)));
        return sorted.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining(","));
    }
}
