/*
 * Renders the block a jet mount holds. The attachment kind picks a fixed jet-foot or climbing-foot
 * default state, or else the entity's own held state. That state is drawn as a whole block after
 * the entity's shown transform, taken for the current block state and partial tick, is applied to
 * the matrix stack.
 */
package com.taltanix.striders.client;

import com.taltanix.striders.liw.JetMountBlockEntity;
import com.taltanix.striders.liw.LiwContent;

import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_827;

/** Draws whatever the jet mount holds, placed by its shown transform. */
public class JetMountRenderer implements class_827<JetMountBlockEntity> {

    public JetMountRenderer(class_5614.class_5615 context) {}

    @Override
    public void method_3569(JetMountBlockEntity be, float tickDelta, class_4587 matrices,
                       class_4597 vertexConsumers, int light, int overlay) {
        class_2680 shown = switch (be.attachment()) {
            case JET -> LiwContent.JET_FOOT.method_9564();
            case SPIKE -> LiwContent.CLIMBING_FOOT.method_9564();
            case BLOCK -> be.held();
            case NONE -> null;
        };
        // NONE gives null and an air state counts as empty, so a bare mount draws nothing and
        // leaves the matrix stack untouched.
        if (shown == null || shown.method_26215()) return;

        // The push and pop keep the shown transform from leaking into whatever is drawn next with
        // the same stack.
        matrices.method_22903();
        matrices.method_34425(be.shownTransform(be.method_11010(), tickDelta));
        class_310.method_1551().method_1541()
                .method_3353(shown, matrices, vertexConsumers, light, overlay);
        matrices.method_22909();
    }
}
