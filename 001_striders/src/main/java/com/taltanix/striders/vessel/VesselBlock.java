/*
 * Defines the block class for non-kinetic vessel parts. The base adds an ACTIVE property, sends
 * every right-click to VesselLogic.use, takes its outline from VesselShapes by kind and facing,
 * and outputs the block entity's signal as redstone and comparator power for sensor and helm
 * kinds. The three nested subclasses differ only in facing: Plain reports up, Horizontal stores a
 * 4-way FACING and Directional a 6-way one. On removal, any stored ammo is dropped before the
 * block entity is cleaned up.
 */
package com.taltanix.striders.vessel;

import com.simibubi.create.foundation.block.IBE;

import net.minecraft.class_1264;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2753;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

/**
 * Non-kinetic vessel blocks in three shape families:
 * <ul>
 *   <li>{@link Plain} — non-directional</li>
 *   <li>{@link Horizontal} — 4-way</li>
 *   <li>{@link Directional} — 6-way</li>
 * </ul>
 * {@link #facing} gives the block's facing regardless of family.
 */
public abstract class VesselBlock extends class_2248 implements IBE<VesselBE> {
    /**
     * Defaults to false in every family. VesselContent gives HOT_AIR_BURNER a light level of 13
     * while it is true.
     */
    public static final class_2746 ACTIVE = class_2746.method_11825("active");

    /**
     * Selects the outline shape and whether the block emits redstone. VesselBE reads it to choose
     * its logic.
     */
    public final VKind kind;

    protected VesselBlock(class_4970.class_2251 props, VKind kind) {
        super(props);
        this.kind = kind;
        method_9590(method_9564().method_11657(ACTIVE, false));
    }

    /** Registry factory: shape family by {@link VKind#facing}. */
    public static VesselBlock of(class_4970.class_2251 props, VKind kind) {
        // The switch covers every Facing value; a new Facing value needs a case here.
        return switch (kind.facing) {
            case NONE -> new Plain(props, kind);
            case HORIZONTAL -> new Horizontal(props, kind);
            case ALL -> new Directional(props, kind);
        };
    }

    /** Direction the block faces; non-directional blocks face up. */
    public class_2350 facing(class_2680 state) {
        return class_2350.field_11036;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> b) {
        // Subclasses call this through super, so ACTIVE is always present alongside their FACING.
        b.method_11667(ACTIVE);
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player,
            class_1268 hand, class_3965 hit) {
        // The state and hit side are ignored; only the position, player and hand are passed on.
        return VesselLogic.use(level, pos, player, hand);
    }

    // ---- redstone and comparator output for sensors/helm ----
    @Override
    public boolean method_9506(class_2680 state) {
        return kind.sensor() || kind.helm();
    }

    @Override
    public int method_9524(class_2680 state, class_1922 level, class_2338 pos, class_2350 dir) {
        // Gives the same strength to every side. Returns 0 for non-emitting kinds or when the
        // block entity is missing or not a VesselBE.
        return method_9506(state) && level.method_8321(pos) instanceof VesselBE be
                ? be.data.signal : 0;
    }

    @Override
    public boolean method_9498(class_2680 state) {
        return method_9506(state);
    }

    @Override
    public int method_9572(class_2680 state, class_1937 level, class_2338 pos) {
        // The comparator reads the same signal; the up direction doesn't matter because the power
        // ignores direction.
        return method_9524(state, level, pos, class_2350.field_11036);
    }

    // Outline shape per kind and facing.
    @Override
    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 ctx) {
        // Plain kinds always pass up as their facing.
        return VesselShapes.shape(kind, facing(state));
    }

    @Override
    public void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean moved) {
        // Drop stored ammo when the block is replaced.
        if (!state.method_27852(newState.method_26204()) && level.method_8321(pos) instanceof VesselBE be
                && !be.data.ammo.method_7960()) {
            class_1264.method_5449(level, pos.method_10263() + 0.5, pos.method_10264() + 0.5,
                    pos.method_10260() + 0.5, be.data.ammo.method_7972());
        }
        // Runs after the drop, so the block entity is still readable above.
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<VesselBE> getBlockEntityClass() {
        return VesselBE.class;
    }

    @Override
    public class_2591<? extends VesselBE> getBlockEntityType() {
        return VesselContent.VESSEL_BE;
    }

    // ---- shape family: non-directional ----------------------------------------------------
    public static class Plain extends VesselBlock {
        Plain(class_4970.class_2251 props, VKind kind) {
            super(props, kind);
        }
    }

    // ---- shape family: horizontal ---------------------------------------------------------
    public static class Horizontal extends VesselBlock {
        public static final class_2753 FACING = class_2741.field_12481;

        Horizontal(class_4970.class_2251 props, VKind kind) {
            super(props, kind);
            // The default state faces north until placement sets FACING.
            method_9590(method_9564().method_11657(FACING, class_2350.field_11043));
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> b) {
            super.method_9515(b);
            b.method_11667(FACING);
        }

        @Override
        public class_2680 method_9605(class_1750 ctx) {
            // Faces back toward the placer; a player looking north places a block facing south.
            return method_9564().method_11657(FACING, ctx.method_8042().method_10153());
        }

        @Override
        public class_2350 facing(class_2680 state) {
            return state.method_11654(FACING);
        }

        @Override
        public class_2680 method_9598(class_2680 state, class_2470 rot) {
            // Rotation and mirroring both remap FACING, so structures keep their orientation.
            return state.method_11657(FACING, rot.method_10503(state.method_11654(FACING)));
        }

        @Override
        public class_2680 method_9569(class_2680 state, class_2415 mirror) {
            return state.method_26186(mirror.method_10345(state.method_11654(FACING)));
        }
    }

    // ---- shape family: full 6-way (faces the clicked side; sneaking flips it) -------------
    public static class Directional extends VesselBlock {
        public static final class_2753 FACING = class_2741.field_12525;

        Directional(class_4970.class_2251 props, VKind kind) {
            super(props, kind);
            // The default state faces up until placement sets FACING.
            method_9590(method_9564().method_11657(FACING, class_2350.field_11036));
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> b) {
            super.method_9515(b);
            b.method_11667(FACING);
        }

        @Override
        public class_2680 method_9605(class_1750 ctx) {
            class_2350 dir = ctx.method_8038();
            // With no placing entity, the clicked face is used unflipped.
            if (ctx.method_8036() != null && ctx.method_8036().method_5715()) dir = dir.method_10153();
            return method_9564().method_11657(FACING, dir);
        }

        @Override
        public class_2350 facing(class_2680 state) {
            return state.method_11654(FACING);
        }

        @Override
        public class_2680 method_9598(class_2680 state, class_2470 rot) {
            return state.method_11657(FACING, rot.method_10503(state.method_11654(FACING)));
        }

        @Override
        public class_2680 method_9569(class_2680 state, class_2415 mirror) {
            return state.method_26186(mirror.method_10345(state.method_11654(FACING)));
        }
    }

    // ---- shared facing extraction for any block state ---------------------------------------
    public static class_2350 facingOf(class_2680 state) {
        // Vessel blocks answer through their own facing. Other states use a 6-way FACING first,
        // then a 4-way one, and otherwise up.
        if (state.method_26204() instanceof VesselBlock vb) return vb.facing(state);
        if (state.method_28498(Directional.FACING)) return state.method_11654(Directional.FACING);
        if (state.method_28498(Horizontal.FACING)) return state.method_11654(Horizontal.FACING);
        return class_2350.field_11036;
    }
}
