// Stand-in for Create 6 com.simibubi.create.foundation.block.IBE: a block that owns one type of block entity; creates it, ticks smart block entities and looks them up.
package com.simibubi.create.foundation.block;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_5558;

public interface IBE<T extends class_2586> extends class_2343 {

    Class<T> getBlockEntityClass();

    class_2591<? extends T> getBlockEntityType();

    default void withBlockEntityDo(class_1922 world, class_2338 pos, Consumer<T> action) {
        getBlockEntityOptional(world, pos).ifPresent(action);
    }

    default Optional<T> getBlockEntityOptional(class_1922 world, class_2338 pos) {
        class_2586 be = world.method_8321(pos);
        Class<T> type = getBlockEntityClass();
        return type.isInstance(be) ? Optional.of(type.cast(be)) : Optional.empty();
    }

    @Override
    default class_2586 method_10123(class_2338 pos, class_2680 state) {
        return getBlockEntityType().method_11032(pos, state);
    }

    /** Smart block entities tick on both sides through their own tick(). */
    @Override
    default <S extends class_2586> class_5558<S> method_31645(class_1937 world, class_2680 state, class_2591<S> type) {
        if (!SmartBlockEntity.class.isAssignableFrom(getBlockEntityClass())) {
            return null;
        }
        return (w, pos, s, be) -> {
            if (be instanceof SmartBlockEntity smart) {
                smart.tick();
            }
        };
    }

    /** For onStateReplaced: unless the same block stays, the block entity is destroyed and removed. */
    static void onRemove(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState) {
        if (!(state.method_26204() instanceof class_2343)) {
            return;
        }
        if (state.method_27852(newState.method_26204())) {
            return;
        }
        if (world.method_8321(pos) instanceof SmartBlockEntity smart) {
            smart.destroy();
        }
        world.method_8544(pos);
    }
}
