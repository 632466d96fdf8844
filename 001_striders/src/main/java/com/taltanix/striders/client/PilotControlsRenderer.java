/*
 * Draws the two lever models of a pilot controls block each frame, easing each lever's stored
 * position towards a target computed from the keys and tilting its model about a pivot.
 * method_3569 loads the pivots once, picks this client's own input when it pilots from this block
 * and otherwise the block entity's synced keys, steps both positions by elapsed real time, then
 * turns the pose to the block's facing before drawing each lever through lever. Lever positions
 * and the last frame time are kept on the block entity, so every block eases on its own, while the
 * pivots are static and shared by all instances.
 */
package com.taltanix.striders.client;

import com.taltanix.striders.Striders;
import com.taltanix.striders.liw.PilotControlsBlockEntity;
import com.taltanix.striders.liw.SimpleFacingBlock;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.fabricmc.fabric.api.client.model.BakedModelManagerHelper;
import net.minecraft.class_1087;
import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_7833;
import net.minecraft.class_827;

import org.joml.Vector3f;

/**
 * Renders the two levers of the pilot controls, easing each one towards the position given by the
 * pressed keys and tilting it around its pivot.
 */
public class PilotControlsRenderer implements class_827<PilotControlsBlockEntity> {

    public static final class_2960 LEVER_LEFT =
            Striders.id("block/pilot_controls_lever_left");
    public static final class_2960 LEVER_RIGHT =
            Striders.id("block/pilot_controls_lever_right");
    public static final List<class_2960> PARTS = List.of(LEVER_LEFT, LEVER_RIGHT);

    /**
     * lever multiplies the position by this to get the tilt in degrees, so a position of 1 tilts
     * 45 degrees and -1 tilts -45.
     */
    private static final float MAX_ANGLE = 45f;
    /** Lever travel per second, in units of the full throw. */
    private static final float SPEED = 5f;

    /** Lever pivots in block units, loaded lazily from pivots.json. */
    private static Vector3f leftPivot;
    private static Vector3f rightPivot;

    @SuppressWarnings("unused")
    public PilotControlsRenderer(class_5614.class_5615 context) {
    }

    @Override
    public void method_3569(PilotControlsBlockEntity blockEntity, float partialTick, class_4587 poseStack,
            class_4597 buffers, int light, int overlay) {
        // leftPivot serves as the loaded flag: loadPivots assigns both defaults before anything
        // can fail, so loading runs once even when the file is missing or unreadable.
        if (leftPivot == null) {
            loadPivots();
        }

        // Local input when this client is piloting from this block, otherwise the synced keys
        int own = PilotInput.keysAt(blockEntity.method_11016());
        float[] target = PilotControlsBlockEntity.leverTargets(own >= 0 ? own : blockEntity.keys);

        // On a block's first frame lastLeverNanos is 0 and dt is taken as 1 second, a step of 5
        // that reaches any target within 5 units; after that dt is real seconds capped at 0.25, so
        // 16 ms gives a step of 0.08 and a long pause at most 1.25.
        long now = System.nanoTime();
        float dt = blockEntity.lastLeverNanos == 0
                ? 1f : Math.min(0.25f, (now - blockEntity.lastLeverNanos) / 1_000_000_000f);
        blockEntity.lastLeverNanos = now;
        blockEntity.leftLever = approach(blockEntity.leftLever, target[0], SPEED * dt);
        blockEntity.rightLever = approach(blockEntity.rightLever, target[1], SPEED * dt);

        // This push is matched by the pop at the end, so the facing rotation does not carry over
        // to later draws.
        poseStack.method_22903();

        // Turn around the block centre to match the block's facing
        class_2350 facing = blockEntity.method_11010().method_11654(SimpleFacingBlock.FACING);
        // Adds 180 to the variant rotation and wraps, e.g. east gives 270, west 450 % 360 = 90 and
        // north 180; translating to the centre first makes the turn happen about the block centre
        // rather than its corner.
        int y = (variantY(facing) + 180) % 360;
        poseStack.method_22904(0.5, 0.5, 0.5);
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(-y));
        poseStack.method_22904(-0.5, -0.5, -0.5);

        lever(poseStack, buffers, light, overlay, LEVER_LEFT, leftPivot, blockEntity.leftLever);
        lever(poseStack, buffers, light, overlay, LEVER_RIGHT, rightPivot, blockEntity.rightLever);

        poseStack.method_22909();
    }

    /** Y rotation of the blockstate variant for the given facing. */
    private static int variantY(class_2350 facing) {
        // Every facing not listed, including north and any vertical facing, maps to 0.
        return switch (facing) {
            case field_11034 -> 90;
            case field_11035 -> 180;
            case field_11039 -> 270;
            default -> 0;
        };
    }

    private static void lever(class_4587 poseStack, class_4597 buffers, int light, int overlay,
            class_2960 part, Vector3f pivot, float position) {
        class_1087 model = BakedModelManagerHelper.getModel(class_310.method_1551().method_1554(), part);
        // A missing model draws nothing for this lever and leaves the pose untouched.
        if (model == null) {
            return;
        }
        poseStack.method_22903();
        // Translate, rotate, translate back makes the pivot the fixed point of the tilt.
        poseStack.method_46416(pivot.x, pivot.y, pivot.z);
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(position * MAX_ANGLE));
        poseStack.method_46416(-pivot.x, -pivot.y, -pivot.z);

        class_310.method_1551().method_1541().method_3350().method_3367(
                poseStack.method_23760(), buffers.getBuffer(class_1921.method_23581()), null, model,
                1f, 1f, 1f, light, overlay);
        poseStack.method_22909();
    }

    /**
     * Moves from towards to by at most step without overshooting, e.g. from 0.9 to 1 with step
     * 0.25 gives 1, and from 0 to -1 gives -0.25; equal values return to.
     */
    private static float approach(float from, float to, float step) {
        return from < to ? Math.min(to, from + step) : Math.max(to, from - step);
    }

    private static void loadPivots() {
        // Defaults are in pixels divided by 16 for block units, giving (0.5, about 0.4535, 0.5);
        // they are set first so any failure below keeps them.
        leftPivot = new Vector3f(8, 7.25625f, 8).div(16);
        rightPivot = new Vector3f(8, 7.25625f, 8).div(16);
        try (InputStream in = PilotControlsRenderer.class
                .getResourceAsStream("/assets/taltanix_striders/pivots.json")) {
            if (in == null) {
                return;
            }
            JsonObject all = JsonParser.parseReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            // Each lever is read on its own, so a key absent from the file keeps just that lever's
            // default.
            leftPivot = pivot(all, "pilot_controls_lever_left", leftPivot);
            rightPivot = pivot(all, "pilot_controls_lever_right", rightPivot);
        } catch (Exception ignored) {
            // unreadable file - keep the default pivots
        }
    }

    private static Vector3f pivot(JsonObject all, String name, Vector3f fallback) {
        if (!all.has(name)) {
            return fallback;
        }
        JsonArray values = all.getAsJsonArray(name);
        // Reads the first three numbers in pixels and divides by 16; a short array or non-number
        // entry throws, which loadPivots catches, keeping the default for any pivot not yet
        // replaced.
        return new Vector3f(values.get(0).getAsFloat(),
                values.get(1).getAsFloat(), values.get(2).getAsFloat()).div(16);
    }
}
