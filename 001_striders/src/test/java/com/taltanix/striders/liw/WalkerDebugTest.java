/*
 * Turns the walker debug log on by typed command for ten ticks on one assembled walker, adds a
 * note and closes the log. It then reads the newest walker log in the game's logs folder and
 * checks it for the body, the legs, the note and the closing line.
 */
package com.taltanix.striders.liw;

import static com.taltanix.striders.liw.Walkers.GAME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2338;
import org.junit.jupiter.api.Test;

/** The walker debug log: `walkerdebug on` feeds every walker's body and legs to a log, `mark` adds a note, `off` closes it. */
class WalkerDebugTest {
    @Test
    void typedWalkerdebugCommandsWriteTheWalkerLog() throws IOException {
        Walkers.floor(1180, -10, 25, 25);
        long ship = Walkers.ship(Walkers.assembled(new class_2338(1192, 0, 0), LiwContent.LEG_FOOT)).getId();
        assertEquals(1, GAME.command("walkerdebug on"));
        GAME.tick(10);
        assertEquals(1, GAME.command("walkerdebug mark hello"));
        assertEquals(1, GAME.command("walkerdebug off"));

        Path log;
        try (Stream<Path> logs = Files.list(FabricLoader.getInstance().getGameDir().resolve("logs"))) {
            // Older runs can leave logs with the same prefix, so the most recently modified one is
            // taken; finding none throws.
            log = logs.filter(p -> p.getFileName().toString().startsWith("taltanix-striders-walker-"))
                    .max(Comparator.comparingLong(p -> p.toFile().lastModified())).orElseThrow();
        }
        String text = Files.readString(log);
        // The third space-separated field of a BODY or LEG line must be the hull ship's id; four
        // LEG lines are the least expected for four legs.
        assertTrue(text.lines().anyMatch(l -> l.startsWith("BODY ") && l.split(" ")[2].equals(String.valueOf(ship))), text);
        assertTrue(text.lines().filter(l -> l.startsWith("LEG ") && l.split(" ")[2].equals(String.valueOf(ship))).count() >= 4, text);
        assertTrue(text.contains(": hello"), text);
        assertTrue(text.contains("# stopped"), text);
    }
}
