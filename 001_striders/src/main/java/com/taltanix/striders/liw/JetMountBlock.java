/*
 * A mount plate block with three state properties: facing, orientation and plate piece. On
 * placement and on every neighbour update, SHAPE is recomputed by scanning same-oriented mounts
 * along the plate's right, so a row splits into plates up to MAX_PLATFORM wide. Clicking with a
 * foot or a block puts it on the block entity. Sneaking bare-handed takes it back, and breaking
 * the block drops it. turn converts plate-local offsets into world offsets using the model
 * rotations from rotX and rotY; the collision box, the right direction and shape joining are built
 * on it.
 */
package com.taltanix.striders.liw;

import java.util.Locale;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2753;
import net.minecraft.class_2754;
import net.minecraft.class_2769;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3542;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A mount plate that holds a jet foot, a climbing foot or a block. Side-by-side mounts with the same
 * facing join into plates at most three wide.
 */
public class JetMountBlock extends class_2248 implements class_2343 {
    /**
     * The side that was clicked when the mount was placed.
     */
    public static final class_2753 FACING = class_2741.field_12525;
    /** For up/down facing: whether the plate lies along Z. */
    public static final class_2746 ALONG_Z = class_2746.method_11825("along_z");
    public static final class_2754<Shape> SHAPE = class_2754.method_11850("shape", Shape.class);

    /** Widest plate a row of mounts splits into. */
    public static final int MAX_PLATFORM = 3;

    public JetMountBlock(class_4970.class_2251 properties) {
        super(properties);
        this.method_9590(this.field_10647.method_11664()
                .method_11657(FACING, class_2350.field_11035)
                .method_11657(ALONG_Z, false)
                .method_11657(SHAPE, Shape.SINGLE));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // All three properties must be registered here, or the defaults set in the constructor
        // could not be applied.
        builder.method_11667(FACING, ALONG_Z, SHAPE);
    }

    // Block-model rotation to the mounting face.
    public static int rotX(class_2680 state) {
        // Only the two facings that also use ALONG_Z get an X tilt; the rest stay at 0.
        return switch (state.method_11654(FACING)) {
            case field_11036 -> 90;
            case field_11033 -> 270;
            default -> 0;
        };
    }

    public static int rotY(class_2680 state) {
        return switch (state.method_11654(FACING)) {
            // For those two facings, ALONG_Z turns the plate a further 90 degrees about Y.
            case field_11036, field_11033 -> state.method_11654(ALONG_Z) ? 90 : 0;
            case field_11039 -> 90;
            case field_11043 -> 180;
            case field_11034 -> 270;
            default -> 0;
        };
    }

    /** Plate-local (+x is the plate's right, +y up the plate) to world offset from the block center. */
    public static Vector3f turn(class_2680 state, Vector3f p) {
        // Applies the X tilt first, then the Y turn, both negated from the model rotations.
        return new Quaternionf()
                .rotateY((float) Math.toRadians(-rotY(state)))
                .rotateX((float) Math.toRadians(-rotX(state)))
                .transform(p);
    }

    /** The world direction of a plate's own right. */
    public static class_2350 right(class_2680 state) {
        // The rotated unit +x is converted to a block direction, which is the axis shapeAt scans
        // along.
        Vector3f r = turn(state, new Vector3f(1, 0, 0));
        return class_2350.method_10147(r.x, r.y, r.z);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 context) {
        class_2350 side = context.method_8038();
        // ALONG_Z is only set for a vertical clicked side, and only when the context's method_8042
        // direction lies on axis field_11048.
        boolean alongZ = side.method_10166().method_10178()
                && context.method_8042().method_10166() == class_2350.class_2351.field_11048;
        class_2680 state = this.method_9564()
                .method_11657(FACING, side)
                .method_11657(ALONG_Z, alongZ);
        // SHAPE is computed after FACING and ALONG_Z are set, because joins compares those two.
        return state.method_11657(SHAPE, shapeAt(context.method_8045(), context.method_8037(), state));
    }

    @Override
    public class_2680 method_9559(class_2680 state, class_2350 dir, class_2680 neighbour, class_1936 level, class_2338 pos, class_2338 neighbourPos) {
        // Any neighbour change recomputes the piece, so a row re-splits when a mount is added or
        // removed.
        return state.method_11657(SHAPE, shapeAt(level, pos, state));
    }

    /** Which piece of the plate this block is: contiguous runs of at most three. */
    private static Shape shapeAt(class_1922 level, class_2338 pos, class_2680 state) {
        class_2350 rightDir = right(state);
        int left = 0;
        int right = 0;
        while (left < 64 && joins(level.method_8320(pos.method_10079(rightDir, -(left + 1))), state)) left++;
        while (right < 64 && joins(level.method_8320(pos.method_10079(rightDir, right + 1)), state)) right++;
        int total = left + 1 + right;
        // Plates start every MAX_PLATFORM blocks from the row's left end. In a run of 5, the block
        // with left = 4 gets start 3, size min(3, 2) = 2 and at = 1, so it is RIGHT. The rows
        // split 3+2; a run of 4 ends with a SINGLE.
        int start = (left / MAX_PLATFORM) * MAX_PLATFORM;
        int size = Math.min(MAX_PLATFORM, total - start);
        int at = left - start;
        if (size == 1) return Shape.SINGLE;
        return at == 0 ? Shape.LEFT : at == size - 1 ? Shape.RIGHT : Shape.MIDDLE;
    }

