// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.EntityLike (intermediary class_5568): what the world's
// entity index asks of an entity.
package net.minecraft;

import java.util.UUID;

public interface class_5568 {
    UUID method_5667();

    class_2338 method_24515();

    class_238 method_5829();
}
