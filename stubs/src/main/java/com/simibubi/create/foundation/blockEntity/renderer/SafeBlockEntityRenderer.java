// Stand-in for Create 6 com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer: a block entity renderer that skips block entities without a world or whose block is gone.
package com.simibubi.create.foundation.blockEntity.renderer;

import net.minecraft.class_2586;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_827;

public abstract class SafeBlockEntityRenderer<T extends class_2586> implements class_827<T> {

    @Override
    public final void method_3569(T be, float partialTicks, class_4587 ms, class_4597 buffer, int light, int overlay) {
        if (isInvalid(be)) {
            return;
        }
        renderSafe(be, partialTicks, ms, buffer, light, overlay);
    }

    protected abstract void renderSafe(T be, float partialTicks, class_4587 ms, class_4597 buffer, int light, int overlay);

    public boolean isInvalid(T be) {
        return be.method_10997() == null || be.method_11010().method_26215();
    }
}
