package com.taltanix.striders.client;

import com.taltanix.striders.StriderHipBlockEntity;
import com.taltanix.striders.Striders;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;

import java.util.List;

import net.minecraft.class_1087;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;
import org.valkyrienskies.core.api.ships.ClientShip;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/** Draws a strider hip's shaft and, when the hip sits on a client ship, the two-bone leg reaching
 *  from the hip down to its foot: casings between the joints, hinges at hip and knee, and the foot. */
public class StriderHipRenderer extends SafeBlockEntityRenderer<StriderHipBlockEntity> {

    public static final class_2960 HINGE_BASE    = Striders.id("block/leg/hinge_base");
    public static final class_2960 HINGE_KNUCKLE = Striders.id("block/leg/hinge_knuckle");
    public static final class_2960 HINGE_TIP     = Striders.id("block/leg/hinge_tip");
    public static final class_2960 FOOT_PAD      = Striders.id("block/leg/foot_pad");
    public static final class_2960 FOOT_STATIC   = Striders.id("block/leg/foot_static");
    public static final class_2960 CASING        = Striders.id("block/leg/casing");
    /** Every leg part model the renderer draws. */
    public static final List<class_2960> PARTS = List.of(
            HINGE_BASE, HINGE_KNUCKLE, HINGE_TIP, FOOT_PAD, FOOT_STATIC, CASING);

    /** Size the leg parts are drawn at, relative to a full block. */
    static final float SCALE = 0.75f;

    private static final Vector3f UP = new Vector3f(0, 1, 0);
    /** The unit-cube centre; hinge parts pivot there. */
    private static final Vector3f MIDDLE = new Vector3f(0.5f, 0.5f, 0.5f);

    // Material for the leg drawn this frame, set in renderSafe; null draws the models as baked.
    private static Retexture.Look look;

    public StriderHipRenderer(class_5614.class_5615 context) {}

    public int method_33893() {
        // The leg reaches well past the hip block.
        return 128;
    }

    @Override
    protected void renderSafe(StriderHipBlockEntity be, float partial, class_4587 poses, class_4597 buffers, int light, int overlay) {
        KineticBlockEntityRenderer.renderRotatingKineticBlock(be,
                KineticBlockEntityRenderer.shaft(KineticBlockEntityRenderer.getRotationAxisOf(be)),
                poses, buffers.getBuffer(class_1921.method_23577()), light);

        class_2338 pos = be.method_11016();
        // Without a level there is no ship, so only the shaft is drawn.
        Object ship = be.method_10997() == null ? null
                : VSGameUtilsKt.getShipManagingPos(be.method_10997(), pos);
        // The leg is only drawn on a client ship, once the foot has a position.
        if (!(ship instanceof ClientShip clientShip) || !be.foot().ready()) return;

        Vector3f centre = new Vector3f(MIDDLE);
        // The foot, in the hip block's own frame.
        Vector3d local = clientShip.getRenderTransform().getWorldToShip()
                .transformPosition(be.foot().position(partial));
        Vector3f ground = new Vector3f((float) (local.x - pos.method_10263()),
                (float) (local.y - pos.method_10264()), (float) (local.z - pos.method_10260()));
        // The hip stays at block-centre height, pushed out horizontally by the foot's outset.
        Vector3f top = new Vector3f(centre)
                .add((float) be.foot().outset().x(), 0, (float) be.foot().outset().z());
        Vector3f outward = new Vector3f(top.x - centre.x, 0, top.z - centre.z);
        // With no horizontal outset the outward direction would be zero, so +X stands in to give
        // normalize a length.
        if (outward.lengthSquared() < 1e-6f) outward.set(1, 0, 0);
        outward.normalize();

        // look is static and shared by every hip. It is reassigned before each leg, so a hip
        // without a skin draws its parts as baked.
        look = Retexture.Look.of(be.skin(), be.method_10997(), pos);
        drawLeg(buffers.getBuffer(class_1921.method_23581()), poses, centre,
                LegPose.solve(top, ground, outward), outward, light);
    }

    /** A two-bone leg whose ankle stands {@link #ANKLE_HEIGHT} above the ground point, the knee
     *  bending outward and up. */
    public record LegPose(Vector3f hip, Vector3f knee, Vector3f ankle, Vector3f sole, Vector3f hinge) {
        public static final float ANKLE_HEIGHT = 0.75f;

