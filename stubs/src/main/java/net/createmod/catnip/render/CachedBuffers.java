// Stand-in for Catnip net.createmod.catnip.render.CachedBuffers: builds SuperByteBuffers from the client's baked models (looked up on each call).
package net.createmod.catnip.render;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.model.BakedModelManagerHelper;
import net.minecraft.class_1087;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5819;
import net.minecraft.class_777;

/**
 * Every call builds a new buffer from freshly fetched quads, whereas Catnip caches one buffer per
 * block state or per partial and facing and hands back that same buffer.
 */
public final class CachedBuffers {
    private CachedBuffers() {}

    /** The partial model (known by its model id) turned from its default south facing to the given facing. */
    public static SuperByteBuffer partialFacing(class_2960 partial, class_2680 referenceState, class_2350 facing) {
        class_310 mc = class_310.method_1551();
        SuperByteBuffer buffer = new SuperByteBuffer(
                quadsOf(mc == null ? null : BakedModelManagerHelper.getModel(mc.method_1554(), partial), referenceState));
        float yaw = facing == class_2350.field_11043 ? 180 : facing == class_2350.field_11034 ? 270
                : facing == class_2350.field_11039 ? 90 : 0;
        float pitch = facing == class_2350.field_11036 ? -90 : facing == class_2350.field_11033 ? 90 : 0;
        buffer.rotateCentered((float) Math.toRadians(yaw), class_2350.field_11036);
        buffer.rotateCentered((float) Math.toRadians(pitch), class_2350.field_11034);
        return buffer;
    }

    /** The block model of a state. */
    public static SuperByteBuffer block(class_2680 state) {
        class_310 mc = class_310.method_1551();
        return new SuperByteBuffer(quadsOf(mc == null ? null : mc.method_1541().method_3349(state), state));
    }

    private static List<class_777> quadsOf(class_1087 model, class_2680 state) {
        List<class_777> quads = new ArrayList<>();
        if (model == null) {
            return quads;
        }
        class_5819 random = class_5819.method_43047();
        for (class_2350 side : class_2350.values()) {
            quads.addAll(model.method_4707(state, side, random));
        }
        quads.addAll(model.method_4707(state, null, random));
        return quads;
    }
}
