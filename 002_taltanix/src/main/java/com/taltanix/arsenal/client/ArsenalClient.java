package com.taltanix.arsenal.client;

import com.taltanix.arsenal.Parry;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_1268;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client side of the arsenal: receives parry VFX and the banked parry count,
 * renders live VFX, and sends the riposte request once three parries are banked
 * and a parry weapon is held ({@link #swingRiposte()}).
 */
public class ArsenalClient implements ClientModInitializer {

    public static final Logger LOG = LoggerFactory.getLogger("taltanix_arsenal");

    static int parryCount;

    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(Parry.VFX,
                (client, handler, buf, sender) -> {
                    // Read order mirrors Parry.vfx: string, three doubles, float. The values are
                    // read here because the execute lambda runs later.
                    String type = buf.method_19772();
                    class_243 pos = new class_243(buf.readDouble(), buf.readDouble(), buf.readDouble());
                    float yaw = buf.readFloat();
                    client.execute(() -> Vfx.spawn(type, pos, yaw));
                });
        ClientPlayNetworking.registerGlobalReceiver(Parry.COUNT,
                (client, handler, buf, sender) -> {
                    int n = buf.method_10816();
                    // Applied on the client thread, where the HUD reads it.
                    client.execute(() -> parryCount = n);
                });
        // A fresh session starts with no banked parries and no live VFX.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            parryCount = 0;
            Vfx.LIVE.clear();
        });
        WorldRenderEvents.AFTER_TRANSLUCENT.register(ctx -> Vfx.render(
                ctx.matrixStack(), ctx.consumers(),
                ctx.camera().method_19326(), ctx.tickDelta()));
        // The VFX models Vfx draws are loaded with the others.
        ModelLoadingPlugin.register(context -> context.addModels(List.of(new class_2960("taltanix_arsenal", "vfx/vfx_parry"),
                new class_2960("taltanix_arsenal", "vfx/vfx_riposte"), new class_2960("taltanix_arsenal", "vfx/vfx_riposte_hit"))));
        // Resource reloads drop the cached VFX models (Vfx.clearCache)
        ResourceManagerHelper.get(class_3264.field_14188)
                .registerReloadListener(new SimpleSynchronousResourceReloadListener() {
                    @Override public class_2960 getFabricId() {
                        return new class_2960("taltanix_arsenal", "vfx");
                    }
                    @Override public void method_14491(class_3300 rm) {
                        Vfx.clearCache();
                    }
                });
        // Only with -Darsenal.selftest; otherwise no self-test tick handler is registered.
        if (Boolean.getBoolean("arsenal.selftest")) ArsenalClientTest.register();
    }

    /** Our riposte entry point - with three banked parries and a parry weapon in hand,
     *  drops the meter, fires the C2S and swings. Returns whether the riposte fired. */
    public static boolean swingRiposte() {
        class_310 mc = class_310.method_1551();
        // 3 matches Parry.RIPOSTE_AT. The server repeats every check in tryRiposte, so passing
        // here does not guarantee a thrust.
        if (mc.field_1724 == null || parryCount < 3
                || !Parry.isParryWeapon(mc.field_1724.method_6047())) return false;
        // The meter drops at once so a second press cannot resend before the server's zero count
        // arrives.
        parryCount = 0;
        ClientPlayNetworking.send(Parry.RIPOSTE, PacketByteBufs.create());
        mc.field_1724.method_6104(class_1268.field_5808);
        return true;
    }
}
