package com.taltanix.striders.client;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.simibubi.create.content.kinetics.base.HorizontalKineticBlock;
import com.taltanix.striders.StriderHipBlockEntity;
import com.taltanix.striders.Striders;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_1011;
import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1723;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_5616;
import net.minecraft.class_5819;
import net.minecraft.class_7764;
import net.minecraft.class_777;
import net.minecraft.class_827;
import org.joml.Vector3d;
import org.joml.Vector3f;
import org.valkyrienskies.core.api.ships.ServerShip;
import org.valkyrienskies.core.impl.ShipWorld;
import org.valkyrienskies.mod.common.assembly.ShipAssembler;

/** What the drawing tests share: the game, renderers made as the game makes them, and marker models. */
final class Draw {
    static final Launcher GAME = Launcher.start(Path.of("").toAbsolutePath());
    static final class_310 MC = class_310.method_1551();
    static final int LIGHT = 0x00A000B0;

    private Draw() {}

    /** Draws the block entity with the renderer the game makes from the factory registered for its type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static class_4597.Recording render(class_2586 be, float partial) {
        class_827 renderer = class_5616.create(new class_5614.class_5615(MC.field_1772)).get(be.method_11017());
        class_4597.Recording out = new class_4597.Recording();
        renderer.method_3569(be, partial, new class_4587(), out, LIGHT, class_4608.field_21444);
        return out;
    }

    static class_1058 sprite(String name, float u) {
        return new class_1058(class_1723.field_21668, new class_7764(new class_2960("test", name), new class_1011(16, 16)), u, u + 0.5f, 0, 1);
    }

    /** A model of one quad whose sprite's u starts at {@code u}; its corners sit on the model's centre and half a
     *  block along x, y and z from it, so the four vertices drawn tell the whole transform used. */
    static class_1087 marker(float u) {
        class_1058 sprite = sprite("m" + u, u);
        float[][] at = {{.5f, .5f, .5f}, {1, .5f, .5f}, {.5f, 1, .5f}, {.5f, .5f, 1}};
        int[] data = new int[32];
        for (int i = 0; i < 4; i++) {
            for (int k = 0; k < 3; k++) data[i * 8 + k] = Float.floatToRawIntBits(at[i][k]);
            data[i * 8 + 3] = -1;
            data[i * 8 + 4] = Float.floatToRawIntBits(u + 0.1f * i);
            data[i * 8 + 5] = Float.floatToRawIntBits(0.5f);
        }
        class_777 quad = new class_777(data, -1, class_2350.field_11036, sprite, true);
        return new class_1087() {
            @Override public List<class_777> method_4707(class_2680 state, class_2350 face, class_5819 random) {
                return face == null ? List.of(quad) : List.of();
            }

            @Override public class_1058 method_4711() { return sprite; }
        };
    }

    /** Marker models under the ids, the i-th marked by u = from + i. */
    static void mark(int from, List<class_2960> ids) {
        for (int i = 0; i < ids.size(); i++) MC.method_1554().models.put(ids.get(i), marker(from + i));
    }

    /** Where a marker quad was drawn: the model's origin and its x, y, z axes after the transform. */
    record Placed(Vector3f origin, Vector3f x, Vector3f y, Vector3f z) {
        Vector3f at(float px, float py, float pz) {
            return new Vector3f(origin).fma(px, x).fma(py, y).fma(pz, z);
        }
    }

    /** Every marker quad with sprite u from {@code u} drawn into the vertices. */
    static List<Placed> placed(List<class_4597.Vertex> vs, float u) {
        List<Placed> out = new ArrayList<>();
        for (int i = 0; i + 3 < vs.size(); i += 4) {
            if (vs.get(i).u() < u - 1e-4f || vs.get(i).u() > u + 1e-4f) continue;
            Vector3f c = p(vs.get(i));
            Vector3f x = p(vs.get(i + 1)).sub(c).mul(2), y = p(vs.get(i + 2)).sub(c).mul(2), z = p(vs.get(i + 3)).sub(c).mul(2);
            out.add(new Placed(new Vector3f(c).fma(-.5f, x).fma(-.5f, y).fma(-.5f, z), x, y, z));
        }
        return out;
    }

    static Vector3f p(class_4597.Vertex v) {
        return new Vector3f(v.x(), v.y(), v.z());
    }

    /** The player's right click with the stack on the block's face, routed as the game routes it, then a tick. */
    static void use(class_2338 pos, class_2350 face, class_1799 stack) {
        GAME.player.method_6122(class_1268.field_5808, stack);
        GAME.player.field_13974.method_14262(GAME.player, GAME.world, GAME.player.method_6047(), class_1268.field_5808,
                new class_3965(class_243.method_24953(pos).method_1031(face.method_10148() * .5, face.method_10164() * .5, face.method_10165() * .5), face, pos, false));
        GAME.tick();
    }

    static void use(class_2338 pos, class_1799 stack) {
        use(pos, class_2350.field_11036, stack);
    }

    /** Stone to stand on at y -1 over the box. */
    static void floor(int x0, int z0, int x1, int z1) {
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++) GAME.world.method_8652(new class_2338(x, -1, z), class_2246.field_10340.method_9564(), 2 | 16);
    }

    /** The blocks made into a ship that stays put, the client told of it. */
    static ServerShip ship(class_2338... blocks) {
        ServerShip ship = ShipAssembler.assembleToShip(GAME.world, List.of(blocks), 1.0);
        ShipWorld.of(GAME.world).getShipById(ship.getId()).setStatic(true);
        GAME.tick();
        return ship;
    }

    /** A hip facing north (axle along x) on its own ship over stone, its foot placed by two client ticks, its parts marked from 10. */
    static StriderHipBlockEntity hipOnShip(class_2338 at) {
        floor(at.method_10263() - 5, at.method_10260() - 5, at.method_10263() + 5, at.method_10260() + 5);
        GAME.world.method_8652(at, Striders.HIP.method_9564().method_11657(HorizontalKineticBlock.HORIZONTAL_FACING, class_2350.field_11043), 3);
        ServerShip ship = ship(at);
        GAME.tick(2);
        mark(10, StriderHipRenderer.PARTS);
        return (StriderHipBlockEntity) MC.field_1687.method_8321(onShip(ship, at));
    }

    /** Where a world block went on the ship. */
    static class_2338 onShip(ServerShip ship, class_2338 world) {
        Vector3d p = ship.getWorldToShip().transformPosition(new Vector3d(world.method_10263() + .5, world.method_10264() + .5, world.method_10260() + .5));
        return class_2338.method_49637(p.x, p.y, p.z);
    }
}
