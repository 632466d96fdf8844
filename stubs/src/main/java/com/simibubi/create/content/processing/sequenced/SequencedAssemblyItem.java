// Stand-in for Create 6 com.simibubi.create.content.processing.sequenced.SequencedAssemblyItem: the half-made item of a sequenced assembly recipe.
package com.simibubi.create.content.processing.sequenced;

import net.minecraft.class_1792;

public class SequencedAssemblyItem extends class_1792 {

    public SequencedAssemblyItem(class_1792.class_1793 settings) {
        super(settings);
    }
}
