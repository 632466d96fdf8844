/*
 * Runs the launcher in a forked JVM with the self-test switch, inside its own directory, and fails
 * with the child's output if it exits with anything but 0. The last line of the result file must
 * report 11 passed and 0 failed. The first line of the looks file must confirm the Arcana models.
 */
package com.taltanix.arsenal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.launch.Launcher;
import org.junit.jupiter.api.Test;

class ArsenalSelfTestModeTest {
    @Test
    void selfTestRunsItsParriesAndTheClientCheckBesideIt() throws Exception {
        Path dir = Path.of("arsenal-selftest").toAbsolutePath();
        // The child process is started in this directory, so it has to exist first.
        Files.createDirectories(dir);
        // Started as the README starts the launcher, with the switch; it quits when both halves are done.
        Fork.run(Launcher.class, dir, List.of("-Darsenal.selftest=true"));
        List<String> result = Files.readAllLines(dir.resolve("arsenal-result.txt"));
        // The supplier prints the whole result file only when the check fails.
        assertEquals("RESULT arsenal: 11 passed, 0 failed", result.get(result.size() - 1), result::toString);
        List<String> looks = Files.readAllLines(dir.resolve("arsenal-looks.txt"));
        assertTrue(looks.get(0).contains("Arcana weapons draw with the new models"), looks::toString);
    }
}
