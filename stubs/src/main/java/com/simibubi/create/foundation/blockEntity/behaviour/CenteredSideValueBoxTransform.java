// Stand-in for Create 6 com.simibubi.create.foundation.blockEntity.behaviour.CenteredSideValueBoxTransform: a value box centred on the faces the predicate allows.
package com.simibubi.create.foundation.blockEntity.behaviour;

import java.util.function.BiPredicate;

import net.minecraft.class_2350;
import net.minecraft.class_2680;

public class CenteredSideValueBoxTransform extends ValueBoxTransform {
    private final BiPredicate<class_2680, class_2350> allowedDirections;

    public CenteredSideValueBoxTransform(BiPredicate<class_2680, class_2350> allowedDirections) {
        this.allowedDirections = allowedDirections;
    }

    @Override
    public boolean isSideActive(class_2680 state, class_2350 side) {
        // Only the face test is kept; no position or rotation for the box is worked out, unlike
        // Create's, which places it on the face.
        return allowedDirections.test(state, side);
    }
}
