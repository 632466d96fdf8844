// Stand-in for Create 6 com.simibubi.create.content.contraptions.actors.seat.SeatBlock: a seat block, and seating an
// entity on a seat.
package com.simibubi.create.content.contraptions.actors.seat;

import com.simibubi.create.AllEntityTypes;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_4970;

public class SeatBlock extends class_2248 {
    public SeatBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    /** On the server: spawns a seat entity on the block and makes the entity ride it. */
    public static void sitDown(class_1937 world, class_2338 pos, class_1297 entity) {
        if (world.field_9236) {
            return;
        }
        SeatEntity seat = AllEntityTypes.SEAT.get().method_5883(world);
        seat.method_5814(pos.method_10263() + .5, pos.method_10264(), pos.method_10260() + .5);
        world.method_8649(seat);
        entity.method_5804(seat);
    }
}
