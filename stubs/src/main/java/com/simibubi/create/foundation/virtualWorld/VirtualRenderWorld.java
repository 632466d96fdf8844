// Stand-in for Create 6 com.simibubi.create.foundation.virtualWorld.VirtualRenderWorld: a render-only world holding a contraption's blocks and block entities.
package com.simibubi.create.foundation.virtualWorld;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1920;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3610;

/**
 * Unlike Create's, this is not a world subclass: it keeps only block states and block entities,
 * with no light engine or ticking.
 */
public class VirtualRenderWorld implements class_1920 {
    private final class_1937 level;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();

    public VirtualRenderWorld(class_1937 level) {
        this.level = level;
    }

    public void setBlockState(class_2338 pos, class_2680 state) {
        blocks.put(pos.method_10062(), state);
    }

    public void setBlockEntity(class_2338 pos, class_2586 be) {
        blockEntities.put(pos.method_10062(), be);
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos);
        return state != null ? state : class_2246.field_10124.method_9564();
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    @Override
    public class_3610 method_8316(class_2338 pos) {
        return method_8320(pos).method_26227();
    }

    @Override
    public int method_31605() {
        return level.method_31605();
    }

    @Override
    public int method_31607() {
        return level.method_31607();
    }
}
