/*
 * Draws a walker core: the spinning kinetic shaft first, then, only when the core has legs, a
 * world, a client-side ship managing its position and no physical legs, every block of each leg
 * posed by forward kinematics. For each leg the joint angles are blended between the previous and
 * current solve by partialTicks, except for arms, and the root joint is handed to
 * LegJointRenderer.publishRoot together with the world's game time. A Matrix4f chain then gathers
 * each joint's rotation about its pivot, so every piece of segment i is drawn under the rotations
 * of joints 0 to i. Joint blocks add their own bend through LegJointRenderer, spiked feet go to
 * SpikeModel, and all other pieces go through the block dispatcher with the jet LIT state
 * replaced.
 */
package com.taltanix.striders.client;

import com.taltanix.striders.liw.BuiltWalkerLeg;
import com.taltanix.striders.liw.JetFootBlock;
import com.taltanix.striders.liw.LegJointBlock;
import com.taltanix.striders.liw.SpikedFootBlock;
import com.taltanix.striders.liw.WalkerCoreBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;

import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_776;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.valkyrienskies.core.api.ships.ClientShip;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

public class WalkerCoreRenderer extends SafeBlockEntityRenderer<WalkerCoreBlockEntity> {

    private static final int IK_ITERATIONS = 10;

    public WalkerCoreRenderer(class_5614.class_5615 ctx) {
    }

    public int method_33893() { return 128; }

    @Override
    public boolean method_3563(WalkerCoreBlockEntity be) { return true; }

    @Override
    protected void renderSafe(WalkerCoreBlockEntity be, float partialTicks,
                              class_4587 ps, class_4597 buffer, int light, int overlay) {
        // spinning shaft along the block's rotation axis
        KineticBlockEntityRenderer.renderRotatingKineticBlock(be,
            KineticBlockEntityRenderer.shaft(KineticBlockEntityRenderer.getRotationAxisOf(be)),
            ps, buffer.getBuffer(class_1921.method_23577()), light);

        // With no legs or no world there is nothing to pose, but the shaft above has already been
        // drawn.
        if (be.legs.isEmpty() || be.method_10997() == null)
            return;
        // legs are only drawn here while the core sits on a client ship
        if (VSGameUtilsKt.getShipManagingPos(be.method_10997(), be.method_11016())
            instanceof ClientShip ship) {
            class_2338 core = be.method_11016();
            class_776 dispatcher = class_310.method_1551().method_1541();

            // Physical legs skip the whole leg loop here, so only the shaft is drawn for them.
            if (be.physicalLegs)
                return;
            for (BuiltWalkerLeg leg : be.legs) {
                // A leg whose angles have not been solved yet is skipped.
                if (leg.angles == null)
                    continue;
                // interpolate between the last two solved poses; arms render at their current angles
                double[] ang = leg.angles;
                // The blend needs matching lengths, otherwise the current angles are used
                // unblended; for example prev 0.2, current 0.6 and partialTicks 0.25 give 0.2 +
                // 0.4 * 0.25 = 0.3.
                if (!leg.arm && leg.prevAngles != null && leg.prevAngles.length == leg.angles.length) {
                    ang = new double[leg.angles.length];
                    for (int j = 0; j < ang.length; j++)
                        ang[j] = leg.prevAngles[j] + (leg.angles[j] - leg.prevAngles[j]) * partialTicks;
                }
                // The root pivot is floored to a whole-block offset from the core, so pivot (1.5,
                // -0.5, 2.5) gives offset (1, -1, 2).
                if (leg.pivots.length > 0) {
                    double[] rp = leg.pivots[0];
                    double[] ra = leg.axes[0];
                    LegJointRenderer.publishRoot(
                        core.method_10069((int) Math.floor(rp[0]), (int) Math.floor(rp[1]), (int) Math.floor(rp[2])),
                        (float) ang[0], new Vector3f((float) ra[0], (float) ra[1], (float) ra[2]),
                        be.method_10997().method_8510());
                }
                // The chain starts at identity and is never reset inside a leg, which is what lets
                // each segment inherit all earlier joint rotations.
                Matrix4f chain = new Matrix4f();
                // Both bounds apply, so segments beyond the last pivot are not drawn; ang must
                // hold at least as many entries as this loop visits.
                for (int i = 0; i < leg.segments.size() && i < leg.pivots.length; i++) {
                    double[] p = leg.pivots[i];
                    double[] ax = leg.axes[i];
                    float rot = (float) ang[i];
                    // Translating to the pivot, rotating and translating back keeps the pivot
                    // point fixed while everything around it turns.
                    chain.translate((float) p[0], (float) p[1], (float) p[2])
                        .rotate(rot, (float) ax[0], (float) ax[1], (float) ax[2])
                        .translate((float) -p[0], (float) -p[1], (float) -p[2]);
                    // pieces of this segment render through the chain of all joint rotations so far
                    for (BuiltWalkerLeg.Piece piece : leg.segments.get(i)) {
                        // The push/pop pair around each piece stops this piece's offset from
                        // leaking into the next one.
                        ps.method_22903();
                        ps.method_34425(chain);
                        ps.method_46416(piece.at().method_10263(), piece.at().method_10264(), piece.at().method_10260());
                        if (piece.state().method_26204() instanceof LegJointBlock) {
                            // A result of -1 means no pivot sits at this block's centre, so q
                            // stays identity and the axis stays null.
                            int joint = jointAt(leg, piece.at());
                            Quaternionf q = new Quaternionf();
                            Vector3f axis = null;
                            if (joint >= 0) {
                                double[] a = leg.axes[joint];
                                axis = new Vector3f((float) a[0], (float) a[1], (float) a[2]);
                                // bend by this joint's angle about its axis
                                q.rotationAxis((float) ang[joint], axis.x, axis.y, axis.z);
                            }
                            // The rest facing comes from the leg's mounts map, or else from the
                            // side opposite the block's FACING.
                            class_2350 rest = leg.mounts.getOrDefault(piece.at(),
                                piece.state().method_11654(
                                    LegJointBlock.FACING).method_10153());
                            LegJointRenderer.draw(ps, buffer, light, piece.state(), rest, axis, q);
                        } else if (piece.state().method_26204() instanceof SpikedFootBlock) {
                            SpikeModel.draw(ps, buffer,
                                light, be.spikeTime(partialTicks));
                        } else {
                            class_2680 fillState = piece.state();
                            // Only states that carry the LIT property are changed, and they take
                            // their value from be.jets.lit.
                            if (fillState.method_28498(JetFootBlock.LIT))
                                fillState = fillState.method_11657(JetFootBlock.LIT,
                                    be.jets.lit);
                            dispatcher.method_3353(fillState,
                                ps, buffer, light, class_4608.field_21444);
                        }
                        ps.method_22909();
                    }
                }
            }
        }
    }

    /**
     * Matches a pivot to the centre of the block at, within 0.01 on each axis: pivot (3.5, 1.5,
     * 0.5) matches block (3, 1, 0). The first match wins, and -1 means no match.
     */
    private static int jointAt(BuiltWalkerLeg leg, class_2338 at) {
        for (int j = 0; j < leg.pivots.length; j++) {
            double[] p = leg.pivots[j];
            if (Math.abs(p[0] - at.method_10263() - 0.5) < 0.01
             && Math.abs(p[1] - at.method_10264() - 0.5) < 0.01
             && Math.abs(p[2] - at.method_10260() - 0.5) < 0.01)
                return j;
        }
        return -1;
    }
}
