package com.taltanix.striders.client;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_5819;
import net.minecraft.class_777;

/** Re-skins any model on the fly by UV-remapping its quads onto another block's texture. */
final class Retexture {

    private Retexture() {}

    /** The texture to put on a member plus the tint it would take in world. */
    record Look(class_1058 sprite, float r, float g, float b) {

        /** Resolves a state's sprite and biome tint; {@code null} when there is no material. */
        static Look of(class_2680 skin, class_1920 level, class_2338 pos) {
            if (skin == null) return null;
            class_310 mc = class_310.method_1551();
            class_1058 sprite = mc.method_1541().method_3349(skin).method_4711();
            int c = mc.method_1505().method_1697(skin, level, pos, 0);
            // A colour of -1 is taken as no tint, giving full white.
            if (c == -1) return new Look(sprite, 1, 1, 1);
            // Unpacks 0xRRGGBB; e.g. 0x80FF00 gives r 0.502, g 1, b 0.
            return new Look(sprite, ((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f);
        }
    }

    private static final class_2350[] SIDES = {
            null, class_2350.field_11033, class_2350.field_11036,
            class_2350.field_11043, class_2350.field_11035,
            class_2350.field_11039, class_2350.field_11034};
    private static final class_5819 RANDOM = class_5819.method_43047();
    /** baked quad -> its clone re-pointed at one texture. */
    private static final Map<class_777, Map<class_1058, class_777>> CACHE = new IdentityHashMap<>();

    /** Draws {@code model} re-textured to {@code look}, tinted to match. */
    static void render(class_4588 out, class_4587 poses, class_1087 model, Look look, int light) {
        // Only the outer entries (distinct quads) are counted. Once there are more than 4096, the
        // whole cache is dropped and refilled as quads are drawn.
        if (CACHE.size() > 4096) CACHE.clear();
        class_4587.class_4665 pose = poses.method_23760();
        // The leading null picks up the quads not tied to a face, then each face's quads follow.
        for (class_2350 side : SIDES) {
            // Fixed seed so the same quads come back every frame.
            RANDOM.method_43052(42L);
            for (class_777 quad : model.method_4707(null, side, RANDOM)) {
                // Keys compare by identity, so a clone is reused only for the very same quad
                // object and sprite.
                class_777 q = CACHE.computeIfAbsent(quad, k -> new IdentityHashMap<>())
                                   .computeIfAbsent(look.sprite(), s -> remap(quad, s));
                out.method_22919(pose, q, look.r(), look.g(), look.b(), light, class_4608.field_21444);
            }
        }
    }

    /** Clones a baked quad onto another atlas region, re-projecting each vertex's UV from its old
     *  sprite to the new one. */
    private static class_777 remap(class_777 quad, class_1058 to) {
        int[] v = quad.method_3357().clone();
        // Four vertices per quad are assumed. U and V sit at ints 4 and 5 of each vertex, stored
        // as float bits.
        int stride = v.length / 4;
        class_1058 from = quad.method_35788();
        float du = from.method_4577() - from.method_4594();
        float dv = from.method_4575() - from.method_4593();
        for (int i = 0; i < 4; i++) {
            // Each vertex UV is mapped to 0..1 within the old sprite, then onto the new one. E.g.
            // an old u span of 0.25..0.5 turns u 0.375 into 0.5, which lands at 0.5625 in a new
            // span of 0.5..0.625.
            float u = (Float.intBitsToFloat(v[i * stride + 4]) - from.method_4594()) / du;
            float w = (Float.intBitsToFloat(v[i * stride + 5]) - from.method_4593()) / dv;
            v[i * stride + 4] = Float.floatToRawIntBits(to.method_4594() + u * (to.method_4577() - to.method_4594()));
            v[i * stride + 5] = Float.floatToRawIntBits(to.method_4593() + w * (to.method_4575() - to.method_4593()));
        }
        // The clone gets tint index -1. Its colour comes from the Look's r, g, b passed at draw
        // time.
        return new class_777(v, -1, quad.method_3358(), to, quad.method_24874());
    }
}
