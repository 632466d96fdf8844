// Stand-in for Create 6 com.simibubi.create.content.contraptions.actors.seat.SeatBlock: a seat block that seats the
// player who uses it (unless sneaking or the seat is taken), and seating an entity on a seat.
package com.simibubi.create.content.contraptions.actors.seat;

import com.simibubi.create.AllEntityTypes;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

public class SeatBlock extends class_2248 {
    public SeatBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        boolean taken = world.method_18467(SeatEntity.class, new class_238(pos)).stream().anyMatch(seat -> !seat.method_5685().isEmpty());
        if (player.method_5715() || taken) {
            return class_1269.field_5811;
        }
        sitDown(world, pos, player);
        return class_1269.method_29236(world.field_9236);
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
