package com.taltanix.striders.liw;

import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.entity.FakePlayer;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2341;
import net.minecraft.class_2350;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2738;
import net.minecraft.class_2746;
import net.minecraft.class_2769;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

/** Placeable physics assembler. Used by a deployer or another fake player it toggles assembly on
 *  the server; a real player sneaking on the client triggers the client-side start hook. */
public class PhysicsAssemblerBlock extends class_2341 {
    public static final class_2746 ASSEMBLED = class_2746.method_11825("assembled");

    /** Outline shapes per attach face and facing. */
    private static final class_265 FLOOR_NS = method_9541(3, 0, 2, 13, 4, 14);
    /**
     * Same box as FLOOR_NS turned a quarter turn: the 10 by 12 footprint becomes 12 by 10; the
     * CEIL pair repeats this.
     */
    private static final class_265 FLOOR_EW = method_9541(2, 0, 3, 14, 4, 13);
    private static final class_265 CEIL_NS = method_9541(3, 12, 2, 13, 16, 14);
    private static final class_265 CEIL_EW = method_9541(2, 12, 3, 14, 16, 13);
    /**
     * Wall plates are 4 deep against the side opposite the facing; for example WALL_N spans 12 to
     * 16 on Z.
     */
    private static final class_265 WALL_N = method_9541(3, 2, 12, 13, 14, 16);
    private static final class_265 WALL_S = method_9541(3, 2, 0, 13, 14, 4);
    private static final class_265 WALL_E = method_9541(0, 2, 3, 4, 14, 13);
    private static final class_265 WALL_W = method_9541(12, 2, 3, 16, 14, 13);

    public PhysicsAssemblerBlock(class_4970.class_2251 properties) {
        super(properties);
        this.method_9590(this.field_10647.method_11664()
            .method_11657(field_11177, class_2350.field_11043)
            .method_11657(field_11007, class_2738.field_12475)
            .method_11657(ASSEMBLED, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Every property given a value in the constructor's default state must be declared here.
        builder.method_11667(new class_2769[]{field_11177, field_11007, ASSEMBLED});
    }

    /** The side the sticky plate faces for a given state: down for floor mounts, up for ceiling
     *  mounts, opposite the horizontal facing for wall mounts. */
    public static class_2350 stickyFacing(class_2680 state) {
        // The three cases cover every value of field_11007, so no default branch is needed.
        return switch (state.method_11654(field_11007)) {
            case field_12473 -> class_2350.field_11036;
            case field_12475 -> class_2350.field_11033;
            case field_12471 -> state.method_11654(field_11177).method_10153();
        };
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        class_2350 d = state.method_11654(field_11177);
        boolean ns = d.method_10166() == class_2350.class_2351.field_11051;
        return switch (state.method_11654(field_11007)) {
            case field_12475 -> ns ? FLOOR_NS : FLOOR_EW;
            case field_12473 -> ns ? CEIL_NS : CEIL_EW;
            case field_12471 -> switch (d) {
                case field_11035 -> WALL_S;
                case field_11034 -> WALL_E;
                case field_11039 -> WALL_W;
                // field_11043 and any other value share the WALL_N shape.
                default -> WALL_N;
            };
        };
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // Only one hand value proceeds, so a single use is not handled once per hand.
        if (hand != class_1268.field_5808) return class_1269.field_5811;
        // Deployers and other fake players toggle assembly server-side; a real player only
        // triggers the client start hook when sneaking on the client.
        boolean deployed = player.getClass().getName().contains("DeployerFakePlayer")
            || player instanceof FakePlayer;
        if (!deployed) {
            if (level.field_9236 && player.method_7340()) clientStart.accept(player, pos);
            // Non-fake players get this result on both sides whether or not the hook ran; they
            // never reach toggle().
            return class_1269.method_29236(level.field_9236);
        }
        if (level instanceof class_3218 serverLevel) {
            // A fake player that is not a class_3222 is passed on as null.
            PhysicsAssembly.toggle(serverLevel, pos, player instanceof class_3222 sp ? sp : null);
        }
        return class_1269.field_5812;
    }

    /** Client-side start hook; a no-op unless the client installs one. */
    public static BiConsumer<class_1657, class_2338> clientStart = (player, pos) -> {};
}
