// Stand-in for Create 6 com.simibubi.create.content.contraptions.render.ContraptionMatrices: the matrices a contraption is drawn with.
package com.simibubi.create.content.contraptions.render;

import net.minecraft.class_4587;

public class ContraptionMatrices {
    private final class_4587 modelViewProjection;

    public ContraptionMatrices(class_4587 modelViewProjection) {
        this.modelViewProjection = modelViewProjection;
    }

    public class_4587 getModelViewProjection() {
        return modelViewProjection;
    }
}
