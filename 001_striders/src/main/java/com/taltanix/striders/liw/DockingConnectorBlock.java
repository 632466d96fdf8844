/*
 * Block half of the docking port: it carries FACING, POWERED and DOCKED, keeps POWERED equal to
 * the redstone signal at its position, and hands its behaviour to a DockingConnectorBlockEntity
 * that is ticked only on the server. Comparator output reports the link stage, and replacing the
 * block with a different block releases any dock through the entity.
 */
package com.taltanix.striders.liw;

import net.minecraft.class_1750;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2318;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2753;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

public class DockingConnectorBlock extends class_2248 implements class_2343 {
    public static final class_2753 FACING = class_2318.field_10927;
    public static final class_2746 POWERED = class_2741.field_12484;

    /** True while the port is locked to a partner. */
    public static final class_2746 DOCKED = class_2746.method_11825("docked");

    public DockingConnectorBlock(class_4970.class_2251 properties) {
        super(properties);
        method_9590(field_10647.method_11664()
                .method_11657(FACING, class_2350.field_11043)
                .method_11657(POWERED, false)
                .method_11657(DOCKED, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING, POWERED, DOCKED);
    }

    /**
     * Placement also reads the current signal at the target position, so a port set beside an
     * active source starts searching on its first tick without waiting for a neighbour change.
     */
    @Nullable
    @Override
    public class_2680 method_9605(class_1750 context) {
        class_2350 facing = context.method_7715().method_10153();
        // Facing points back toward the placer.
        return method_9564()
                .method_11657(FACING, facing)
                .method_11657(POWERED, context.method_8045().method_49803(context.method_8037()));
    }

    @Override
    public void method_9612(class_2680 state, class_1937 level, class_2338 pos, class_2248 block, class_2338 from, boolean moving) {
        boolean powered = level.method_49803(pos);
        // Writing only on a change keeps neighbour updates from re-triggering this method with the
        // same state; flag 3 notifies neighbours and clients.
        if (powered != state.method_11654(POWERED)) {
            level.method_8652(pos, state.method_11657(POWERED, powered), 3);
        }
    }

    @Override
    public void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean moved) {
        // The block check skips pure property changes, such as the DOCKED rewrite done by the
        // entity's sync, which would otherwise undock the pair it just locked.
        if (!state.method_27852(newState.method_26204()) && !level.field_9236
                && level.method_8321(pos) instanceof DockingConnectorBlockEntity be) {
            be.undock();
        }
        // Called after undock so the entity is still present to be looked up above.
        super.method_9536(state, level, pos, newState, moved);
    }

    @Override
    public boolean method_9498(class_2680 state) {
        return true;
    }

    @Override
    public int method_9572(class_2680 state, class_1937 level, class_2338 pos) {
        if (state.method_11654(DOCKED)) {
            return 15;
        }
        // 7 while latched to a partner but not yet locked.
        return level.method_8321(pos) instanceof DockingConnectorBlockEntity be && be.partner != null ? 7 : 0;
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new DockingConnectorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        // Clients get no ticker, so serverTick and the shared set of active ports are only touched
        // on the server.
        return level.field_9236 ? null : (lvl, pos, st, be) -> {
            if (be instanceof DockingConnectorBlockEntity dock) {
                dock.serverTick();
            }
        };
    }
}
