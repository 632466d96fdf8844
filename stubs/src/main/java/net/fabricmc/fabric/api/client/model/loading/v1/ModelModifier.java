// Stand-in for Fabric API net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier: hooks that
// may replace a model; only the after-bake hook is used.
package net.fabricmc.fabric.api.client.model.loading.v1;

import net.minecraft.class_1087;
import net.minecraft.class_2960;

public final class ModelModifier {
    private ModelModifier() {}

    @FunctionalInterface
    public interface AfterBake {
        /** Returns the model to use in place of {@code model} (or {@code model} itself). */
        class_1087 modifyModelAfterBake(class_1087 model, Context context);

        /** What is being baked: its id (a model identifier for block-state and item models). */
        interface Context {
            class_2960 id();
        }
    }
}
