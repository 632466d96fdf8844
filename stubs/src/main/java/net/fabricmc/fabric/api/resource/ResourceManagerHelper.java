// Stand-in for Fabric API net.fabricmc.fabric.api.resource.ResourceManagerHelper: the reload
// listeners registered for one resource type, run by the host when its resources (re)load.
package net.fabricmc.fabric.api.resource;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_4013;

public final class ResourceManagerHelper {
    private static final Map<class_3264, ResourceManagerHelper> BY_TYPE = new ConcurrentHashMap<>();

    private final List<IdentifiableResourceReloadListener> listeners = new CopyOnWriteArrayList<>();

    private ResourceManagerHelper() {}

    public static ResourceManagerHelper get(class_3264 type) {
        return BY_TYPE.computeIfAbsent(type, t -> new ResourceManagerHelper());
    }

    public void registerReloadListener(IdentifiableResourceReloadListener listener) {
        for (IdentifiableResourceReloadListener l : listeners) {
            if (l.getFabricId().equals(listener.getFabricId()))
                throw new IllegalStateException("Duplicate reload listener " + listener.getFabricId());
        }
        listeners.add(listener);
    }

    /** Host: runs the synchronous listeners, in registration order, against the reloaded resources. */
    public void reload(class_3300 manager) {
        for (IdentifiableResourceReloadListener l : listeners) {
            if (l instanceof class_4013 sync) sync.method_14491(manager);
        }
    }
}
