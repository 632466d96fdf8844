package com.taltanix.arsenal.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.taltanix.arsenal.Fork;
import com.taltanix.arsenal.Parry;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_1087;
import net.minecraft.class_1058;
import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_4597;
import net.minecraft.class_5819;
import net.minecraft.class_777;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VfxTest {
    /** A one-quad model: a flat square across the unit cube's middle, its texture at u. */
    static class_1087 model(float u) {
        float[][] corners = {{0, 0.5f, 0}, {0, 0.5f, 1}, {1, 0.5f, 1}, {1, 0.5f, 0}};
        int[] data = new int[32];
        for (int i = 0; i < 4; i++) {
            for (int k = 0; k < 3; k++) data[i * 8 + k] = Float.floatToRawIntBits(corners[i][k]);
            data[i * 8 + 4] = Float.floatToRawIntBits(u);
        }
        class_777 quad = new class_777(data, -1, class_2350.field_11036, null, false);
        return new class_1087() {
            @Override public List<class_777> method_4707(class_2680 state, class_2350 face, class_5819 random) {
                return face == null ? List.of(quad) : List.of();
            }

            @Override public class_1058 method_4711() { return null; }
        };
    }

    /** The server's effect packet, as Parry sends it. */
    static void send(Launcher g, String type, class_243 at) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(type);
        buf.writeDouble(at.field_1352).writeDouble(at.field_1351).writeDouble(at.field_1350);
        buf.writeFloat(0f);
        ServerPlayNetworking.send(g.player, Parry.VFX, buf);
    }

    /** What the world render of the launcher's last frame drew in the effects' layer. */
    static List<class_4597.Vertex> frame(Launcher g) {
        return g.client.field_1773.drawnWorld.vertices(class_1921.method_23581());
    }

    @Test
    void anEffectIsDrawnAtItsSpotUntilItAgesOut() {
        Launcher g = Arena.at(6200);
        g.client.method_1554().models.put(new class_2960("taltanix_arsenal", "vfx/vfx_parry"), model(0.25f));
        Vfx.LIVE.clear();
        class_243 at = new class_243(6200.5, 1, 3.5);
        send(g, "vfx_parry", at);
        g.tick();
        List<class_4597.Vertex> drawn = frame(g);
        class_243 spot = at.method_1020(g.client.field_1773.method_19418().method_19326());
        assertEquals(4, drawn.size());
        assertEquals(spot.field_1352, drawn.stream().mapToDouble(class_4597.Vertex::x).average().orElseThrow(), 1e-4);
        assertEquals(spot.field_1351, drawn.stream().mapToDouble(class_4597.Vertex::y).average().orElseThrow(), 1e-4);
        assertEquals(spot.field_1350, drawn.stream().mapToDouble(class_4597.Vertex::z).average().orElseThrow(), 1e-4);
        assertEquals(0xF000F0, drawn.get(0).light());
        g.tick(10);
        assertEquals(4, frame(g).size());
        g.tick();
        assertTrue(frame(g).isEmpty());
        assertTrue(Vfx.LIVE.isEmpty());
    }

    @Test
    void aResourceReloadDropsTheCachedModels() {
        Launcher g = Arena.at(6250);
        class_2960 id = new class_2960("taltanix_arsenal", "vfx/vfx_riposte");
        g.client.method_1554().models.put(id, model(0.25f));
        Vfx.LIVE.clear();
        send(g, "vfx_riposte", new class_243(6250.5, 1, 3.5));
        g.tick();
        assertEquals(0.25f, frame(g).get(0).u());
        g.client.method_1554().models.put(id, model(0.75f)); // the reload's new model
        g.client.method_1521();
        g.tick();
        assertEquals(0.75f, frame(g).get(0).u());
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
            assertEquals(1, Vfx.LIVE.size());
            assertEquals(2, ArsenalClient.parryCount);
            g.stop();
            assertTrue(Vfx.LIVE.isEmpty());
            assertEquals(0, ArsenalClient.parryCount);
            System.exit(0);
        }
    }
}
