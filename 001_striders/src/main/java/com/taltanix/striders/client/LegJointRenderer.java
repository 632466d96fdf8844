package com.taltanix.striders.client;

import com.taltanix.striders.Striders;
import com.taltanix.striders.liw.LegJointBlock;
import com.taltanix.striders.liw.LegJointBlockEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.model.BakedModelManagerHelper;
import net.minecraft.class_1087;
import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_827;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws a leg joint from its base, knuckle and tip parts. A root's bend is
 * pushed here through publishRoot and used while it is fresh; otherwise the
 * joint shows its rest offset.
 */
public class LegJointRenderer implements class_827<LegJointBlockEntity> {
    private static final class_2960 HINGE_BASE = Striders.id("block/leg_hinge_base");
    private static final class_2960 HINGE_KNUCKLE = Striders.id("block/leg_hinge_knuckle");
    private static final class_2960 HINGE_TIP = Striders.id("block/leg_hinge_tip");

    private static final class_2960 SWIVEL_BASE = Striders.id("block/leg_swivel_base");
    private static final class_2960 SWIVEL_KNUCKLE = Striders.id("block/leg_swivel_knuckle");
    private static final class_2960 SWIVEL_TIP = Striders.id("block/leg_swivel_tip");

    private static final class_2960 SIDED_BASE = Striders.id("block/leg_swivel_sided_base");
    private static final class_2960 SIDED_KNUCKLE = Striders.id("block/leg_swivel_sided_knuckle");
    private static final class_2960 SIDED_TIP = Striders.id("block/leg_swivel_sided_tip");

    /** Every part model this renderer draws. */
    public static final List<class_2960> PARTS = List.of(HINGE_BASE, HINGE_KNUCKLE, HINGE_TIP,
            SWIVEL_BASE, SWIVEL_KNUCKLE, SWIVEL_TIP,
            SIDED_BASE, SIDED_KNUCKLE, SIDED_TIP);

    /** A published bend: an angle about an axis, stamped with the level time. */
    private record RootBend(float angle, Vector3f axis, long time) {}
    /**
     * Static and shared by every joint renderer. Entries are replaced per position, never expire
     * on their own, and are only dropped by the cap below.
     */
    private static final Map<class_2338, RootBend> ROOTS = new HashMap<>();

    /** Records a root's bend; it is used while the level time is within ten ticks of time. */
    public static void publishRoot(class_2338 pos, float angle, Vector3f axis, long time) {
        ROOTS.put(pos.method_10062(), new RootBend(angle, axis, time));
        // Past 4096 entries the whole map is emptied at once. Joints then show their rest offset
        // until their roots publish again.
        if (ROOTS.size() > 4096) ROOTS.clear(); // crude cap
    }

    public LegJointRenderer(class_5614.class_5615 context) {}

    @Override
    public int method_33893() {
        return 128;
    }

    @Override
    public void method_3569(LegJointBlockEntity be, float tickDelta, class_4587 matrices,
                       class_4597 vertexConsumers, int light, int overlay) {
        class_1937 level = be.method_10997();
        class_2680 state = be.method_11010();
        if (level == null || !(state.method_26204() instanceof LegJointBlock block)) return;
        class_2350 facing = state.method_11654(LegJointBlock.FACING);
        // The stored mount side, else one worked out from the world.
        class_2350 side = be.mount() != null ? be.mount()
                : LegJointBlock.mountSide(level, be.method_11016(), facing);

        Quaternionf face = new Quaternionf();
        Vector3f bendAxis = null;
        RootBend root = ROOTS.get(be.method_11016());
        // Fresh means within 10 ticks either side of the current level time. Stale entries stay in
        // the map but are ignored.
        if (root != null && Math.abs(level.method_8510() - root.time()) < 10) {
            // A fresh published bend wins.
            bendAxis = root.axis();
            face.rotationAxis(root.angle(), bendAxis.x, bendAxis.y, bendAxis.z);
        } else if (be.restOffset() != 0) {
            // Otherwise bend by the rest offset, about the joint's own axis.
            Vector3f axis = block.isSwivel() ? new Vector3f(facing.method_10148(), facing.method_10164(), facing.method_10165())
                    : body(new Vector3f(-facing.method_10148(), -facing.method_10164(), -facing.method_10165()),
                    null, facing).transform(new Vector3f(1, 0, 0));
            // The rest offset is in degrees: 90 becomes about 1.571 radians.
            face.rotationAxis((float) Math.toRadians(be.restOffset()), axis.x, axis.y, axis.z);
        }
        // bendAxis is non-null only for a published bend. With neither a bend nor a rest offset,
        // face stays identity and every part draws unturned.
        draw(matrices, vertexConsumers, light, state, side, bendAxis, face);
    }

