// Stand-in for Fabric API net.fabricmc.fabric.api.client.model.BakedModelManagerHelper: a baked
// model by its id from the model manager (null when no such model was baked).
package net.fabricmc.fabric.api.client.model;

import net.minecraft.class_1087;
import net.minecraft.class_1092;
import net.minecraft.class_2960;

public final class BakedModelManagerHelper {
    private BakedModelManagerHelper() {}

    public static class_1087 getModel(class_1092 manager, class_2960 id) {
        return manager.getModel(id);
    }
}
