// Stand-in for Create 6 com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollOptionBehaviour: a scroll value that picks one constant of an enum.
package com.simibubi.create.foundation.blockEntity.behaviour.scrollValue;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;

import net.minecraft.class_2561;

public class ScrollOptionBehaviour<E extends Enum<E> & INamedIconOptions> extends ScrollValueBehaviour {
    private final E[] options;

    public ScrollOptionBehaviour(Class<E> enumType, class_2561 label, SmartBlockEntity be, ValueBoxTransform slot) {
        super(label, be, slot);
        options = enumType.getEnumConstants();
        between(0, options.length - 1);
    }

    public E get() {
        return options[value];
    }
}
