// Stand-in for Create 6 com.simibubi.create.AllBlocks: the Create blocks the stand-ins and the mods' commands use,
// registered under create: ids when Create initialises.
package com.simibubi.create;

import com.simibubi.create.content.contraptions.actors.seat.SeatBlock;
import com.simibubi.create.content.decoration.encasing.CasingBlock;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlock;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;
import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

/**
 * In Create these fields are Registrate BlockEntry wrappers and block entity types live in
 * AllBlockEntityTypes; here they are bare blocks with default settings.
 */
public final class AllBlocks {
    public static final ShaftBlock SHAFT = block("shaft", new ShaftBlock(class_4970.class_2251.method_9637()));
    public static final CasingBlock ANDESITE_CASING = block("andesite_casing", new CasingBlock(class_4970.class_2251.method_9637()));
    public static final CasingBlock BRASS_CASING = block("brass_casing", new CasingBlock(class_4970.class_2251.method_9637()));
    public static final SeatBlock BROWN_SEAT = block("brown_seat", new SeatBlock(class_4970.class_2251.method_9637()));
    public static final CreativeMotorBlock CREATIVE_MOTOR = block("creative_motor", new CreativeMotorBlock(class_4970.class_2251.method_9637()));
    public static final class_2591<CreativeMotorBlockEntity> CREATIVE_MOTOR_BE = class_2378.method_10230(class_7923.field_41181,
            new class_2960("create", "creative_motor"), FabricBlockEntityTypeBuilder.create(
            (pos, state) -> new CreativeMotorBlockEntity(AllBlocks.CREATIVE_MOTOR_BE, pos, state), CREATIVE_MOTOR).build());

    private AllBlocks() {}

    private static <B extends class_2248> B block(String id, B block) {
        return class_2378.method_10230(class_7923.field_41175, new class_2960("create", id), block);
    }

    /** Loads the class, registering the blocks. */
    static void register() {}
}
