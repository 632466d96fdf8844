/*
 * Before the creative item grid scrolls, pads its shadowed item list with TabSections when the
 * mod's tab is selected, then stores the row that method_47425 derives from the scroll offset in
 * TabBanners.row for the banner renderer.
 */
package com.taltanix.striders.mixin.client;

import com.taltanix.striders.Striders;
import com.taltanix.striders.TabSections;
import com.taltanix.striders.client.TabBanners;

import net.minecraft.class_1799;
import net.minecraft.class_2371;
import net.minecraft.class_481;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Pad the mod's tab into sections before the grid scrolls, and record
 * the scrolled-to row for the banners.
 */
@Mixin(class_481.class_483.class)
public abstract class ItemPickerMenuMixin {

    @Shadow @Final public class_2371<class_1799> field_2897;

    @Shadow protected abstract int method_47425(float scrollOffs);

    /**
     * At HEAD, the padding is in place before scrollTo lays out the grid for the new offset.
     */
    @Inject(method = "scrollTo", at = @At("HEAD"))
    private void taltanix_striders$sections(float scrollOffs, CallbackInfo ci) {
        if (CreativeTabAccessor.taltanix_striders$selectedTab() == Striders.TAB) {
            TabSections.pad(field_2897);
        }
        // The row is recorded for every tab, not only the mod's, so TabBanners.row tracks the
        // latest scroll.
        TabBanners.row = method_47425(scrollOffs);
    }
}
