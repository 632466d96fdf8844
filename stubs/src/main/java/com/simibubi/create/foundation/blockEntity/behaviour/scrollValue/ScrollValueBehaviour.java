// Stand-in for Create 6 com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour: an integer setting within bounds, saved with its block entity, with a change callback.
package com.simibubi.create.foundation.blockEntity.behaviour.scrollValue;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;

import java.util.function.IntConsumer;

import net.minecraft.class_2487;
import net.minecraft.class_2561;

public class ScrollValueBehaviour extends BlockEntityBehaviour {
    public final class_2561 label;
    public final ValueBoxTransform slotPositioning;
    public int value;
    protected int min = 0;
    protected int max = 1;
    private IntConsumer callback = v -> {};

    public ScrollValueBehaviour(class_2561 label, SmartBlockEntity be, ValueBoxTransform slot) {
        super(be);
        this.label = label;
        this.slotPositioning = slot;
    }

    public ScrollValueBehaviour between(int min, int max) {
        this.min = min;
        this.max = max;
        return this;
    }

    public ScrollValueBehaviour withCallback(IntConsumer callback) {
        this.callback = callback;
        return this;
    }

    public int getValue() {
        return value;
    }

    /** Clamps to the bounds; a change is saved, synced and reported to the callback. */
    public void setValue(int newValue) {
        newValue = Math.max(min, Math.min(max, newValue));
        if (newValue == value) {
            return;
        }
        value = newValue;
        callback.accept(newValue);
        blockEntity.method_5431();
        blockEntity.sendData();
    }

    @Override
    public void write(class_2487 tag, boolean clientPacket) {
        tag.method_10569("ScrollValue", value);
    }

    @Override
    public void read(class_2487 tag, boolean clientPacket) {
        if (tag.method_10545("ScrollValue")) {
            value = tag.method_10550("ScrollValue");
        }
    }
}
