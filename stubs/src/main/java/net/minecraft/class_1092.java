// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.model.BakedModelManager (intermediary class_1092):
// baked models by id (filled by whoever loads models); an empty "missing" model stands in for absent ones.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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
}