        public static LegPose solve(Vector3f hip, Vector3f groundPoint, Vector3f outward) {
            Vector3f ankle = new Vector3f(groundPoint).add(0, ANKLE_HEIGHT, 0);
            Vector3f line = new Vector3f(ankle).sub(hip);
            float bone = 1.65f;
            // Clamp the reach so the two bones can always meet.
            float length = Math.max(0.05f, Math.min(line.length(), bone * 2 - 0.01f));
            line.normalize();
            ankle.set(hip).add(new Vector3f(line).mul(length));
            Vector3f bend = new Vector3f(outward).add(0, 0.6f, 0);
            // Removing the component along the line leaves the bend perpendicular to it. The added
            // 0.6 tips the knee upward as well as outward.
            bend.sub(new Vector3f(line).mul(bend.dot(line)));
            if (bend.lengthSquared() < 1e-4f) bend.set(outward);
            bend.normalize();
            Vector3f knee = new Vector3f(hip).add(new Vector3f(line).mul(length / 2))
                    .add(new Vector3f(bend).mul((float) Math.sqrt(Math.max(0, bone * bone - length * length / 4))));
            Vector3f hinge = new Vector3f(line).cross(bend);
            // When line and bend are parallel, the hinge falls back to outward × up.
            if (hinge.lengthSquared() < 1e-6f) hinge.set(outward).cross(UP);
            hinge.normalize();
            // The sole is straight below the clamped ankle, ANKLE_HEIGHT down.
            return new LegPose(new Vector3f(hip), knee, ankle,
                    new Vector3f(ankle.x, ankle.y - ANKLE_HEIGHT, ankle.z), hinge);
        }
    }

    private static void drawLeg(class_4588 out, class_4587 poses, Vector3f centre, LegPose leg, Vector3f outward, int light) {
        Vector3f h = leg.hinge();
        // 0.375 is half of SCALE, so each gap holds half of a scaled hinge.
        float reach = 0.375f;
        Vector3f thigh = new Vector3f(leg.knee()).sub(leg.hip()).normalize();
        Vector3f shin = new Vector3f(leg.ankle()).sub(leg.knee()).normalize();
        // Casings stop short of each joint so the hinges fit between them.
        casing(out, poses, new Vector3f(centre).add(new Vector3f(outward).mul(0.5f)),
                new Vector3f(leg.hip()).sub(new Vector3f(outward).mul(reach)), h, light);
        casing(out, poses, new Vector3f(leg.hip()).add(new Vector3f(thigh).mul(reach)),
                new Vector3f(leg.knee()).sub(new Vector3f(thigh).mul(reach)), h, light);
        // There is no hinge at the ankle, so the lower casing runs all the way to it.
        casing(out, poses, new Vector3f(leg.knee()).add(new Vector3f(shin).mul(reach)), leg.ankle(), h, light);
        hinge(out, poses, leg.hip(), h, new Vector3f(outward).negate(), thigh, light);
        hinge(out, poses, leg.knee(), h, new Vector3f(thigh).negate(), shin, light);
        // The foot stays upright and faces outward whatever the shin angle. Pivot (0.5, 0, 0.5)
        // puts its bottom centre on the sole.
        Vector3f side = new Vector3f(UP).cross(outward).normalize();
        part(out, poses, model(FOOT_STATIC), leg.sole(), side, UP, outward, new Vector3f(0.5f, 0, 0.5f), light);
        part(out, poses, model(FOOT_PAD),    leg.sole(), side, UP, outward, new Vector3f(0.5f, 0, 0.5f), light);
    }

    private static void hinge(class_4588 out, class_4587 poses, Vector3f at, Vector3f h, Vector3f towardParent, Vector3f towardChild, int light) {
        part(out, poses, model(HINGE_BASE),    at, h, null, towardParent, MIDDLE, light);
        part(out, poses, model(HINGE_TIP),     at, h, null, new Vector3f(towardChild).negate(), MIDDLE, light);
        part(out, poses, model(HINGE_KNUCKLE), at, h, null, towardParent, MIDDLE, light);
    }

