// Stand-in for Minecraft 1.20.1 net.minecraft.client.world.ClientWorld (intermediary class_638):
// the client's copy of a level (isClient = true).
package net.minecraft;

import java.util.Collection;
import java.util.List;

public class class_638 extends class_1937 {
    public class_638(class_5321<class_1937> registryKey) {
        super(registryKey, true, new class_1928());
    }

    /** One client tick: time follows the server's, then the block entities and entities tick. */
    public void method_8441(java.util.function.BooleanSupplier shouldKeepTicking, long serverTime) {
        time = serverTime;
        tickBlockEntities();
        for (class_1297 e : List.copyOf(entities)) if (!e.method_31481()) e.method_5773();
        entities.removeIf(class_1297::method_31481);
    }

    /** The block entities in this world, for the world renderer. */
    public Collection<class_2586> blockEntityList() { return List.copyOf(blockEntities.values()); }
}
