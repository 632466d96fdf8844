package com.taltanix.striders.mixin;

import net.minecraft.class_3244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Write access to the server's count of ticks a player has spent above ground. */
@Mixin(class_3244.class)
public interface ServerGamePacketListenerAccessor {

    /**
     * Setter only. No getter is declared, so callers cannot read the count through this interface.
     */
    @Accessor("aboveGroundTickCount")
    void taltanix_striders$setAboveGroundTickCount(int ticks);
}
