package com.taltanix.striders.liw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler.Frequency;
import com.taltanix.striders.client.PilotControlsScreen;
import com.taltanix.striders.client.PilotInput;
import com.taltanix.striders.mixin.client.ContainerScreenAccessor;
import net.createmod.catnip.data.Couple;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3965;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import org.valkyrienskies.mod.common.assembly.ShipAssembler;

/**
 * Job: a plain use of pilot controls starts PilotInput on the client, whose keys, sent on
 * walker_control, drive the linked walker (or the one on the controls' own ship) and the Create
 * redstone-link frequencies of the controls' slots; a sneak use opens PilotControlsScreen, whose
 * ghost slots are saved; the controls item used on a core stores the link.
 */
public class PilotControlsTest {
    public static final Launcher GAME = Launcher.start(Path.of("").toAbsolutePath());

    /** A floor and a walker (core, a hinge with a one-block leg and a foot, pilot controls east of the core) assembled by using its core. */
    public static WalkerCoreBlockEntity walker(int x, int z) {
        for (int fx = x - 8; fx <= x + 8; fx++)
            for (int fz = z - 8; fz <= z + 8; fz++)
                GAME.world.method_8652(new class_2338(fx, -1, fz), class_2246.field_10340.method_9564(), 2 | 16);
        class_2338 core = new class_2338(x, 3, z);
        GAME.world.method_8652(core, LiwContent.WALKER_CORE.method_9564(), 3);
        GAME.world.method_8652(core.method_10074(), LiwContent.LEG_HINGE.method_9564().method_11657(LegJointBlock.FACING, class_2350.field_11033), 3);
        GAME.world.method_8652(core.method_10069(0, -2, 0), LiwContent.KLAXIUM_CASING.method_9564(), 3);
        GAME.world.method_8652(core.method_10069(0, -3, 0), LiwContent.LEG_FOOT.method_9564(), 3);
        GAME.world.method_8652(core.method_10078(), LiwContent.PILOT_CONTROLS.method_9564(), 3);
        GAME.player.method_6122(class_1268.field_5808, class_1799.field_8037);
        GAME.player.method_5660(false);
        serverUse(core);
        standBy(x + 1.5, 0, z + 2.5);
        GAME.tick(); // the core lists itself on its ship, the client gets the blocks
        return WalkerCoreBlockEntity.allOnShips().stream().filter(be -> VSGameUtilsKt.toWorldCoordinates(GAME.world,
                        new Vector3d(be.method_11016().method_10263() + 0.5, 3.5, be.method_11016().method_10260() + 0.5))
                        .distance(x + 0.5, 3.5, z + 0.5) < 1)
                .findFirst().orElseThrow(() -> new AssertionError("no walker assembled: " + GAME.player.messages));
    }

    /** The walker's ship goes away with its blocks. */
    public static void remove(WalkerCoreBlockEntity core) {
        ShipAssembler.INSTANCE.deleteShip(GAME.world, VSGameUtilsKt.getShipManagingPos(GAME.world, core.method_11016()), true, false);
    }

    /** Both the server's player and the client's stand there, as the client's movement tells the server. */
    public static void standBy(double x, double y, double z) {
        GAME.player.method_5859(x, y, z);
        GAME.client.field_1724.method_5859(x, y, z);
    }

