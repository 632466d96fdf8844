package com.taltanix.striders.liw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.impl.launch.Launcher;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The in-game test drivers, each switched on as the README starts the launcher, in a run folder of its own. */
class SelfTestModesTest {

    /** Starts the launcher in {@code dir} with the given switches; {@code variant} is STRIDERS_VARIANT, or null. */
    private static Process launch(String dir, String variant, String... switches) throws Exception {
        Path run = Path.of(dir).toAbsolutePath();
        Files.createDirectories(run);
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(a -> a.startsWith("-javaagent")).forEach(cmd::add);
        cmd.addAll(List.of(switches));
        cmd.addAll(List.of("-cp", System.getProperty("java.class.path"), Launcher.class.getName()));
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(run.toFile()).redirectErrorStream(true)
                .redirectOutput(run.resolve("out.log").toFile());
        if (variant != null) pb.environment().put("STRIDERS_VARIANT", variant);
        return pb.start();
    }

    private static List<String> finished(Process p, String dir, String file) throws Exception {
        Path run = Path.of(dir).toAbsolutePath();
        assertEquals(0, p.waitFor(), () -> read(run.resolve("out.log")));
        return Files.readAllLines(run.resolve(file));
    }

    private static String read(Path f) {
        try { return Files.readString(f, StandardCharsets.UTF_8); } catch (Exception e) { return e.toString(); }
    }

    private static Process walker, vessel, accept;

    /** The three runs go side by side; each stops its own server when its driver is done. */
    @BeforeAll
    static void launchAll() throws Exception {
        walker = launch("selftest-quad", "quad", "-Dstriders.selftest=true");
        vessel = launch("selftest-vessel", "vessel", "-Dstriders.selftest=true");
        accept = launch("accept", null, "-Dstriders.accept=quad");
    }

    @Test
    void walkerSelfTestAssemblesDrivesAndWritesItsResult() throws Exception {
        List<String> w = finished(walker, "selftest-quad", "selftest-result.txt");
        assertTrue(w.contains("PASS assembles - ok"), w::toString);
        assertTrue(w.get(w.size() - 1).startsWith("RESULT quad: "), w::toString);
        assertTrue(Files.exists(Path.of("selftest-quad", "selftest-quad.log")));
    }

    @Test
    void vesselSelfTestBuildsItsRaftsAndWritesItsResult() throws Exception {
        List<String> v = finished(vessel, "selftest-vessel", "selftest-result.txt");
        assertTrue(v.get(0).startsWith("built 4 rafts"), v::toString);
        assertTrue(v.get(v.size() - 1).startsWith("RESULT vessel: "), v::toString);
    }

    @Test
    void acceptRunWithoutSchematicsSkipsItsWalkerSteps() throws Exception {
        // No schematics in the run folder: the build step logs the missing file and the walker steps are skipped.
        List<String> a = finished(accept, "accept", "accept-result.txt");
        assertTrue(a.stream().anyMatch(l -> l.startsWith("ERROR") && l.contains("NoSuchFileException")), a::toString);
        assertTrue(a.contains("-- skipped walk quad (no walker)"), a::toString);
        assertTrue(a.get(a.size() - 1).startsWith("RESULT "), a::toString);
    }
}
