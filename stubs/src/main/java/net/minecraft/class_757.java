// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.GameRenderer (intermediary class_757): a frame
// moves the camera to the player for the current perspective, draws the world's block entities into a
// recording buffer and fires Fabric's after-translucent world render event, then draws the HUD and the open
// screen into a recording draw context. What the last frame drew is kept until the next.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;

public class class_757 {
    private final class_310 client;
    private final class_4184 camera = new class_4184();
    /** Host: what the last frame drew in the world, by render layer. */
    public class_4597.Recording drawnWorld = new class_4597.Recording();
    /** Host: what the last frame drew on the HUD and the open screen. */
    public class_332 drawnHud;

    public class_757(class_310 client) {
        this.client = client;
        drawnHud = new class_332(client);
    }

    public class_4184 method_19418() { return camera; }

    /** One frame; the world is drawn when {@code tick}, as the game draws it only then. */
    public void method_3192(float tickDelta, long startTime, boolean tick) {
        class_4597.Recording worldBuffers = new class_4597.Recording();
        class_5498 perspective = client.field_1690.method_31044();
        if (tick && client.field_1724 != null && client.field_1687 != null) {
            camera.method_19321(client.field_1687, client.field_1724, !perspective.method_31034(),
                    perspective.method_31035(), tickDelta);
            class_4587 matrices = new class_4587();
            client.field_1769.renderBlockEntities(matrices, tickDelta, camera, worldBuffers);
            WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(
                    new WorldRenderContext(matrices, worldBuffers, camera, tickDelta));
        }
        class_332 context = new class_332(client);
        double scale = client.method_22683().method_4495();
        int mouseX = (int) (client.field_1729.method_1603() / scale), mouseY = (int) (client.field_1729.method_1604() / scale);
        if (client.field_1724 != null) client.field_1705.method_1753(context, tickDelta);
        if (client.field_1755 != null) client.field_1755.method_25394(context, mouseX, mouseY, tickDelta);
        drawnWorld = worldBuffers;
        drawnHud = context;
    }
}