    /**
     * Only the block class, FACING and ALONG_Z are compared; the neighbour's SHAPE is ignored.
     */
    private static boolean joins(class_2680 other, class_2680 state) {
        return other.method_26204() instanceof JetMountBlock
                && other.method_11654(FACING) == state.method_11654(FACING)
                && other.method_11654(ALONG_Z) == state.method_11654(ALONG_Z);
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // A thin plate-local slab, 3/16 deep at the back face, is rotated. Min and max are taken
        // because rotation can swap the corners, and +0.5 moves from the block centre to the block
        // corner.
        Vector3f a = turn(state, new Vector3f(-0.5f, -0.25f, -0.5f));
        Vector3f b = turn(state, new Vector3f(0.5f, 0.25f, -0.3125f));
        return class_259.method_1081(
                Math.min(a.x, b.x) + 0.5, Math.min(a.y, b.y) + 0.5, Math.min(a.z, b.z) + 0.5,
                Math.max(a.x, b.x) + 0.5, Math.max(a.y, b.y) + 0.5, Math.max(a.z, b.z) + 0.5);
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        class_1799 stack = player.method_5998(hand);
        // A positioner in hand passes the click on to the item.
        if (stack.method_31574(LiwContent.LEG_POSITIONER)) return class_1269.field_5811;
        if (!stack.method_7960()) {
            // A jet foot maps to JET and a climbing foot to SPIKE; anything else leaves put null.
            JetMountBlockEntity.Attachment put = stack.method_31574(LiwContent.JET_FOOT.method_8389()) ? JetMountBlockEntity.Attachment.JET
                    : stack.method_31574(LiwContent.CLIMBING_FOOT.method_8389()) ? JetMountBlockEntity.Attachment.SPIKE : null;
            // A block in hand, when not sneaking, is held on the mount.
            class_2680 block = put == null && !player.method_5715() && stack.method_7909() instanceof class_1747 item
                    && !(item.method_7711() instanceof JetMountBlock)
                    ? item.method_7711().method_9564() : null;
            // field_5811 when the stack is neither a foot nor a usable block. field_21466 when the
            // mount is missing or occupied, so the click ends here and the item is not used.
            if (put == null && block == null) return class_1269.field_5811;
            if (!(level.method_8321(pos) instanceof JetMountBlockEntity mount)
                    || mount.attachment() != JetMountBlockEntity.Attachment.NONE) return class_1269.field_21466;
            // Only the server changes the block entity and the stack; the client just returns the
            // side-dependent result.
            if (!level.field_9236) {
                if (put != null) mount.setAttachment(put); else mount.hold(block);
                // One item is taken unless the player's field_7477 ability flag is set.
                if (!player.method_31549().field_7477) stack.method_7934(1);
                level.method_8396(null, pos, class_3417.field_21921, class_3419.field_15245, 1.0f, 0.9f);
            }
            return class_1269.method_29236(level.field_9236);
        }
        // Sneaking bare-handed takes the attachment back.
        if (!player.method_5715() || !(level.method_8321(pos) instanceof JetMountBlockEntity mount)
                || mount.attachment() == JetMountBlockEntity.Attachment.NONE) return class_1269.field_5811;
        if (!level.field_9236) {
            // The returned item is built before the attachment is cleared, because attachmentItem
            // reads the current attachment.
            class_1799 back = attachmentItem(mount);
            mount.setAttachment(JetMountBlockEntity.Attachment.NONE);
            // If the inventory can't take the item, it drops at the block instead.
            if (!player.method_31548().method_7394(back)) class_2248.method_9577(level, pos, back);
            level.method_8396(null, pos, class_3417.field_21919, class_3419.field_15245, 1.0f, 1.1f);
            player.method_7353(class_2561.method_43471("taltanix_striders.jet_mount.removed"), true);
        }
        return class_1269.method_29236(level.field_9236);
    }

    /**
     * A BLOCK attachment with no held state gives an empty stack, so nothing is returned.
     */
    private static class_1799 attachmentItem(JetMountBlockEntity mount) {
        return switch (mount.attachment()) {
            case JET -> new class_1799(LiwContent.JET_FOOT);
            case SPIKE -> new class_1799(LiwContent.CLIMBING_FOOT);
            case BLOCK -> mount.held() == null ? class_1799.field_8037 : new class_1799(mount.held().method_26204());
            case NONE -> class_1799.field_8037;
        };
    }

    @Override
    public void method_9576(class_1937 level, class_2338 pos, class_2680 state, class_1657 player) {
        // On the server, and unless the breaker has the field_7477 flag, the attachment drops
        // alongside the block.
        if (!level.field_9236 && !player.method_31549().field_7477
                && level.method_8321(pos) instanceof JetMountBlockEntity mount
                && mount.attachment() != JetMountBlockEntity.Attachment.NONE) {
            class_2248.method_9577(level, pos, attachmentItem(mount));
        }
        super.method_9576(level, pos, state, player);
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new JetMountBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        // The ticker exists only on the client; the server gets null, so no server tick runs.
        return !level.field_9236 ? null : (lvl, pos, st, be) -> {
            if (be instanceof JetMountBlockEntity mount) mount.clientTick();
        };
    }

    /** World position of a model-space point on the mounted engine. */
    public static class_243 enginePoint(class_2338 pos, class_2680 state, JetMountBlockEntity mount, Vector3f modelPoint) {
        // engineTransform maps the model point to an offset within the block, which is then added
        // to the block's corner position.
        Vector3f p = mount.engineTransform(state).transformPosition(new Vector3f(modelPoint));
        return class_243.method_24954(pos).method_1031(p.x, p.y, p.z);
    }

    public enum Shape implements class_3542 {
        SINGLE, LEFT, MIDDLE, RIGHT;

        @Override
        public String method_15434() {
            // The serialized value is the lowercase constant name, such as "middle".
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
