// Stand-in for Valkyrien Skies org.valkyrienskies.mod.common.entity.ShipMountingEntity: a small still entity a player rides
// (a seat); on the server it goes away once nobody rides it.
package org.valkyrienskies.mod.common.entity;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;

public class ShipMountingEntity extends class_1297 {
    private boolean isController;

    public ShipMountingEntity(class_1299<?> type, class_1937 level) {
        super(type, level);
    }

    public static class_1299<ShipMountingEntity> createType() {
        return new class_1299<>(ShipMountingEntity::new, 0.5F, 0.5F);
    }

    /** Whether its rider steers the ship through it. */
    public void setController(boolean isController) {
        this.isController = isController;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (!method_37908().field_9236 && method_5685().isEmpty()) method_31472();
    }
}
