/*
 * Checks the hip's skin round trip. A right click on a placed hip with three klaxium casings makes
 * one casing its skin and leaves two in hand. A sneaking right click with an empty hand then
 * clears the skin and puts the casing back in the inventory.
 */
package com.taltanix.striders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import com.taltanix.striders.liw.LiwContent;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3965;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job: a plain block item used on a hip dresses it; sneaking empty-handed takes the skin back. */
class HipSkinTest {
    static final Launcher GAME = Launcher.start(Path.of("").toAbsolutePath());

    /**
     * Right-clicks the top face of the block at its centre through the server player's interaction
     * manager, using the main-hand stack.
     */
    static void use(class_2338 pos) {
        GAME.player.field_13974.method_14262(GAME.player, GAME.world, GAME.player.method_6047(), class_1268.field_5808,
                new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false));
    }

    @Test
    void aBlockDressesTheHipAndASneakingEmptyHandTakesItBack() {
        class_2338 pos = new class_2338(2050, 0, 100);
        GAME.world.method_8652(pos, Striders.HIP.method_9564(), 3);
        GAME.player.method_5660(false);
        GAME.player.method_6122(class_1268.field_5808, new class_1799(LiwContent.KLAXIUM_CASING, 3));
        use(pos);
        StriderHipBlockEntity hip = (StriderHipBlockEntity) GAME.world.method_8321(pos);
        assertEquals(LiwContent.KLAXIUM_CASING, hip.skin().method_26204());
        assertEquals(2, GAME.player.method_6047().method_7947(), "one casing worn");

        GAME.player.method_6122(class_1268.field_5808, class_1799.field_8037);
        PilotSeatTest.key(GLFW.GLFW_KEY_LEFT_SHIFT, true);
        GAME.tick(); // the client's player sneaks and tells the server
        use(pos);
        // Shift is let go and a tick run, so other tests on the shared game start unsneaked.
        PilotSeatTest.key(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        GAME.tick();
        assertNull(hip.skin());
        // Emptying the hand discarded the two unworn casings. So the main inventory's total is 3 −
        // 1 worn − 2 dropped + 1 returned = 1.
        int casings = GAME.player.method_31548().field_7547.stream()
                .filter(s -> s.method_7909() == LiwContent.KLAXIUM_CASING.method_8389()).mapToInt(class_1799::method_7947).sum();
        assertEquals(1, casings, "the worn casing is back");
    }
}