    /**
     * Draws one joint: the base unturned, the knuckle turned by half of face,
     * the tip by all of it.
     *
     * @param bendAxis the shared bend axis, or null to take the roll from the
     *                 block's facing.
     */
    public static void draw(class_4587 matrices, class_4597 vertexConsumers,
                            int light, class_2680 state, class_2350 side, @Nullable Vector3f bendAxis, Quaternionf face) {
        if (!(state.method_26204() instanceof LegJointBlock block)) return;
        class_2350 forward = state.method_11654(LegJointBlock.FACING);
        // Halfway through the bend, for the knuckle.
        Quaternionf bend = new Quaternionf().slerp(face, 0.5f);

        boolean swivel = block.isSwivel();
        Vector3f limb = new Vector3f(
                -forward.method_10148(), -forward.method_10164(), -forward.method_10165());
        // Only a mount on a different axis from the facing counts as side-mounted. A mount at
        // either end of the facing's own axis uses the normal frames.
        if (swivel && side.method_10166() != forward.method_10166()) {
            // Side-mounted swivel: all parts share the sided frame.
            Quaternionf locked = sided(side, forward);
            part(matrices, vertexConsumers, light, SIDED_BASE, new Quaternionf(), locked);
            part(matrices, vertexConsumers, light, SIDED_KNUCKLE, bend, locked);
            part(matrices, vertexConsumers, light, SIDED_TIP, face, locked);
            return;
        }
        // A swivel's base frame points against its facing; a hinge's base points at its mount
        // side.
        class_2350 up = swivel ? forward.method_10153() : side;
        // Both frames take their roll from the same bend axis.
        Quaternionf shoulder = body(new Vector3f(up.method_10148(), up.method_10164(), up.method_10165()), bendAxis, forward);
        Quaternionf hand = body(limb, bendAxis, forward);

        part(matrices, vertexConsumers, light, swivel ? SWIVEL_BASE : HINGE_BASE,
                new Quaternionf(), shoulder);
        part(matrices, vertexConsumers, light, swivel ? SWIVEL_KNUCKLE : HINGE_KNUCKLE,
                bend, hand);
        part(matrices, vertexConsumers, light, swivel ? SWIVEL_TIP : HINGE_TIP,
                face, hand);
    }

    private static void part(class_4587 matrices, class_4597 vertexConsumers,
                             int light, class_2960 id, Quaternionf turn, Quaternionf frame) {
        class_1087 model = BakedModelManagerHelper.getModel(
                class_310.method_1551().method_1554(), id);
        // With no baked model for the id, the part is skipped before the push, so the stack stays
        // balanced.
        if (model == null) return;
        matrices.method_22903();
        matrices.method_22904(0.5, 0.5, 0.5);
        // Orient the part by its frame first, then turn it, about the block centre.
        matrices.method_22907(new Quaternionf(turn).mul(frame));
        matrices.method_22904(-0.5, -0.5, -0.5);
        class_310.method_1551().method_1541().method_3350()
                .method_3367(matrices.method_23760(), vertexConsumers.getBuffer(class_1921.method_23581()),
                        null, model, 1f, 1f, 1f, light, class_4608.field_21444);
        matrices.method_22909();
    }

    /**
     * A frame with Z along limb and X taken from the bend axis made
     * perpendicular to it; without a usable axis, X comes from the facing's
     * own frame.
     */
    private static Quaternionf body(Vector3f limb, @Nullable Vector3f bendAxis, class_2350 forward) {
        Vector3f ref = null;
        if (bendAxis != null) {
            // Takes away the component of the axis along limb; limb is a unit direction. A squared
            // length below 1e-4 means the axis is too close to parallel to give a roll.
            Vector3f r = new Vector3f(bendAxis).sub(new Vector3f(limb).mul(bendAxis.dot(limb)));
            if (r.lengthSquared() > 1.0e-4f) {
                ref = r.normalize();
            }
        }
        if (ref == null) {
            // No usable axis: take X from the facing's frame instead.
            Quaternionf frame = facing(forward);
            Vector3f world = frame.transform(new Vector3f(1, 0, 0));
            Vector3f r = world.sub(new Vector3f(limb).mul(world.dot(limb)));
            // If the facing's X is also parallel to limb, the facing frame's Y crossed with limb
            // is used instead, so ref is never zero.
            ref = r.lengthSquared() > 1.0e-4f
                    ? r.normalize() : frame.transform(new Vector3f(0, 1, 0)).cross(limb).normalize();
        }
        // Columns: X = ref, Y = limb × ref, Z = limb.
        return new Quaternionf().setFromNormalized(new Matrix3f(ref, new Vector3f(limb).cross(ref), limb));
    }

    /** Frame for a side-mounted swivel: Z out of the mount, Y against the facing. */
    private static Quaternionf sided(class_2350 mount, class_2350 forward) {
        Vector3f z = new Vector3f(mount.method_10148(), mount.method_10164(), mount.method_10165());
        Vector3f y = new Vector3f(-forward.method_10148(), -forward.method_10164(), -forward.method_10165());
        // x = y × z keeps the frame right-handed. mount must not share an axis with forward, or x
        // is zero; draw only calls this when the axes differ.
        Vector3f x = new Vector3f(y).cross(z);
        return new Quaternionf().setFromNormalized(new Matrix3f(x, y, z));
    }

    private static Quaternionf facing(class_2350 d) {
        // Directions not listed get 0 on that axis. Both angles are negated and applied Y first,
        // then X.
        int x = switch (d) { case field_11036 -> 270; case field_11033 -> 90; default -> 0; };
        int y = switch (d) { case field_11035 -> 180; case field_11034 -> 90; case field_11039 -> 270; default -> 0; };
        return new Quaternionf().rotateYXZ(
                (float) Math.toRadians(-y), (float) Math.toRadians(-x), 0);
    }
}
