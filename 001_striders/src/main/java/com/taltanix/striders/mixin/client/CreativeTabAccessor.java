/*
 * Exposes the static selectedTab field through a static accessor, so code outside the screen, such
 * as ItemPickerMenuMixin, can check which tab is open.
 */
package com.taltanix.striders.mixin.client;

import net.minecraft.class_1761;
import net.minecraft.class_481;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Read-only access to the currently selected creative tab. */
@Mixin(class_481.class)
public interface CreativeTabAccessor {

    @Accessor("selectedTab")
    static class_1761 taltanix_striders$selectedTab() {
        // The mixin generates this accessor's body, so this line only runs if the mixin was not
        // applied.
        throw new AssertionError();
    }
}
