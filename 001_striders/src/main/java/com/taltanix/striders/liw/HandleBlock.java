/*
 * Wall-mounted handle block: its facing is the clicked face, it can be placed and stay only while
 * the block behind it has a collision shape, and it turns to air when that support loses it. Using
 * it with an empty main hand or Create's Extendo Grip runs a client hook, comparator output comes
 * from HandleServer, and two static helpers give the grab point and test whether a ship is a small
 * light structure.
 */
package com.taltanix.striders.liw;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2318;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2753;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;
import org.joml.primitives.AABBic;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/**
 * A handle mounted on the face of a solid block. It can be used with an empty main
 * hand or Create's Extendo Grip, and gives a comparator signal of 15 while held.
 */
public class HandleBlock extends class_2248 {
    /**
     * Points away from the supporting block; the support sits one step opposite to it.
     */
    public static final class_2753 FACING = class_2318.field_10927;

    /** Most non-air, non-handle blocks a ship may have to count as a light structure. */
    public static final int LIGHT_BLOCKS = 12;

    /**
     * Outline per facing, filled once in the static block with an entry for every direction, so
     * the shape lookup needs no default.
     */
    private static final Map<class_2350, class_265> SHAPES = new EnumMap<>(class_2350.class);

    /** Client hook run when a player starts holding a handle; does nothing by default. */
    public static BiConsumer<class_1657, class_2338> clientStart =
            (player, pos) -> {};

    static {
        // Outline per facing, with the handle against the supporting block.
        SHAPES.put(class_2350.field_11036, method_9541(2.5, 0.0, 6.5, 13.5, 6.5, 9.5));
        // Boxes are in sixteenths of a block: for DOWN the bar spans y 9.5 to 16, touching the top
        // face because the support lies above.
        SHAPES.put(class_2350.field_11033, method_9541(2.5, 9.5, 6.5, 13.5, 16.0, 9.5));
        SHAPES.put(class_2350.field_11043, method_9541(2.5, 6.5, 9.5, 13.5, 9.5, 16.0));
        SHAPES.put(class_2350.field_11035, method_9541(2.5, 6.5, 0.0, 13.5, 9.5, 6.5));
        SHAPES.put(class_2350.field_11034, method_9541(0.0, 6.5, 2.5, 6.5, 9.5, 13.5));
        SHAPES.put(class_2350.field_11039, method_9541(9.5, 6.5, 2.5, 16.0, 9.5, 13.5));
    }

    public HandleBlock(class_4970.class_2251 properties) {
        super(properties);
        method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11036));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 context) {
        // Returning null refuses the placement when the clicked face offers no support.
        class_2680 state = method_9564().method_11657(FACING, context.method_8038());
        return method_9558(state, context.method_8045(), context.method_8037()) ? state : null;
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return SHAPES.get(state.method_11654(FACING));
    }

    @Override
    public boolean method_9558(class_2680 state, class_4538 level, class_2338 pos) {
        class_2338 behind = pos.method_10093(state.method_11654(FACING).method_10153());
        // Support means a non-empty collision shape at that position, so air or other shapeless
        // blocks cannot carry a handle.
        return !level.method_8320(behind).method_26220(level, behind).method_1110();
    }

    @Override
    public class_2680 method_9559(class_2680 state, class_2350 from, class_2680 neighbour,
                                          class_1936 level, class_2338 pos, class_2338 neighbourPos) {
        // Only updates coming from the support's side are checked; replacing the state with air
        // removes the handle once the support is gone.
        if (from == state.method_11654(FACING).method_10153() && !method_9558(state, level, pos)) {
            return class_2246.field_10124.method_9564();
        }
        return super.method_9559(state, from, neighbour, level, pos, neighbourPos);
    }

    /** An empty main hand or Create's Extendo Grip. */
    public static boolean canHold(class_1657 player) {
        class_1799 main = player.method_6047();
        // Matched by registry id string, so it needs no compile-time reference to the Create item.
        return main.method_7960()
                || class_7923.field_41178.method_10221(main.method_7909()).toString().equals("create:extendo_grip");
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // Other items return the pass result, leaving the click to the normal item handling.
        if (!canHold(player)) return class_1269.field_5811;
        if (level.field_9236 && player.method_7340()) clientStart.accept(player, pos);
        // The hook runs only client-side; the result is the success value for the current side.
        return class_1269.method_29236(level.field_9236);
    }

    @Override
    public boolean method_9498(class_2680 state) {
        return true;
    }

    @Override
    public int method_9572(class_2680 state, class_1937 level, class_2338 pos) {
        return HandleServer.held(level, pos) ? 15 : 0;
    }

    /** The block centre moved 3/16 of a block toward the supporting block. */
    public static Vector3d grabCenter(class_2338 pos, class_2680 state) {
        class_2350 facing = state.method_11654(FACING);
        // Example: at 0,0,0 facing UP the point is 0.5, 0.3125, 0.5.
        return new Vector3d(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5)
                .fma(-3.0 / 16.0, new Vector3d(facing.method_10148(), facing.method_10164(), facing.method_10165()));
    }

    /**
     * True when {@code pos} is on a ship whose bounding box holds at most 512 blocks
     * and which has between 1 and {@link #LIGHT_BLOCKS} non-air blocks besides handles.
     */
    public static boolean onLightStructure(class_1937 level, class_2338 pos) {
        Ship ship = VSGameUtilsKt.getShipManagingPos(level, pos);
        if (ship == null) return false;
        AABBic box = ship.getShipAABB();
        if (box == null) return false;
        // Bounds are inclusive, hence the plus one, and the long cast avoids int overflow; an 8 by
        // 8 by 8 box gives 512 and passes, while 8 by 8 by 9 gives 576 and fails.
        long volume = (long) (box.maxX() - box.minX() + 1) * (box.maxY() - box.minY() + 1)
                * (box.maxZ() - box.minZ() + 1);
        if (volume > 512L) return false;

        int count = 0;
        class_2338.class_2339 p = new class_2338.class_2339();
        // Scans every position in the box, skipping air and handles, and returns false as soon as
        // the thirteenth counted block appears.
        for (int x = box.minX(); x <= box.maxX(); x++)
            for (int y = box.minY(); y <= box.maxY(); y++)
                for (int z = box.minZ(); z <= box.maxZ(); z++)
                    if (!level.method_8320(p.method_10103(x, y, z)).method_26215()
                            && !(level.method_8320(p).method_26204() instanceof HandleBlock)
                            && ++count > LIGHT_BLOCKS) {
                        return false;
                    }
        // A ship holding nothing but handles gives zero and is not light.
        return count > 0;
    }
}
