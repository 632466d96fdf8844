package com.taltanix.striders.liw;

import java.nio.file.Path;

import com.taltanix.striders.client.PilotInput;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3965;

import org.lwjgl.glfw.GLFW;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.core.impl.ShipWorld;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/** Builds walkers for the walker tests in h7's area (x 1000..1999) and does what a player does to them. */
final class Walkers {
    static final Launcher GAME = Launcher.start(Path.of("").toAbsolutePath());

    private Walkers() {}

    /** Stone at y -1 over x0..x0+w-1, z0..z0+d-1, and air above it up to y 12. */
    static void floor(int x0, int z0, int w, int d) {
        for (int x = x0; x < x0 + w; x++)
            for (int z = z0; z < z0 + d; z++) {
                GAME.world.method_8652(new class_2338(x, -1, z), class_2246.field_10340.method_9564(), 2 | 16);
                for (int y = 0; y <= 12; y++) GAME.world.method_8652(new class_2338(x, y, z), class_2246.field_10124.method_9564(), 2 | 16);
            }
    }

    static void set(class_2338 at, class_2680 state) {
        GAME.world.method_8652(at, state, 3);
    }

    /**
     * A plate of casing at y 4 (5 wide, 11 long) with the core on top facing north, a creative motor at 32 RPM
     * on the plate in front of it turning it, and, when {@code legs},
     * four legs as a builder makes them: a swivel under the plate's edge, an outward hinge, two casings, a
     * downward hinge, a casing and a foot ({@code foot}) standing on the floor. Returns the core's position.
     */
    static class_2338 build(class_2338 base, boolean legs, class_2248 foot) {
        class_2680 casing = LiwContent.KLAXIUM_CASING.method_9564();
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -5; dz <= 5; dz++) set(base.method_10069(dx, 4, dz), casing);
        class_2338 core = base.method_10069(0, 5, 0);
        set(core, LiwContent.WALKER_CORE.method_9564().method_11657(WalkerCoreBlock.HORIZONTAL_FACING, class_2350.field_11043));
        GAME.command("setblock " + core.method_10263() + " " + core.method_10264() + " " + (core.method_10260() - 1)
                + " create:creative_motor[facing=south]{ScrollValue:32}");
        if (!legs) return core;
        for (int side : new int[] {1, -1}) {
            class_2350 out = side > 0 ? class_2350.field_11034 : class_2350.field_11039;
            for (int z : new int[] {-4, 4}) {
                set(base.method_10069(2 * side, 3, z), LiwContent.LEG_SWIVEL.method_9564().method_11657(LegJointBlock.FACING, class_2350.field_11033));
                set(base.method_10069(2 * side, 2, z), LiwContent.LEG_HINGE.method_9564().method_11657(LegJointBlock.FACING, out));
                set(base.method_10069(3 * side, 2, z), casing);
                set(base.method_10069(4 * side, 2, z), casing);
                set(base.method_10069(5 * side, 2, z), LiwContent.LEG_HINGE.method_9564().method_11657(LegJointBlock.FACING, class_2350.field_11033));
                set(base.method_10069(5 * side, 1, z), casing);
                set(base.method_10069(5 * side, 0, z), foot.method_9564());
            }
        }
        return core;
    }

    /** The player's right click on the top of the block at {@code pos}, as the server's interaction manager routes it. */
    static void use(class_2338 pos, class_1799 held, boolean sneaking) {
        GAME.player.method_6122(class_1268.field_5808, held);
        GAME.player.method_5660(sneaking);
        GAME.player.field_13974.method_14262(GAME.player, GAME.world, GAME.player.method_6047(), class_1268.field_5808,
                new class_3965(class_243.method_24953(pos).method_1031(0, 0.5, 0), class_2350.field_11036, pos, false));
        GAME.player.method_5660(false);
    }

    /** The player stands at {@code x, y, z}, on the server and on the client. */
    static void stand(double x, double y, double z) {
        GAME.player.method_5814(x, y, z);
        GAME.client.field_1724.method_5814(x, y, z);
        GAME.client.field_1724.method_6122(class_1268.field_5808, class_1799.field_8037);
    }

    /** Starts piloting from the controls at {@code controls} with the client's right click, in gear 1. */
    static void pilot(class_2338 controls) {
        GAME.tick(); // the client sees the controls
        GAME.client.field_1761.method_2896(GAME.client.field_1724, class_1268.field_5808,
                new class_3965(class_243.method_24953(controls), class_2350.field_11036, controls, false));
        PilotInput.devGear(1);
    }

    /** A key of the client's keyboard goes down or up. */
    static void key(int code, boolean down) {
        GAME.client.field_1774.method_1466(GAME.client.method_22683().method_4490(), code, 0, down ? 1 : 0, 0);
    }

    /** Holds a key for {@code ticks} ticks; 0 holds none. */
    static void hold(int code, int ticks) {
        if (code != 0) key(code, true);
        GAME.tick(ticks);
        if (code != 0) key(code, false);
    }

    /** Sneaking ends the piloting, with the keys already up. */
    static void endPiloting() {
        GAME.tick();
        key(GLFW.GLFW_KEY_LEFT_SHIFT, true);
        GAME.tick();
        key(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        GAME.tick();
    }

    /** Links a pilot controls item to the walker, sets it down at {@code at} and stands the player beside it. */
    static class_2338 controls(WalkerCoreBlockEntity core, class_2338 at) {
        stand(at.method_10263() + 0.5, 0, at.method_10260() + 1.5);
        use(core.method_11016(), new class_1799(LiwContent.PILOT_CONTROLS), false);
        use(at.method_10074(), GAME.player.method_6047(), false);
        return at;
    }

    /** Builds and assembles a four-legged walker at {@code base}; returns the core on its ship. */
    static WalkerCoreBlockEntity assembled(class_2338 base, class_2248 foot) {
        class_2338 core = build(base, true, foot);
        stand(base.method_10263() + 0.5, 0, base.method_10260() + 8.5);
        use(core, class_1799.field_8037, false);
        return onShipNear(core);
    }

    /** The core on the ship that stands where {@code worldPos} was, found in that ship's shipyard. */
    static WalkerCoreBlockEntity onShipNear(class_2338 worldPos) {
        for (Ship s : ShipWorld.of(GAME.world).ships()) {
            if (s.getTransform().getPositionInWorld().distance(worldPos.method_10263() + 0.5, worldPos.method_10264(), worldPos.method_10260() + 0.5) > 4) continue;
            var box = s.getShipAABB();
            for (int x = box.minX(); x <= box.maxX(); x++)
                for (int y = box.minY(); y <= box.maxY(); y++)
                    for (int z = box.minZ(); z <= box.maxZ(); z++)
                        if (GAME.world.method_8321(new class_2338(x, y, z)) instanceof WalkerCoreBlockEntity c) return c;
        }
        return null;
    }

    static Ship ship(WalkerCoreBlockEntity core) {
        return VSGameUtilsKt.getShipManagingPos(GAME.world, core.method_11016());
    }
}
