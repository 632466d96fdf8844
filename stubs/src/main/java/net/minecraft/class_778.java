// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.block.BlockModelRenderer (intermediary class_778):
// feeds every quad of a model (each face, then the unculled ones) to a vertex consumer.
package net.minecraft;

public class class_778 {
    private static final class_2350[] FACES = class_2350.values();

    public void method_3367(class_4587.class_4665 entry, class_4588 consumer, class_2680 state, class_1087 model,
            float red, float green, float blue, int light, int overlay) {
        class_5819 random = class_5819.method_43047();
        for (class_2350 face : FACES) {
            random.method_43052(42L);
            quads(entry, consumer, model.method_4707(state, face, random), red, green, blue, light, overlay);
        }
        random.method_43052(42L);
        quads(entry, consumer, model.method_4707(state, null, random), red, green, blue, light, overlay);
    }

    private static void quads(class_4587.class_4665 entry, class_4588 consumer, Iterable<class_777> quads,
            float red, float green, float blue, int light, int overlay) {
        for (class_777 quad : quads) {
            boolean tinted = quad.method_3359() != -1;
            // Tint colors pass through unclamped here, while the game clamps red, green and blue
            // to 0..1 for tinted quads.
            consumer.method_22919(entry, quad, tinted ? red : 1f, tinted ? green : 1f, tinted ? blue : 1f, light, overlay);
        }
    }
}
