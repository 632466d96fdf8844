// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.WorldRenderer (intermediary class_761): draws
// each block entity of the client world that has a renderer, placed relative to the camera. There is no
// light engine: every position reads as open sky in full daylight with no block light.
package net.minecraft;

import java.util.Map;

public class class_761 {
    /** Packed light: sky light 15, block light 0. */
    private static final int FULL_SKY = 15 << 20;
    private final class_310 client;
    private Map<class_2591<?>, class_827<?>> renderers;

    public class_761(class_310 client) {
        this.client = client;
    }

    public static int method_23794(class_1920 world, class_2338 pos) { return FULL_SKY; }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void renderBlockEntities(class_4587 matrices, float tickDelta, class_4184 camera, class_4597 buffers) {
        if (renderers == null) {
            renderers = class_5616.create(new class_5614.class_5615(client.field_1772));
        }
        class_243 cam = camera.method_19326();
        for (class_2586 be : client.field_1687.blockEntityList()) {
            class_827 renderer = renderers.get(be.method_11017());
            if (renderer == null) continue;
            class_2338 pos = be.method_11016();
            matrices.method_22903();
            matrices.method_22904(pos.method_10263() - cam.field_1352, pos.method_10264() - cam.field_1351,
                    pos.method_10260() - cam.field_1350);
            renderer.method_3569(be, tickDelta, matrices, buffers, method_23794(client.field_1687, pos),
                    class_4608.field_21444);
            matrices.method_22909();
        }
    }
}
