// Stand-in for Fabric API net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext: what a
// world render event hands its listeners.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

public record WorldRenderContext(class_4587 matrixStack, class_4597 consumers, class_4184 camera, float tickDelta) {
}
