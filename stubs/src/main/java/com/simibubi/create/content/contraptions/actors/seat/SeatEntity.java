// Stand-in for Create 6 com.simibubi.create.content.contraptions.actors.seat.SeatEntity: the invisible entity a seated entity rides.
package com.simibubi.create.content.contraptions.actors.seat;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;

public class SeatEntity extends class_1297 {

    public SeatEntity(class_1299<? extends SeatEntity> type, class_1937 world) {
        super(type, world);
    }
}
