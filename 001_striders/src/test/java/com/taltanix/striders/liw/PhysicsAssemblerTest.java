/*
 * Drives the physics assembler through the one running game that ShipTools.GAME shares. A held
 * right click on the assembler shows a pull prompt on the HUD. A pull one way assembles its
 * structure into a ship, and a pull the other way aligns the ship and puts its blocks back where
 * it has come to rest. press must come before pullAndLetGo, because the pull only acts while the
 * use key stays held. letGo releases that key after every test, so a failed test leaves no press
 * behind. The second test assembles through a fake player's use, with no pull, and checks that a
 * ship carrying a walker core is refused when it is put down.
 */
package com.taltanix.striders.liw;

import static com.taltanix.striders.liw.ShipTools.GAME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.entity.FakePlayer;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_312;
import net.minecraft.class_332;

import org.joml.Vector3d;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.core.impl.ShipWorld;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

class PhysicsAssemblerTest {
    @AfterEach
    void letGo() {
        // Releases the use key even when a test stopped mid-press, and ticks so the client sees
        // the release before the next test presses again.
        GAME.client.field_1690.field_1904.method_23481(false);
        GAME.tick();
    }

    /** The client's right click on the assembler, held; returns the HUD of a frame drawn while it is held. */
    private static class_332 press(class_2338 assembler) {
        class_312 mouse = GAME.client.field_1729;
        // The window handle is needed by every cursor move below.
        long window = GAME.client.method_22683().method_4490();
        // The cursor comes to rest at 0, 0 before the press.
        mouse.method_1600(window, 0, 0);
        GAME.tick();
        // The server's player and the client's player are given the same stack, so both sides
        // agree on what the use is made with.
        ShipTools.hold(GAME.player, class_1799.field_8037);
        ShipTools.hold(GAME.client.field_1724, class_1799.field_8037);
        // The key goes down before the click and stays down until pullAndLetGo or letGo releases
        // it.
        GAME.client.field_1690.field_1904.method_23481(true);
        GAME.client.field_1761.method_2896(GAME.client.field_1724, class_1268.field_5808, ShipTools.hit(assembler, class_2350.field_11036));
        GAME.tick();
        // Read after the tick, so it is the frame drawn while the key is held.
        return GAME.client.field_1773.drawnHud;
    }

    /** Pulls the meter with the mouse (down for a positive dy), lets go and lets the server act. */
    private static void pullAndLetGo(double dy) {
        class_312 mouse = GAME.client.field_1729;
        long window = GAME.client.method_22683().method_4490();
        // The cursor moves from the 0, 0 rest that press left to a y of dy times 8. For example,
        // 200 gives 1600 and -200 gives -1600, so the whole distance counts only if press ran
        // first.
        mouse.method_1600(window, 0, dy * 8);
        GAME.tick(); // the frame moves the meter
        // Releasing the key ends the pull; the two ticks let the server assemble or start aligning
        // before the caller reads messages.
        GAME.client.field_1690.field_1904.method_23481(false);
        GAME.tick(2);
    }

    private static boolean drew(class_332 hud, String text) {
        // Matches only a recorded text draw op whose string equals the argument exactly.
        return hud.ops.stream().anyMatch(op -> op instanceof class_332.Text t && t.text().equals(text));
    }

    private static Ship shipAt(class_2338 pos) {
        List<Ship> ships = new ArrayList<>();
        // Collects every ship whose bounds meet the one-block box at pos and keeps the first, or
        // null when there is none.
        VSGameUtilsKt.getShipsIntersecting(GAME.world, new class_238(pos)).forEach(ships::add);
        return ships.isEmpty() ? null : ships.get(0);
    }