    /** A casing stretched from {@code a} to {@code b}, turned so its side faces the hinge axis. */
    private static void casing(class_4588 out, class_4587 poses, Vector3f a, Vector3f b, Vector3f h, int light) {
        Vector3f dir = new Vector3f(b).sub(a);
        float length = dir.length();
        // Casings shorter than 0.02 are skipped, since their direction could not be normalized
        // reliably.
        if (length < 0.02f) return;
        dir.normalize();
        // The casing's x axis is the hinge axis made perpendicular to the casing direction.
        Vector3f x = orthogonal(h, dir);
        Vector3f z = new Vector3f(x).cross(dir);
        poses.method_22903();
        Vector3f mid = new Vector3f(a).add(b).mul(0.5f);
        poses.method_46416(mid.x, mid.y, mid.z);
        poses.method_22907(rotation(x, dir, z));
        // These steps apply to vertices in reverse order. The unit cube is centred, stretched to
        // the casing length along y and SCALE wide, turned, then moved to the midpoint.
        poses.method_22905(SCALE, length, SCALE);
        poses.method_46416(-0.5f, -0.5f, -0.5f);
        render(out, poses, model(CASING), light);
        poses.method_22909();
    }

    /** Draws a part at {@code at} with its x axis along {@code x}; {@code y} (optional) and
     *  {@code z} are made perpendicular to it. */
    private static void part(class_4588 out, class_4587 poses, class_1087 model, Vector3f at, Vector3f x, Vector3f y, Vector3f z, Vector3f pivot, int light) {
        // With y null, z is made perpendicular to x and y is z × x. With y given, the z passed in
        // is replaced by x × y.
        Vector3f zz = orthogonal(z, x);
        Vector3f yy = y != null ? orthogonal(y, x) : new Vector3f(zz).cross(x).normalize();
        if (y != null) zz = new Vector3f(x).cross(yy).normalize();
        poses.method_22903();
        poses.method_46416(at.x, at.y, at.z);
        poses.method_22907(rotation(x, yy, zz));
        poses.method_22905(SCALE, SCALE, SCALE);
        // Scaling comes before the pivot shift, so the pivot is in model units: MIDDLE for hinges,
        // bottom centre for feet.
        poses.method_46416(-pivot.x, -pivot.y, -pivot.z);
        render(out, poses, model, light);
        poses.method_22909();
    }

    /** The part of {@code v} perpendicular to {@code axis}, normalized; falls back to a fixed
     *  direction when {@code v} is nearly parallel to it. */
    private static Vector3f orthogonal(Vector3f v, Vector3f axis) {
        Vector3f n = new Vector3f(axis).normalize();
        Vector3f r = new Vector3f(v).sub(new Vector3f(n).mul(v.dot(n)));
        if (r.lengthSquared() < 1e-6f)
            r.set(Math.abs(n.y) < 0.9f ? UP : new Vector3f(1, 0, 0)).sub(new Vector3f(n).mul(r.dot(n)));
        return r.normalize();
    }

    /** Rotation taking the unit axes onto an orthonormal basis built from {@code x} and {@code y}. */
    private static Quaternionf rotation(Vector3f x, Vector3f y, Vector3f z) {
        // n2 = x × y and n1 = n2 × x, so y need not be exactly perpendicular to x. The columns
        // send unit X, Y, Z onto n0, n1, n2.
        Vector3f n0 = new Vector3f(x).normalize(), n2 = new Vector3f(n0).cross(new Vector3f(y).normalize()).normalize(), n1 = new Vector3f(n2).cross(n0);
        return new Quaternionf().setFromNormalized(new Matrix3f(n0, n1, n2));
    }

    private static class_1087 model(class_2960 id) {
        return class_310.method_1551().method_1554().getModel(id);
    }

    private static void render(class_4588 out, class_4587 poses, class_1087 model, int light) {
        // With no look, the model is drawn as baked with a white tint.
        if (look != null) {
            Retexture.render(out, poses, model, look, light);
            return;
        }
        class_310.method_1551().method_1541().method_3350().method_3367(
                poses.method_23760(), out, null, model, 1, 1, 1, light, class_4608.field_21444);
    }
}
