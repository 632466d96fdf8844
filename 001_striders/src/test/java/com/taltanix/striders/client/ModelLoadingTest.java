/*
 * Checks model loading and render layers: after a bake with the foot pad model removed, every
 * listed part id still resolves, the missing one to the missing model, and the hip still draws its
 * leg without a pad. It also checks that the casing's block states get connected-texture models
 * with the client's casing shift while its inventory model does not, and that render layers are
 * registered for the mod's blocks when the client starts.
 */
package com.taltanix.striders.client;

import static com.taltanix.striders.client.Draw.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.simibubi.create.foundation.block.connected.CTModel;
import com.taltanix.striders.StriderHipBlockEntity;
import com.taltanix.striders.Striders;
import com.taltanix.striders.liw.LiwContent;
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.model.BakedModelManagerHelper;
import net.minecraft.class_1091;
import net.minecraft.class_1092;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2960;
import net.minecraft.class_4597;
import org.junit.jupiter.api.Test;

class ModelLoadingTest {

    @Test
    void partModelsAreBakedAMissingOneAsABlankPlaceholder() {
        StriderHipBlockEntity hip = hipOnShip(new class_2338(8250, 2, 10));
        // A resource reload with no model for the foot pad.
        class_1092 models = MC.method_1554();
        // Removing the pad's model and rebaking stands for a resource reload that lacks that file.
        models.models.remove(StriderHipRenderer.FOOT_PAD);
        models.bake(MC.method_1541());
        for (List<class_2960> parts : List.of(StriderHipRenderer.PARTS, PilotControlsRenderer.PARTS, SpikeModel.PARTS,
                LegJointRenderer.PARTS, DrillRenderers.PARTS))
            for (class_2960 id : parts) assertNotNull(BakedModelManagerHelper.getModel(models, id), id.toString());
        // The missing part gets the shared missing model itself, not a copy or null.
        assertSame(models.method_4744(), models.getModel(StriderHipRenderer.FOOT_PAD));
        // The hip still draws its leg, with nothing where the pad would be.
        List<class_4597.Vertex> leg = render(hip, 1).vertices(class_1921.method_23581());
        // Both hinge knuckles are still drawn, so one missing part does not stop the rest of the
        // leg.
        assertEquals(2, placed(leg, 10 + StriderHipRenderer.PARTS.indexOf(StriderHipRenderer.HINGE_KNUCKLE)).size());
        assertTrue(placed(leg, 10 + StriderHipRenderer.PARTS.indexOf(StriderHipRenderer.FOOT_PAD)).isEmpty());

        // The casing's block-state models get connected textures; its inventory model does not.
        var casing = LiwContent.KLAXIUM_CASING.method_9564();
        assertTrue(MC.method_1541().method_3349(casing) instanceof CTModel ct
                && ct.getBehaviour().getShift(casing, class_2350.field_11036) == StridersClient.CASING_CT);
        assertFalse(models.method_4742(new class_1091(Striders.id("klaxium_casing"), "inventory")) instanceof CTModel);
    }

    @Test
    void renderLayersAreSetAtClientStart() {
        // The hip and seat share one layer; every block in the content list uses another.
        assertEquals(class_1921.method_23579(), BlockRenderLayerMap.INSTANCE.getBlockLayer(Striders.HIP));
        assertEquals(class_1921.method_23579(), BlockRenderLayerMap.INSTANCE.getBlockLayer(Striders.SEAT));
        for (var block : LiwContent.BLOCKS) assertEquals(class_1921.method_23581(), BlockRenderLayerMap.INSTANCE.getBlockLayer(block), block.toString());
    }
}
