/*
 * Checks the pilot HUD against the shared launcher: no gear bar before boarding, then the gear bar
 * opened to the top gear a creative motor allows and filled to the chosen gear, then the jump
 * charge in its place while space is held. The two helpers read the last frame's recorded draw
 * operations, one finding a sprite's drawn width and one the label text. Boarding, the held key
 * and the walker are undone in a finally block, because the launcher and its world outlive this
 * test.
 */
package com.taltanix.striders.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.taltanix.striders.liw.PilotControlsTest;
import com.taltanix.striders.liw.WalkerCoreBlockEntity;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_332;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job: while piloting, the HUD draws the gear bar, opened up to the top gear, with the gear number, or the jump charge. */
class GearHudTest {
    /**
     * Shared with the pilot control tests, so blocks, keys and sessions this test leaves behind
     * would carry into theirs.
     */
    static final Launcher GAME = PilotControlsTest.GAME;

    /** What the HUD of the launcher's last frame drew. */
    static List<class_332.Op> hud() {
        return GAME.client.field_1773.drawnHud.ops;
    }

    /**
     * Width of the first textured quad whose texture path ends with the sprite name, or -1 when
     * that sprite was not drawn this frame.
     */
    static int width(List<class_332.Op> ops, String sprite) {
        return ops.stream().filter(o -> o instanceof class_332.Texture t && t.texture().method_12832().endsWith(sprite))
                .mapToInt(o -> ((class_332.Texture) o).width()).findFirst().orElse(-1);
    }

    /**
     * The label is picked out by its text colour; null means no such text was drawn.
     */
    static String label(List<class_332.Op> ops) {
        return ops.stream().filter(o -> o instanceof class_332.Text t && t.color() == 0x8F94A0)
                .map(o -> ((class_332.Text) o).text()).findFirst().orElse(null);
    }

    @Test
    void theHudShowsTheGearBarWhilePiloting() {
        // A creative motor in front of the core turns it at 70 RPM, which reaches gear index 3.
        GAME.command("setblock 2550 3 -1 create:creative_motor[facing=south]{ScrollValue:70}");
        // Builds the walker after the motor is placed, so the core is already turning when it is
        // boarded.
        WalkerCoreBlockEntity core = PilotControlsTest.walker(2550, 0);
        // The -1 from width means the base sprite was not drawn at all.
        assertEquals(-1, width(hud(), "updated_hud_base.png"), "nothing while not piloting");
        try {
            // The gear is set before boarding; the expected label is one more than this index, as
            // the motor's index 3 opens the bar to gear 4.
            PilotInput.devGear(1);
            PilotControlsTest.clientUse(core.method_11016().method_10078());
            // A few ticks let the session start and a frame with the HUD be drawn.
            GAME.tick(3);
            List<class_332.Op> ops = hud();
            assertEquals(182, width(ops, "updated_hud_base.png"));
            assertEquals(144, width(ops, "updated_hud_empty.png"), "open up to gear 4");
            assertEquals(69, width(ops, "updated_hud_full.png"), "filled to gear 2");
            assertEquals("2", label(ops));

            PilotControlsTest.key(GLFW.GLFW_KEY_SPACE, true);
            GAME.tick(16);
            ops = hud();
            // Sixteen ticks with space held are expected to count as 15 charge ticks.
            assertEquals("50%", label(ops), "the jump charge, 15 of 30 ticks");
            // The fill follows the charge: 182 × 15 / 30 = 91.
            assertEquals(91, width(ops, "updated_hud_full.png"));
        } finally {
            PilotControlsTest.key(GLFW.GLFW_KEY_SPACE, false);
            PilotControlsTest.endSession();
            PilotControlsTest.remove(core);
        }
        // Once the session has ended the HUD draws no textures at all.
        assertTrue(hud().stream().noneMatch(o -> o instanceof class_332.Texture));
    }
}