    static class_3965 hit(class_2338 pos) {
        return new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false);
    }

    static void serverUse(class_2338 pos) {
        GAME.player.field_13974.method_14262(GAME.player, GAME.world, GAME.player.method_6047(), class_1268.field_5808, hit(pos));
    }

    /** The client's right click on a block (client side, then the server side). */
    public static void clientUse(class_2338 pos) {
        GAME.client.field_1761.method_2896(GAME.client.field_1724, class_1268.field_5808, hit(pos));
    }

    public static void sneak(boolean sneaking) {
        GAME.player.method_5660(sneaking);
        GAME.client.field_1724.method_5660(sneaking);
    }

    public static void key(int code, boolean down) {
        GAME.client.field_1774.method_1466(GAME.client.method_22683().method_4490(), code, 0, down ? 1 : 0, 0);
    }

    static void mouseButton(int button, boolean down) {
        GAME.client.field_1729.method_1601(GAME.client.method_22683().method_4490(), button, down ? 1 : 0, 0);
    }

    /** Sneak ends the session; the keys go up. */
    public static void endSession() {
        key(GLFW.GLFW_KEY_W, false);
        key(GLFW.GLFW_KEY_LEFT_SHIFT, true);
        GAME.tick();
        key(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        GAME.tick();
    }

    /** A redstone link listening on a frequency pair, as a receiver block would. */
    static final class Receiver implements IRedstoneLinkable {
        final Couple<Frequency> key;
        final class_2338 at;
        int power;
        boolean alive = true;

        Receiver(Couple<Frequency> key, class_2338 at) {
            this.key = key;
            this.at = at;
        }

        @Override public int getTransmittedStrength() { return 0; }
        @Override public void setReceivedStrength(int power) { this.power = power; }
        @Override public boolean isListening() { return true; }
        @Override public boolean isAlive() { return alive; }
        @Override public Couple<Frequency> getNetworkKey() { return key; }
        @Override public class_2338 getLocation() { return at; }
    }

    @Test
    void linkedControlsDriveTheWalkerAndTheSlotFrequencies() {
        WalkerCoreBlockEntity core = walker(2400, 0);
        // The controls item used on the core keeps the link, and the placed controls get it.
        GAME.player.method_6122(class_1268.field_5808, new class_1799(LiwContent.PILOT_CONTROLS));
        serverUse(core.method_11016());
        class_2338 controls = new class_2338(2403, 0, 2);
        serverUse(controls.method_10074());
        PilotControlsBlockEntity station = (PilotControlsBlockEntity) GAME.world.method_8321(controls);
        assertEquals(core.walkerId(), station.linkedWalker);
        assertTrue(GAME.world.method_8320(controls).method_26220(GAME.world, controls).method_1110(), "no collision");
        GAME.tick();

        // A sneak use opens the screen; a frequency put in a ghost slot is saved when it is confirmed.
        sneak(true);
        clientUse(controls);
        GAME.tick();
        sneak(false);
        PilotControlsScreen<?> screen = assertInstanceOf(PilotControlsScreen.class, GAME.client.field_1755);
        PilotMenus.ControlsMenu menu = assertInstanceOf(PilotMenus.ControlsMenu.class, GAME.player.field_7512);
        menu.ghostInventory.setStackInSlot(0, new class_1799(LiwContent.KLAXIUM_CASING)); // as a click on the slot sets it
        ContainerScreenAccessor at = (ContainerScreenAccessor) screen;
        long window = GAME.client.method_22683().method_4490();
        double scale = GAME.client.method_22683().method_4495();
        GAME.client.field_1729.method_1600(window, (at.taltanix_striders$left() + 179 - 28 + 9) * scale,
                (at.taltanix_striders$top() + 109 - 24 + 9) * scale); // the confirm button
        GAME.client.field_1729.method_1601(window, 0, 1, 0);
        GAME.client.field_1729.method_1601(window, 0, 0, 0);
        assertNull(GAME.client.field_1755);
        assertEquals(LiwContent.KLAXIUM_CASING.method_8389(), station.frequencies.getStackInSlot(0).method_7909());

        Receiver receiver = new Receiver(Couple.create(Frequency.of(new class_1799(LiwContent.KLAXIUM_CASING)), Frequency.EMPTY),
                controls.method_10084());
        Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(GAME.world, receiver);
        try {
            // A plain use pilots: W drives the linked walker and does not walk the player.
            clientUse(controls);
            assertTrue(PilotInput.isActive());
            key(GLFW.GLFW_KEY_W, true);
            GAME.tick(3);
            assertEquals(1, core.input & 0xff);
            assertEquals(GAME.world.method_8510(), core.lastInputTime, 5);
            assertEquals(0f, GAME.client.field_1724.field_3913.field_3905);
            assertFalse(GAME.client.field_1724.field_3913.field_3910);
            assertTrue(PilotInput.isActive());

            // The use key (redstone channel 0), the right mouse button, powers the frequencies of slots 0 and 1 while held.
            mouseButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, true);
            GAME.tick(2);
            assertEquals(15, receiver.power);
            mouseButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, false);
            GAME.tick(2);
            assertEquals(0, receiver.power);
        } finally {
            mouseButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, false);
            endSession();
            receiver.alive = false;
            Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(GAME.world, receiver);
            remove(core);
        }
        assertFalse(PilotInput.isActive());
    }

    @Test
    void unlinkedControlsDriveTheWalkerOnTheirOwnShip() {
        WalkerCoreBlockEntity core = walker(2450, 0);
        try {
            clientUse(core.method_11016().method_10078());
            key(GLFW.GLFW_KEY_W, true);
            GAME.tick(3);
            assertEquals(1, core.input & 0xff);
        } finally {
            endSession();
            remove(core);
        }
    }
}