    @Test
    void theAssemblerTurnsItsStructureIntoAShipAndPutsItBackOnTheGrid() {
        ShipTools.floor(3100, 3120, -4, 12);
        // a sits at y 2, so after the fall the ship's bottom rests at y 0, two blocks lower.
        class_2338 a = new class_2338(3110, 2, 5), b = a.method_10078(), c = a.method_10072(), assembler = a.method_10084();
        for (class_2338 p : List.of(a, b, c)) ShipTools.set(p, class_2246.field_10085.method_9564());
        ShipTools.set(assembler, LiwContent.PHYSICS_ASSEMBLER.method_9564());
        ShipTools.stand(3110.5, 0, 1.5, new Vector3d(3110.5, 3.5, 5.5));
        GAME.tick();

        assertTrue(drew(press(assembler), "taltanix_striders.physics_assembler.pull_assemble"));
        pullAndLetGo(200);
        assertFalse(drew(GAME.client.field_1773.drawnHud, "taltanix_striders.physics_assembler.pull_assemble"));
        Ship ship = shipAt(a);
        assertNotNull(ship);
        assertEquals("taltanix_striders.physics_assembler.assembled", ShipTools.lastMessage());
        // Assembly empties the structure's world positions, because its blocks now live on the
        // ship.
        assertTrue(GAME.world.method_8320(a).method_26215() && GAME.world.method_8320(assembler).method_26215());
        // yard maps a world position into the ship's own block space, where the moved assembler
        // now is.
        class_2338 onShip = ShipTools.yard(ship, assembler);
        assertTrue(GAME.world.method_8320(onShip).method_11654(PhysicsAssemblerBlock.ASSEMBLED));
        // It falls onto the floor, two blocks down, and rests there.
        GAME.tick(60);
        // a started at y 2 and the bottom settles at 0, which is the same two-block drop applied
        // to every block when they go back.
        assertEquals(0.0, ship.getWorldAABB().minY(), 0.05);
        assertTrue(ship.getVelocity().length() < 0.05, "velocity " + ship.getVelocity());

        assertTrue(drew(press(onShip), "taltanix_striders.physics_assembler.pull_disassemble"));
        pullAndLetGo(-200);
        // Disassembly first aligns the ship; the disassembled message only follows 30 ticks later.
        assertEquals("taltanix_striders.physics_assembler.aligning", ShipTools.lastMessage());
        GAME.tick(30);
        assertEquals("taltanix_striders.physics_assembler.disassembled", ShipTools.lastMessage());
        assertNull(ShipWorld.of(GAME.world).getShipById(ship.getId()));
        // Each block returns two below where it was assembled, because the ship fell two blocks
        // before being put down.
        for (class_2338 p : List.of(a, b, c)) assertEquals(class_2246.field_10085, GAME.world.method_8320(p.method_10069(0, -2, 0)).method_26204());
        class_2680 back = GAME.world.method_8320(assembler.method_10069(0, -2, 0));
        // The returned assembler has ASSEMBLED false again, so it can assemble once more.
        assertTrue(back.method_26204() == LiwContent.PHYSICS_ASSEMBLER && !back.method_11654(PhysicsAssemblerBlock.ASSEMBLED));
        assertTrue(GAME.world.method_8320(onShip).method_26215());
    }

    @Test
    void aDeployersUseAssemblesAtOnceAndAWalkerIsNeverPutDown() {
        ShipTools.floor(3140, 3160, -4, 12);
        class_2338 core = new class_2338(3150, 2, 5), iron = core.method_10078(), assembler = core.method_10084();
        ShipTools.set(core, LiwContent.WALKER_CORE.method_9564());
        ShipTools.set(iron, class_2246.field_10085.method_9564());
        ShipTools.set(assembler, LiwContent.PHYSICS_ASSEMBLER.method_9564());
        FakePlayer deployer = FakePlayer.get(GAME.world);
        // A server-side use only: the ship exists straight after the call, with no tick, press or
        // pull.
        deployer.field_13974.method_14262(deployer, GAME.world, deployer.method_6047(), class_1268.field_5808, ShipTools.hit(assembler, class_2350.field_11036));
        Ship ship = shipAt(core);
        assertNotNull(ship);
        assertTrue(GAME.world.method_8320(core).method_26215());

        ShipTools.stand(3150.5, 0, 1.5, new Vector3d(3150.5, 3.5, 5.5));
        GAME.tick();
        // The ship is pressed at its yard position, since the assembler now lives in ship space.
        press(ShipTools.yard(ship, assembler));
        pullAndLetGo(-200);
        GAME.tick(30);
        // A ship with a walker core is refused; the ship stays, and the emptied world positions
        // stay empty.
        assertEquals("taltanix_striders.physics_assembler.walker", ShipTools.lastMessage());
        assertNotNull(ShipWorld.of(GAME.world).getShipById(ship.getId()));
        assertTrue(GAME.world.method_8320(core).method_26215() && GAME.world.method_8320(iron).method_26215());
    }
}
