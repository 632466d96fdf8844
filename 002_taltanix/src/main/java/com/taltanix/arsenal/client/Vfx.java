package com.taltanix.arsenal.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.model.BakedModelManagerHelper;
import net.minecraft.class_1087;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_7833;

/**
 * Model-driven parry VFX on the client: each effect the server sends is kept live at its spot,
 * facing its yaw, and drawn from the world-render hook with the model
 * {@code taltanix_arsenal:vfx/<type>}, growing until it ages out.
 */
public final class Vfx {

    /** Ticks an effect stays live. */
    static final int LIFE = 12;
    /** Full brightness: effects glow whatever the light where they play. */
    static final int FULL_BRIGHT = 0xF000F0;

    /** One live effect; {@code born} is the client world's game time at spawn. */
    record Effect(String type, class_243 pos, float yaw, long born) {}

    /** The live effects, oldest first. Touched on the client thread only. */
    static final List<Effect> LIVE = new ArrayList<>();

    /** Baked models by effect type; a missing model is not cached and its effect draws blank. */
    private static final Map<String, class_1087> MODELS = new HashMap<>();

    private Vfx() {}

    /** Starts a live effect of {@code type} at {@code pos}, facing {@code yaw} degrees. */
    static void spawn(String type, class_243 pos, float yaw) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        LIVE.add(new Effect(type, pos, yaw, mc.field_1687.method_8510()));
    }

    /** Draws every live effect relative to the camera and drops those older than {@link #LIFE}. */
    static void render(class_4587 matrices, class_4597 consumers, class_243 camera, float tickDelta) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || LIVE.isEmpty()) return;
        long now = mc.field_1687.method_8510();
        for (Iterator<Effect> it = LIVE.iterator(); it.hasNext(); ) {
            Effect e = it.next();
            float age = now - e.born() + tickDelta;
            if (age >= LIFE) {
                it.remove();
                continue;
            }
            class_1087 model = model(mc, e.type());
            if (model == null) continue;
            // Grows from half size to full over its life.
            float scale = 0.5f + 0.5f * age / LIFE;
            matrices.method_22903();
            matrices.method_46416((float) (e.pos().field_1352 - camera.field_1352),
                    (float) (e.pos().field_1351 - camera.field_1351), (float) (e.pos().field_1350 - camera.field_1350));
            matrices.method_22907(class_7833.field_40716.rotationDegrees(-e.yaw()));
            matrices.method_22905(scale, scale, scale);
            matrices.method_46416(-0.5f, -0.5f, -0.5f);
            mc.method_1541().method_3350().method_3367(matrices.method_23760(),
                    consumers.getBuffer(class_1921.method_23581()), null, model,
                    1f, 1f, 1f, FULL_BRIGHT, class_4608.field_21444);
            matrices.method_22909();
        }
    }

    private static class_1087 model(class_310 mc, String type) {
        return MODELS.computeIfAbsent(type, t -> BakedModelManagerHelper.getModel(mc.method_1554(),
                new class_2960("taltanix_arsenal", "vfx/" + t)));
    }

    /** Drops the cached models, so the next draw looks them up in the reloaded resources. */
    static void clearCache() {
        MODELS.clear();
    }
}
