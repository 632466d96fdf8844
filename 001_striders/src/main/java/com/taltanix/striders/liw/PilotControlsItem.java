/*
 * Item form of the pilot controls block that stores its walker link under the stack's
 * "BlockEntityTag" compound, using the same "linkedWalker" key the block entity saves and reads.
 * The tooltip shows the link through WalkerLink.tooltip.
 */
package com.taltanix.striders.liw;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2487;
import net.minecraft.class_2561;

import org.jetbrains.annotations.Nullable;

/**
 * Pilot controls as an item: the walker link is kept in the block entity tag, so it
 * carries over to the placed block.
 */
public class PilotControlsItem extends class_1747 implements WalkerLink.Linkable {
    public PilotControlsItem(class_2248 block, class_1792.class_1793 properties) {
        super(block, properties);
    }

    @Override
    public void link(class_1799 stack, UUID walker) {
        class_2487 tag = stack.method_7911("BlockEntityTag");
        // Written directly into the compound, so a later link replaces the earlier walker.
        tag.method_25927("linkedWalker", walker);
    }

    @Override
    public @Nullable UUID linked(class_1799 stack) {
        class_2487 tag = stack.method_7941("BlockEntityTag");
        // A stack without the compound counts as unlinked.
        return tag == null ? null : WalkerLink.read(tag);
    }

    @Override
    public class_2561 linkedMessage() {
        return class_2561.method_43471("taltanix_striders.link.controls");
    }

    @Override
    public void method_7851(class_1799 stack, @Nullable class_1937 level, List<class_2561> lines, class_1836 flag) {
        super.method_7851(stack, level, lines, flag);
        WalkerLink.tooltip(linked(stack), lines);
    }
}
