// Stand-in for Create 6 com.simibubi.create.foundation.block.connected.CTModel: a baked model that carries a connected-texture behaviour; its quads are the wrapped model's (no texture shifting).
package com.simibubi.create.foundation.block.connected;

import java.util.List;

import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_5819;
import net.minecraft.class_777;

public class CTModel implements class_1087 {
    private final class_1087 wrapped;
    private final ConnectedTextureBehaviour behaviour;

    public CTModel(class_1087 originalModel, ConnectedTextureBehaviour behaviour) {
        this.wrapped = originalModel;
        this.behaviour = behaviour;
    }

    public ConnectedTextureBehaviour getBehaviour() {
        return behaviour;
    }

    @Override
    public List<class_777> method_4707(class_2680 state, class_2350 face, class_5819 random) {
        return wrapped.method_4707(state, face, random);
    }

    @Override
    public class_1058 method_4711() {
        return wrapped.method_4711();
    }
}
