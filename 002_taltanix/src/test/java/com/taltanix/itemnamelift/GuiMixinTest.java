/*
 * Starts a game, puts a class_1799 of class_1802.field_8868 in the player's class_1268.field_5808
 * slot and ticks once. It then checks that the HUD text op showing that stack's name sits 81 below
 * method_51443, so a value of 240 would expect y 159; orElseThrow fails the test when no such text
 * was drawn.
 */
package com.taltanix.itemnamelift;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_332;
import org.junit.jupiter.api.Test;

class GuiMixinTest {
    @Test
    void heldItemNameIsDrawnAboveTheHud() {
        Launcher game = Launcher.start(Path.of("").toAbsolutePath());
        class_1799 shears = new class_1799(class_1802.field_8868);
        game.player.method_6122(class_1268.field_5808, shears);
        game.tick();
        class_332 hud = game.client.field_1773.drawnHud;
        String name = shears.method_7964().getString();
        var drawn = hud.ops.stream().filter(op -> op instanceof class_332.Text t && t.text().equals(name))
                .map(op -> (class_332.Text) op).findFirst().orElseThrow();
        assertEquals(hud.method_51443() - 81, drawn.y());
    }
}
