// Stand-in for Valkyrien Skies core org.valkyrienskies.core.api.VsCoreApi: records the ship attachment classes registered with it.
package org.valkyrienskies.core.api;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class VsCoreApi {
    private final Set<Class<?>> attachments = ConcurrentHashMap.newKeySet();

    public void registerAttachment(Class<?> type) {
        attachments.add(type);
    }
}
