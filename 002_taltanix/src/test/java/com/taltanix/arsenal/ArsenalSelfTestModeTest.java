package com.taltanix.arsenal;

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
        Files.createDirectories(dir);
        // Started as the README starts the launcher, with the switch; it quits when both halves are done.
        Fork.run(Launcher.class, dir, List.of("-Darsenal.selftest=true"));
        List<String> result = Files.readAllLines(dir.resolve("arsenal-result.txt"));
        assertTrue(result.stream().anyMatch(l -> l.startsWith("PASS parry #1 blocks the hit")), result::toString);
        assertTrue(result.get(result.size() - 1).startsWith("RESULT arsenal: "), result::toString);
        List<String> looks = Files.readAllLines(dir.resolve("arsenal-looks.txt"));
        assertTrue(looks.get(0).contains("Arcana weapons draw with the new models"), looks::toString);
    }
}
