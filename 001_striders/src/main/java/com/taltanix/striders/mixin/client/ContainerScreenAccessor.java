package com.taltanix.striders.mixin.client;

import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Screen origin, for drawing relative to the GUI. */
@Mixin(class_465.class)
public interface ContainerScreenAccessor {

    /**
     * Both values are read by casting the screen to this interface.
     */
    @Accessor("leftPos")
    int taltanix_striders$left();

    @Accessor("topPos")
    int taltanix_striders$top();
}
