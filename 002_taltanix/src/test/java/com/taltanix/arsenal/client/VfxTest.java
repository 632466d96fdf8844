/*
 * Checks the client side of the effect packets. send writes an effect type and a position and
 * sends them on Parry.VFX, and drawn reports whether the last drawn world used the
 * class_1921.method_23581 layer. One test follows a single effect through its lifetime. A second
 * expects drawing to stop when method_1521 is called after a model was removed. A third runs in a
 * forked JVM and checks that g.stop empties Vfx.LIVE and resets ArsenalClient.parryCount after a
 * Parry.COUNT packet set it to 2.
 */
package com.taltanix.arsenal.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.taltanix.arsenal.Fork;
import com.taltanix.arsenal.Parry;
import net.fabricmc.fabric.api.client.model.BakedModelManagerHelper;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_1092;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VfxTest {
    /** The server's effect packet, as Parry sends it. */
    static void send(Launcher g, String type, class_243 at) {
        class_2540 buf = PacketByteBufs.create();
        // The type string comes first, then x, y and z as doubles and a float of 0; this order has
        // to match what the client reads back.
        buf.method_10814(type);
        buf.writeDouble(at.field_1352).writeDouble(at.field_1351).writeDouble(at.field_1350);
        buf.writeFloat(0f);
        ServerPlayNetworking.send(g.player, Parry.VFX, buf);
    }

    /** Whether the launcher's last frame drew into the effects' layer (the blank placeholder models add no quads). */
    static boolean drawn(Launcher g) {
        return g.client.field_1773.drawnWorld.buffers.containsKey(class_1921.method_23581());
    }

    @Test
    void anEffectIsDrawnWithItsLoadedModelUntilItAgesOut() {
        Launcher g = Arena.at(6200);
        class_1092 models = g.client.method_1554();
        // No model files ship, so each effect's model loads as the blank placeholder.
        for (String type : List.of("vfx_parry", "vfx_riposte", "vfx_riposte_hit"))
            assertSame(models.method_4744(), BakedModelManagerHelper.getModel(models, new class_2960("taltanix_arsenal", "vfx/" + type)), type);
        Vfx.LIVE.clear();
        send(g, "vfx_parry", new class_243(6200.5, 1, 3.5));
        // Eleven ticks of drawing: the layer is present after tick 1 and after tick 11, and after
        // tick 12 it is gone and LIVE is empty.
        g.tick();
        assertTrue(drawn(g));
        g.tick(10);
        assertTrue(drawn(g));
        g.tick();
        assertFalse(drawn(g));
        assertTrue(Vfx.LIVE.isEmpty());
    }

    @Test
    void aResourceReloadDropsTheCachedModels() {
        Launcher g = Arena.at(6250);
        class_1092 models = g.client.method_1554();
        Vfx.LIVE.clear();
        send(g, "vfx_riposte", new class_243(6250.5, 1, 3.5));
        g.tick();
        assertTrue(drawn(g));
        models.models.remove(new class_2960("taltanix_arsenal", "vfx/vfx_riposte")); // the reloaded resources lack it
        g.client.method_1521();
        g.tick();
        // Read before re-baking, and re-baked before asserting, so the model is back for other
        // tests even when this assertion fails.
        boolean drawnAfter = drawn(g);
        models.bake(g.client.method_1541()); // the model back for the other tests
        assertFalse(drawnAfter);
    }

    @Test
    void aDisconnectClearsTheEffectsAndTheBankedCount(@TempDir Path dir) throws Exception {
        Fork.run(Disconnect.class, dir, List.of());
    }

    /** In a JVM of its own, as the game stops for good. */
    public static final class Disconnect {
        public static void main(String[] args) {
            Launcher g = Launcher.start(Path.of("").toAbsolutePath());
            send(g, "vfx_parry", new class_243(0.5, 1, 3.5));
            class_2540 count = PacketByteBufs.create();
            count.method_10804(2);
            ServerPlayNetworking.send(g.player, Parry.COUNT, count);
            g.tick();
            // LIVE starts empty in the new JVM, so exactly the one effect sent is there.
            assertEquals(1, Vfx.LIVE.size());
            assertEquals(2, ArsenalClient.parryCount);
            g.stop();
            assertTrue(Vfx.LIVE.isEmpty());
            assertEquals(0, ArsenalClient.parryCount);
            // Reached only when every assertion passed, since a failed one throws out of main
            // first.
            System.exit(0);
        }
    }
}
