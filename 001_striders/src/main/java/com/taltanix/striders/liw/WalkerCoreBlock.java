/*
 * Kinetic core block of a walker: it is placed facing the player's horizontal direction, takes a
 * shaft only on that facing side and turns about the facing's axis. A right-click holding a
 * linkable item links that item to the core entity's walker id on the server. An empty-handed
 * click on the server assembles the walker when the block is not on a ship, toggles parking once
 * it is assembled, and otherwise says it is already assembled. Replacing the block with a
 * different one on a ship drops the entity's legs before the normal removal.
 */
package com.taltanix.striders.liw;

import com.simibubi.create.content.kinetics.base.HorizontalKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_259;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4538;
import net.minecraft.class_4970;

import org.valkyrienskies.mod.common.VSGameUtilsKt;

/**
 * The walker's core. Links linkable items to its walker, assembles the walker when used off a ship, and toggles
 * parking once assembled.
 */
public class WalkerCoreBlock extends HorizontalKineticBlock implements IBE<WalkerCoreBlockEntity> {
    public WalkerCoreBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        // The default state with HORIZONTAL_FACING set from the placement context's horizontal
        // facing.
        return this.method_9564().method_11657(HORIZONTAL_FACING, context.method_8042());
    }

    // only the facing side takes a shaft
    @Override
    public boolean hasShaftTowards(class_4538 level, class_2338 pos, class_2680 state, class_2350 face) {
        return face == state.method_11654(HORIZONTAL_FACING);
    }

    @Override
    public class_2350.class_2351 getRotationAxis(class_2680 state) {
        // The rotation axis follows the facing, so a core facing north or south turns about the Z
        // axis.
        return state.method_11654(HORIZONTAL_FACING).method_10166();
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // The outline comes from the named "walker_core" shape set at index 0, rotated by the
        // facing's y value from BlockShapes.yOf.
        return BlockShapes.get("walker_core", 0, BlockShapes.yOf(state.method_11654(HORIZONTAL_FACING)));
    }

    @Override
    public class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return class_259.method_1077();
    }

    @Override
    public Class<WalkerCoreBlockEntity> getBlockEntityClass() {
        return WalkerCoreBlockEntity.class;
    }

    @Override
    public class_2591<? extends WalkerCoreBlockEntity> getBlockEntityType() {
        return LiwContent.WALKER_CORE_BE;
    }

    /** links a held linkable item; empty-handed, assembles the walker or toggles parking */
    @Override
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        class_1799 held = player.method_5998(hand);
        if (held.method_7909() instanceof WalkerLink.Linkable linkable) {
            // Linking runs only on the server and only when a core entity is present; the client
            // does nothing here.
            if (!level.field_9236 && level.method_8321(pos) instanceof WalkerCoreBlockEntity core) {
                linkable.link(held, core.walkerId());
                player.method_7353(linkable.linkedMessage(), true);
                level.method_8396(null, pos, class_3417.field_14627, class_3419.field_15248, 0.4F, 1.6F);
            }
            // The result depends only on the side, whether or not a core entity was found, so both
            // sides agree on the outcome.
            return class_1269.method_29236(level.field_9236);
        }
        // Any other held item passes, which leaves the item's own use free to run.
        if (!held.method_7960()) return class_1269.field_5811;

        // The client reports success at once; all assembly and parking work happens on the server
        // below.
        if (level.field_9236) return class_1269.field_5812;
        if (level.method_8321(pos) instanceof WalkerCoreBlockEntity core) {
            if (VSGameUtilsKt.getShipManagingPos(level, pos) == null) {
                // not on a ship yet: assemble the walker here
                class_2561 fault = WalkerCoreBlockEntity.assemble((class_3218) level, pos, player);
                if (fault != null) player.method_7353(fault, false);
            } else if (core.isAssembled()) {
                // toggle parking on an assembled walker
                core.parked = !core.parked;
                // Sends the flipped parked flag out, so the change does not stay on the server
                // alone.
                core.sendData();
                player.method_7353(class_2561.method_43471(core.parked
                    ? "taltanix_striders.parked.on" : "taltanix_striders.parked.off"), true);
            } else {
                player.method_7353(class_2561.method_43471("taltanix_striders.assembly.already"), true);
            }
            // Every branch that finds a core entity consumes the use, including a failed assembly.
            return class_1269.field_21466;
        }
        return class_1269.field_5811;
    }

    /** breaking the core of a walker on a ship drops its legs */
    @Override
    public void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean moved) {
        // A state change within this same block, or a piston move, keeps the legs; they drop only
        // when the core sits on a ship.
        if (!state.method_27852(newState.method_26204()) && !moved
            && level.method_8321(pos) instanceof WalkerCoreBlockEntity core
            && VSGameUtilsKt.getShipManagingPos(level, pos) != null) core.dropLegs();
        // The parent removal runs in every case, whether or not legs were dropped.
        super.method_9536(state, level, pos, newState, moved);
    }
}
