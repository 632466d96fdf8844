package com.taltanix.itemnamelift.mixin;

import net.minecraft.class_329;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Shifts the hover item-name banner higher on the HUD.
 *
 * <p>In {@code renderSelectedItemName} the {@code 59} constant is replaced
 * with {@code 81}, moving the name 22 px higher.
 */
@Mixin(class_329.class)
public abstract class GuiMixin {

    /**
     * Replacement Y-offset from the bottom edge for the selected item name.
     * 81 = 59 (vanilla) + 22.
     */
    private static final int ABOVE_HUD = 81;

    // @ModifyConstant lets us touch constants inside a specific method.
    // Every Constant(intValue=59) in renderSelectedItemName is replaced
    // with ABOVE_HUD (81) to float the name 22 px higher.
    @ModifyConstant(
        method = "renderSelectedItemName",
        constant = @Constant(intValue = 59)
    )
    private int taltanix_itemnamelift$aboveHud(final int vanilla) {
        // The incoming value is ignored, so this always returns 81 whatever value reaches it.
        // Because the offset counts up from the bottom edge, a larger number lifts the name
        // higher.
        return ABOVE_HUD;
    }
}
