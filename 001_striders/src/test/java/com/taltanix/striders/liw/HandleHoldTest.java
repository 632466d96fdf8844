/*
 * Tests holding a handle with the use key. The client's own action is driven by pressing the use
 * key binding and sending a right click on the handle, while the item held is set on both the
 * server and the client player through ShipTools. A light ship is carried to a point 2.5 blocks
 * along the look; a heavy one either falls while the player's fall and flight counters are reset
 * or, when the player sneaks, gets a HandlePull attachment. Comparator output of 15 marks a held
 * handle and 0 a released one. letGo runs after each test and between the two holds of the reach
 * test, releasing the use key and Shift.
 */
package com.taltanix.striders.liw;

import static com.taltanix.striders.liw.ShipTools.GAME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllItems;

import java.lang.reflect.Field;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_3244;

import org.joml.Vector3d;
import org.lwjgl.glfw.GLFW;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.core.api.ships.LoadedServerShip;

class HandleHoldTest {
    private static final class_2680 HANDLE_UP = LiwContent.HANDLE.method_9564().method_11657(HandleBlock.FACING, class_2350.field_11036);

    @AfterEach
    void letGo() {
        // The use key is released first and two ticks let the release reach the server.
        GAME.client.field_1690.field_1904.method_23481(false);
        PilotControlsTest.key(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        GAME.tick(2);
    }

    /** Thirteen blocks from x0, y0 with a handle on top (at x0 + 2, y0 + 3, 3), over a floor: no light build. */
    private static LoadedServerShip heavyShip(int x0, int y0) {
        // A floor from x0 to x0 + 11 and z -4 to 8 gives the build ground to stand and be dragged
        // on.
        ShipTools.floor(x0, x0 + 11, -4, 8);
        class_2338[] blocks = new class_2338[14];
        for (int i = 0; i < 13; i++) {
            // i % 5 and i / 5 lay the blocks in rows of five: 5, 5 and then 3 on the top row, from
            // x0 to x0 + 2.
            blocks[i] = new class_2338(x0 + i % 5, y0 + i / 5, 3);
            ShipTools.set(blocks[i], class_2246.field_10085.method_9564());
        }
        // The handle sits on the last block of the top row; the array's fourteenth place holds it.
        blocks[13] = new class_2338(x0 + 2, y0 + 3, 3);
        ShipTools.set(blocks[13], HANDLE_UP);
        return ShipTools.ship(blocks);
    }

    /** The client's own right click on the handle with the use key held, holding held (an empty hand or a grip). */
    private static void grab(class_2338 handle, class_1799 held) {
        ShipTools.hold(GAME.player, held);
        // The client player gets its own stack of the same item, so both sides see the same held
        // item.
        ShipTools.hold(GAME.client.field_1724, held.method_7972());
        GAME.client.field_1690.field_1904.method_23481(true);
        // A right click on the handle's top face, sent as the client's own use.
        GAME.client.field_1761.method_2896(GAME.client.field_1724, class_1268.field_5808, ShipTools.hit(handle, class_2350.field_11036));
    }

    @Test
    void theGripReachesAHandleSixBlocksAwayThatAnEmptyHandDoesNot() {
        class_2338 handle = new class_2338(3060, 1, 6);
        ShipTools.set(handle.method_10074(), class_2246.field_10085.method_9564());
        ShipTools.set(handle, HANDLE_UP);
        // The player stands at z 0.5, looking at the handle's grab centre near z 6.
        ShipTools.stand(3060.5, 0, 0.5, HandleBlock.grabCenter(handle, HANDLE_UP));
        // The same reach is tried first with an empty hand, then with the grip.
        for (boolean grip : new boolean[] {false, true}) {
            ShipTools.hold(GAME.player, grip ? new class_1799(AllItems.EXTENDO_GRIP) : class_1799.field_8037);
            GAME.tick(); // the slot reaches the client
            GAME.client.field_1690.field_1904.method_23481(true); // the use key held, looking at the handle
            GAME.tick(2);
            assertEquals(grip ? 15 : 0, comparator(handle), grip ? "held with the grip" : "held with an empty hand");
            letGo();
        }
    }

    private static int comparator(class_2338 pos) {
        class_2680 state = GAME.world.method_8320(pos);
        return state.method_26204().method_9572(state, GAME.world, pos);
    }

    @Test
    void holdingAHandleCarriesItsLightShip() {
        ShipTools.floor(3000, 3011, -4, 8);
        class_2338 block = new class_2338(3005, 1, 3);
        ShipTools.set(block, class_2246.field_10085.method_9564());
        ShipTools.set(block.method_10084(), HANDLE_UP);
        // Two blocks, a block and its handle, are a light build that the hold can carry.
        LoadedServerShip ship = ShipTools.ship(block, block.method_10084());
        // The handle's position inside the shipyard, where its state and comparator are read.
        class_2338 handle = ShipTools.yard(ship, block.method_10084());
        Vector3d grip = HandleBlock.grabCenter(handle, HANDLE_UP);
        // The player is turned to look at the grip's position in the world.
        ShipTools.stand(3005.5, 0, 0.5, ShipTools.world(ship, grip));
        GAME.tick();

        grab(handle, new class_1799(AllItems.EXTENDO_GRIP));
        GAME.tick(40);
        // Held 2.5 blocks out along the look, against gravity.
        var look = GAME.player.method_5720();
        // The target is the eye, 1.62 above the feet at (3005.5, 0, 0.5), plus 2.5 times the look
        // direction.
        Vector3d target = new Vector3d(look.field_1352, look.field_1351, look.field_1350).mul(2.5).add(3005.5, 1.62, 0.5);
        assertTrue(ShipTools.world(ship, grip).distance(target) < 0.1, "grip " + ShipTools.world(ship, grip) + " target " + target);
        // The ship rests at the target instead of swinging or sinking.
        assertTrue(ship.getVelocity().length() < 0.1, "velocity " + ship.getVelocity());
        assertEquals(15, comparator(handle));

        GAME.client.field_1690.field_1904.method_23481(false);
        // Two ticks after the use key is released the handle reports 0 again.
        GAME.tick(2);
        assertEquals(0, comparator(handle));
    }

    @Test
    void aHoldWithoutDragOnlyResetsTheFallAndFlightCounters() throws ReflectiveOperationException {
        // Thirteen blocks are no light build, so the client asks for no drag (range -1).
        LoadedServerShip ship = heavyShip(3020, 2);
        class_2338 handle = ShipTools.yard(ship, new class_2338(3022, 5, 3));
        ShipTools.stand(3022.5, 1, 0.5, ShipTools.world(ship, HandleBlock.grabCenter(handle, HANDLE_UP)));
        GAME.tick();
        // The starting height and vertical speed are kept to predict the free fall.
        double y0 = ship.getTransform().getPositionInWorld().y(), v0 = ship.getVelocity().y();

        grab(handle, class_1799.field_8037);
        // A fall distance of 4 is set so its reset to zero can be seen.
        GAME.player.field_6017 = 4;
        GAME.tick(10);
        // The counter is private, so it is read by reflection from the player's field_13987.
        Field above = class_3244.class.getDeclaredField("field_14138");
        above.setAccessible(true);
        assertEquals(0, above.getInt(GAME.player.field_13987));
        assertEquals(0f, GAME.player.field_6017);
        assertEquals(15, comparator(handle));
        // The ship falls freely: 30 steps of 1/60 s.
        double t = 0.5, fall = v0 * t - 0.5 * 10 * t * t;
        assertEquals(y0 + fall, ship.getTransform().getPositionInWorld().y(), 0.1);
    }

    @Test
    void aSneakingHoldDragsAHeavyBuildFromTheGround() {
        LoadedServerShip ship = heavyShip(3040, 1);
        class_2338 handle = ShipTools.yard(ship, new class_2338(3042, 4, 3));
        ShipTools.stand(3042.5, 0, 0.5, ShipTools.world(ship, HandleBlock.grabCenter(handle, HANDLE_UP)));
        // Shift is pressed before the grab, so the hold starts as a sneaking one.
        PilotControlsTest.key(GLFW.GLFW_KEY_LEFT_SHIFT, true);
        GAME.tick(); // the client's player sneaks, and the server's

        grab(handle, class_1799.field_8037);
        GAME.tick(5);
        // The pull shows as a HandlePull attachment on the ship.
        assertNotNull(ship.getAttachment(HandlePull.class), "pulled by the player standing on the floor");
    }
}
