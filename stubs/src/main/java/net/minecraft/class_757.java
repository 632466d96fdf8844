// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.GameRenderer (intermediary class_757): a frame
// moves the camera to the player for the current perspective, draws the world's block entities into a
// recording buffer and fires Fabric's after-translucent world render event, then draws the HUD and the open
// screen into a recording draw context.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;

public class class_757 {
    private final class_310 client;
    private final class_4184 camera = new class_4184();

    public class_757(class_310 client) {
        this.client = client;
    }

    public class_4184 method_19418() { return camera; }

    /** One frame; returns what the HUD and screen drew. World drawing lands in the given buffers. */
    public class_332 renderFrame(float tickDelta, class_4597 worldBuffers, int mouseX, int mouseY) {
        class_5498 perspective = client.field_1690.method_31044();
        if (client.field_1724 != null && client.field_1687 != null) {
            camera.method_19321(client.field_1687, client.field_1724, !perspective.method_31034(),
                    perspective.method_31035(), tickDelta);
            class_4587 matrices = new class_4587();
            client.field_1769.renderBlockEntities(matrices, tickDelta, camera, worldBuffers);
            WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(
                    new WorldRenderContext(matrices, worldBuffers, camera, tickDelta));
        }
        class_332 context = new class_332(client);
        if (client.field_1724 != null) client.field_1705.method_1753(context, tickDelta);
        if (client.field_1755 != null) client.field_1755.method_25394(context, mouseX, mouseY, tickDelta);
        return context;
    }
}
