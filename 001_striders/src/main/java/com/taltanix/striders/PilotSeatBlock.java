/*
 * Gives ships a seat block with a horizontal facing and a shape of a cushion plus a backrest, both
 * worked out once per facing. Using the seat on the server spawns a ShipMountingEntity at the
 * cushion, puts the player on it and prints the control keys. The ticker it hands back runs the
 * block entity's serverTick on the server, which is where the keys are read. A mount entity
 * already inside the block's space marks the seat as taken.
 */
package com.taltanix.striders;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2383;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2769;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.valkyrienskies.mod.common.ValkyrienSkiesMod;
import org.valkyrienskies.mod.common.entity.ShipMountingEntity;

/** A seat that mounts its sitter on a ShipMountingEntity, in four facings. */
public class PilotSeatBlock extends class_2383 implements class_2343 {
    /** Seat plus backrest per horizontal facing, indexed by 2D data value. */
    private static final class_265[] SHAPES = new class_265[4];

    static {
        // Fills SHAPES once for all four horizontal facings, indexed by the same 2D data value
        // that the outline lookup uses.
        for (class_2350 facing : class_2350.class_2353.field_11062) {
            // Coordinates are in sixteenths of a block: the cushion leaves a one-pixel margin on
            // each side and rises half a block.
            class_265 seat = class_2248.method_9541(1, 0, 1, 15, 8, 15);
            class_265 side;
            // backrest on the edge of the block opposite the facing
            switch (facing) {
                case field_11043 -> side = class_2248.method_9541(1, 8, 12, 15, 16, 15);
                case field_11035 -> side = class_2248.method_9541(1, 8, 1, 15, 16, 4);
                case field_11034 -> side = class_2248.method_9541(1, 8, 1, 4, 16, 15);
                // The only horizontal facing left here is west, so its backrest is the slab from x
                // 12 to 15.
                default -> side = class_2248.method_9541(12, 8, 1, 15, 16, 15);
            }
            SHAPES[facing.method_10161()] = class_259.method_1084(seat, side);
        }
    }

    public PilotSeatBlock(class_4970.class_2251 properties) {
        super(properties);
        // With no placement context the seat faces north.
        method_9590(field_10647.method_11664().method_11657(field_11177, class_2350.field_11043));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(new class_2769[] { field_11177 });
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        // Placement takes its facing from the placement context, so a rotated seat gets a matching
        // shape and steering direction.
        return method_9564().method_11657(field_11177, context.method_8042());
    }

    @Override
    public class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state.method_11657(field_11177,
                rotation.method_10503(state.method_11654(field_11177)));
    }

    @Override
    public class_2680 method_9569(class_2680 state, class_2415 mirror) {
        // Mirroring is turned into the rotation the mirror applies to the current facing, so only
        // the facing property changes.
        return state.method_26186(mirror.method_10345(state.method_11654(field_11177)));
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return SHAPES[state.method_11654(field_11177).method_10161()];
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player,
                                 class_1268 hand, class_3965 hit) {
        // Sneaking or already riding players get the pass result, so the use is not taken by the
        // seat.
        if (player.method_5715() || player.method_5765()) {
            return class_1269.field_5811;
        }
        // The client only reports success; the mount entity is created on the server and synced.
        if (level.field_9236) {
            return class_1269.field_5812;
        }
        // one sitter per seat
        if (!level.method_18467(ShipMountingEntity.class, new class_238(pos)).isEmpty()) {
            // The true flag shows the notice above the hotbar instead of in chat.
            player.method_7353(class_2561.method_43471("taltanix_striders.seat.taken"), true);
            return class_1269.field_21466;
        }
        ShipMountingEntity seat = ValkyrienSkiesMod.SHIP_MOUNTING_ENTITY_TYPE.method_5883(level);
        if (seat == null) {
            // If the entity type cannot create an instance, the use fails and nothing is spawned.
            return class_1269.field_5814;
        }
        class_2350 facing = state.method_11654(field_11177);
        // mount point at the cushion, facing the way the seat faces
        seat.method_5808(pos.method_10263() + 0.5, pos.method_10264() + 0.35, pos.method_10260() + 0.5,
                facing.method_10144(), 0);
        // the mount entity does not steer; the seat's block entity reads the keys
        seat.setController(false);
        // The entity must be in the level before the player can ride it.
        level.method_8649(seat);
        if (!player.method_5804(seat)) {
            // A failed mount removes the fresh entity; left in place, it would make the taken
            // check above refuse every later sitter.
            seat.method_31472();
            return class_1269.field_5814;
        }
        // Key names are sent as keybind components, so each player sees their own bindings; false
        // puts the list in chat rather than the action bar.
        player.method_7353(class_2561.method_43469("taltanix_striders.seat.controls",
                class_2561.method_43472("key.forward"),
                class_2561.method_43472("key.back"),
                class_2561.method_43472("key.left"),
                class_2561.method_43472("key.right"),
                class_2561.method_43472("key.sprint"),
                class_2561.method_43472("key.jump"),
                class_2561.method_43472("key.taltanix_striders.raise"),
                class_2561.method_43472("key.taltanix_striders.lower"),
                class_2561.method_43472("key.taltanix_striders.gear"),
                class_2561.method_43472("key.sneak")).method_27692(class_124.field_1080), false);
        return class_1269.field_21466;
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new PilotSeatBlockEntity(pos, state);
    }

    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        // A ticker exists only on the server and only for this mod's seat entity type, which is
        // what makes the cast in the lambda hold.
        return level.field_9236 || type != Striders.SEAT_ENTITY ? null
                : (l, p, s, be) -> ((PilotSeatBlockEntity) be).serverTick();
    }
}
