// Stand-in for Fabric API net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin:
// plugins registered here are run by the host's model loading through load(), which gathers the
// extra model ids to load and the after-bake modifiers.
package net.fabricmc.fabric.api.client.model.loading.v1;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1087;
import net.minecraft.class_2960;

@FunctionalInterface
public interface ModelLoadingPlugin {
    List<ModelLoadingPlugin> PLUGINS = new CopyOnWriteArrayList<>();

    static void register(ModelLoadingPlugin plugin) {
        PLUGINS.add(plugin);
    }

    /** Host: runs every registered plugin against a fresh context and returns it. */
    static Loading load() {
        Loading loading = new Loading();
        for (ModelLoadingPlugin plugin : PLUGINS) plugin.onInitializeModelLoader(loading);
        return loading;
    }

    void onInitializeModelLoader(Context pluginContext);

    interface Context {
        void addModels(Collection<? extends class_2960> ids);

        Event<ModelModifier.AfterBake> modifyModelAfterBake();
    }

    /** One model load: the extra ids asked for, and the after-bake modifiers chained in order. */
    final class Loading implements Context {
        public final Set<class_2960> extraModels = new LinkedHashSet<>();
        private final Event<ModelModifier.AfterBake> afterBake = new Event<>(listeners -> (model, context) -> {
            class_1087 current = model;
            for (ModelModifier.AfterBake l : listeners) current = l.modifyModelAfterBake(current, context);
            return current;
        });

        @Override
        public void addModels(Collection<? extends class_2960> ids) {
            extraModels.addAll(ids);
        }

        @Override
        public Event<ModelModifier.AfterBake> modifyModelAfterBake() {
            return afterBake;
        }

        /** Host: the model baked under {@code id} after every after-bake modifier. */
        public class_1087 afterBake(class_1087 model, class_2960 id) {
            return afterBake.invoker().modifyModelAfterBake(model, () -> id);
        }
    }
}
