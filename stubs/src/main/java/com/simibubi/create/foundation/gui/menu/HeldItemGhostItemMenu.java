// Stand-in for Create 6 com.simibubi.create.foundation.gui.menu.HeldItemGhostItemMenu: a ghost item menu whose holder is the item stack in the player's main hand.
package com.simibubi.create.foundation.gui.menu;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2540;
import net.minecraft.class_3917;

public abstract class HeldItemGhostItemMenu extends GhostItemMenu<class_1799> {

    protected HeldItemGhostItemMenu(class_3917<?> type, int id, class_1661 inv, class_2540 extraData) {
        super(type, id, inv, extraData);
    }

    protected HeldItemGhostItemMenu(class_3917<?> type, int id, class_1661 inv, class_1799 stack) {
        super(type, id, inv, stack);
    }

    @Override
    protected class_1799 createOnClient(class_2540 extraData) {
        return extraData.method_10819();
    }

    /** Usable while the player still holds that very stack. */
    @Override
    public boolean method_7597(class_1657 player) {
        return player.method_6047() == contentHolder;
    }
}
