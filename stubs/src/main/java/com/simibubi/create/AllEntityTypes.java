// Stand-in for Create 6 com.simibubi.create.AllEntityTypes: Create's entity types.
package com.simibubi.create;

import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;
import com.simibubi.create.content.equipment.potatoCannon.PotatoProjectileEntity;

import java.util.function.Supplier;

import net.minecraft.class_1299;

public final class AllEntityTypes {
    private static final class_1299<PotatoProjectileEntity> POTATO = new class_1299<>(PotatoProjectileEntity::new, .25f, .25f);
    private static final class_1299<SeatEntity> SEAT_TYPE = new class_1299<>(SeatEntity::new, .25f, .35f);

    /**
     * Fixed instances built here, not looked up from Create's registered entity types.
     */
    public static final Supplier<class_1299<PotatoProjectileEntity>> POTATO_PROJECTILE = () -> POTATO;
    public static final Supplier<class_1299<SeatEntity>> SEAT = () -> SEAT_TYPE;

    private AllEntityTypes() {}
}
