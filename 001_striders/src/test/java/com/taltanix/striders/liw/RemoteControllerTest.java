package com.taltanix.striders.liw;

import static com.taltanix.striders.liw.PilotControlsTest.GAME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltanix.striders.client.PilotControlsScreen;
import com.taltanix.striders.client.PilotInput;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * Job: the remote used on a core links it; a sneak use opens its menu; a plain use pilots, and the
 * server answers on pilot_status when the walker's status changes, in every session.
 */
class RemoteControllerTest {

    static void useInTheAir() {
        GAME.client.field_1761.method_2919(GAME.client.field_1724, class_1268.field_5808);
    }

    @Test
    void theRemoteLinksOpensItsMenuAndPilotsWithTheWalkersStatus() {
        // A creative motor in front of the core turns it at 40 RPM: gears up to index 2.
        GAME.command("setblock 2500 3 -1 create:creative_motor[facing=south]{ScrollValue:40}");
        WalkerCoreBlockEntity core = PilotControlsTest.walker(2500, 0);
        class_1799 remote = new class_1799(LiwContent.REMOTE_CONTROLLER);
        GAME.player.method_6122(class_1268.field_5808, remote);
        GAME.tick(); // the client gets the stack, as the server's slot update tells it
        PilotControlsTest.clientUse(core.method_11016());
        assertEquals(core.walkerId(), WalkerLink.getCustom(GAME.player.method_6047()));
        GAME.tick(); // and then the linked stack

        PilotControlsTest.sneak(true);
        useInTheAir();
        GAME.tick();
        PilotControlsTest.sneak(false);
        assertInstanceOf(PilotMenus.RemoteMenu.class, GAME.player.field_7512);
        assertInstanceOf(PilotControlsScreen.class, GAME.client.field_1755);
        PilotControlsTest.key(GLFW.GLFW_KEY_ESCAPE, true);
        PilotControlsTest.key(GLFW.GLFW_KEY_ESCAPE, false);
        assertNull(GAME.client.field_1755);
        assertNull(GAME.player.field_7512);

        try {
            PilotInput.devGear(4);
            useInTheAir();
            assertTrue(PilotInput.isActive());
            GAME.tick(3);
            assertEquals(2, PilotInput.topGear(), "the status came: 40 RPM reaches gear index 2");
            assertEquals(2, PilotInput.gear(), "the gear is held to it");
            PilotControlsTest.endSession();

            // A second session with the walker unchanged knows the status too.
            PilotInput.devGear(4);
            useInTheAir();
            GAME.tick(3);
            assertEquals(2, PilotInput.topGear());
            assertEquals(2, PilotInput.gear());
        } finally {
            PilotControlsTest.endSession();
            GAME.client.field_1724.method_6122(class_1268.field_5808, class_1799.field_8037);
            GAME.player.method_6122(class_1268.field_5808, class_1799.field_8037);
            PilotControlsTest.remove(core);
        }
    }
}
