/*
 * Draws the spinning parts of two drill blocks: a cutter head on rock cutters, both placed in the
 * world and riding on moving contraptions, and a top on borehead bearings. Each path works out a
 * facing and a spin angle, then hands them to drawPart. drawPart fetches the extra model by id,
 * pivots it about the block centre to the facing, spins it and draws it untinted. The placed
 * renderers also draw a half shaft out of the block's back, turned by the standard kinetic
 * rotation.
 */
package com.taltanix.striders.client;

import com.taltanix.striders.drill.BoreheadBearingBlockEntity;
import com.taltanix.striders.drill.Drilling;
import com.taltanix.striders.drill.RockCutterBlock;
import com.taltanix.striders.drill.RockCutterBlockEntity;
import com.taltanix.striders.drill.RockCutterMovement;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;

import java.util.List;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.math.VecHelper;
import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.fabricmc.fabric.api.client.model.BakedModelManagerHelper;
import net.minecraft.class_1087;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_761;
import net.minecraft.class_7833;
import net.minecraft.class_918;

/** Renders the spinning rock cutter heads and borehead bearing tops. */
public final class DrillRenderers {

    public static final class_2960 CUTTER_HEAD = new class_2960("taltanix_striders", "block/rock_cutter_head");
    public static final class_2960 BOREHEAD_TOP = new class_2960("taltanix_striders", "block/borehead_bearing_top");

    /** The extra models these renderers draw. */
    public static final List<class_2960> PARTS = List.of(CUTTER_HEAD, BOREHEAD_TOP);

    private DrillRenderers() {}

    /**
     * The pose stack is pushed on entry and popped before returning, so the caller's transforms
     * are left as they were.
     */
    static void drawPart(class_4587 ps, class_4588 buffer, class_2960 part, class_2350 facing,
                                 float degrees, int light) {
        // The model is looked up by id from the client's model manager on every draw; if it is not
        // found, nothing is drawn.
        class_1087 model = BakedModelManagerHelper.getModel(class_310.method_1551().method_1554(), part);
        if (model == null) return;

        ps.method_22903();
        // Moves to the block centre, turns to the facing, spins about the facing's local axis,
        // then moves back, so the model turns in place rather than about a corner.
        ps.method_22904(0.5, 0.5, 0.5);
        ps.method_22907(facing.method_23224());
        ps.method_22907(class_7833.field_40716.rotationDegrees(degrees));
        ps.method_22904(-0.5, -0.5, -0.5);
        class_310.method_1551().method_1541().method_3350()
                .method_3367(ps.method_23760(), buffer, null, model, 1f, 1f, 1f, light, class_4608.field_21444);
        ps.method_22909();
    }

    /**
     * Installs the moving-contraption drawing as RockCutterMovement's client render hook; until
     * this runs, that hook holds whatever it was given elsewhere.
     */
    public static void register() {
        // Draws the cutter head on moving contraptions.
        RockCutterMovement.clientRender = (context, world, matrices, buffers) -> {
            class_2680 state = context.state;
            class_2350 facing = state.method_11654(RockCutterBlock.FACING);
            // The head stops while the contraption backs away from what it faces, unless it is stalled.
            float speed = !context.contraption.stalled
                    && VecHelper.isVecPointingTowards(context.relativeMotion, facing.method_10153())
                    ? 0 : context.getAnimationSpeed();
            // Render time in ticks over 20 gives seconds, and times speed gives degrees, wrapped
            // below 360: at 60 ticks and speed 150, 3 × 150 = 450, drawn as 90.
            float angle = AnimationTickHolder.getRenderTime() / 20f * speed % 360;

            class_4587 ps = new class_4587();
            // A fresh stack is seeded with the position and normal matrices of the
            // model-view-projection pose, so the local translation below lands on top of the
            // contraption's transform.
            ps.method_23760().method_23761().set(matrices.getModelViewProjection().method_23760().method_23761());
            ps.method_23760().method_23762().set(matrices.getModelViewProjection().method_23760().method_23762());
            class_2338 at = context.localPos;
            ps.method_46416(at.method_10263(), at.method_10264(), at.method_10260());
            // Light is sampled at the block's local position in the given world.
            int light = class_761.method_23794(world, context.localPos);

            // The glint is switched on when the block entity data carries any enchantment.
            boolean shiny = !Drilling.enchantsOf(context.blockEntityData).isEmpty();
            drawPart(ps, class_918.method_29711(buffers, class_1921.method_23577(), true, shiny),
                    CUTTER_HEAD, facing, angle, light);
        };
    }

    public static class Cutter extends SafeBlockEntityRenderer<RockCutterBlockEntity> {
        /**
         * The renderer context is not used; everything drawn comes from the block entity and
         * shared caches.
         */
        public Cutter(class_5614.class_5615 ctx) {}

        @Override
        protected void renderSafe(RockCutterBlockEntity be, float partial, class_4587 ps,
                                  class_4597 buffers, int light, int overlay) {
            class_2350 facing = be.method_11010().method_11654(RockCutterBlock.FACING);
            // Half shaft out of the back of the block.
            SuperByteBuffer shaft = CachedBuffers.partialFacing(AllPartialModels.SHAFT_HALF,
                    be.method_11010(), facing.method_10153());
            KineticBlockEntityRenderer.standardKineticRotationTransform(shaft, be, light)
                    .renderInto(ps, buffers.getBuffer(class_1921.method_23577()));

            // The kinetic angle comes back in radians about the facing's axis and is converted to
            // degrees below.
            float angle = KineticBlockEntityRenderer.getAngleForBe(be, be.method_11016(), facing.method_10166());
            // Flip the spin for heads facing the negative way along their axis.
            float deg = (float) Math.toDegrees(angle) * facing.method_10171().method_10181();

            // Enchanted cutters get the glint through the same buffer kind the moving cutters use.
            drawPart(ps, class_918.method_29711(buffers, class_1921.method_23577(), true, be.enchanted()),
                    CUTTER_HEAD, facing, deg, light);
        }
    }

    public static class Borehead extends SafeBlockEntityRenderer<BoreheadBearingBlockEntity> {
        public Borehead(class_5614.class_5615 ctx) {}

        @Override
        protected void renderSafe(BoreheadBearingBlockEntity be, float partial, class_4587 ps,
                                  class_4597 buffers, int light, int overlay) {
            class_2680 state = be.method_11010();
            // Unlike the cutter, the facing is read from the standard facing property rather than
            // RockCutterBlock.FACING.
            class_2350 facing = state.method_11654(class_2741.field_12525);
            SuperByteBuffer shaft = CachedBuffers.partialFacing(AllPartialModels.SHAFT_HALF,
                    state, facing.method_10153());
            KineticBlockEntityRenderer.standardKineticRotationTransform(shaft, be, light)
                    .renderInto(ps, buffers.getBuffer(class_1921.method_23577()));

            // Flip the spin for tops facing the negative way along their axis.
            float angle = be.interpolatedAngle(partial - 1) * facing.method_10171().method_10181();
            // The top goes into the plain buffer with no glint, spinning at the bearing's
            // interpolated angle.
            drawPart(ps, buffers.getBuffer(class_1921.method_23577()), BOREHEAD_TOP, facing, angle, light);
        }
    }
}
