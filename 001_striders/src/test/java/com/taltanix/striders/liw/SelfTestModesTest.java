/*
 * Launches the mod's in-game drivers as separate JVMs, each in its own run folder, and checks the
 * result files they write. launchAll starts all four processes before any test, so they run side
 * by side. Three tests wait on their own process through finished, which asserts a zero exit code
 * and then reads a result file. The print test instead polls its result file and stops the process
 * itself. Schematic writes a gzipped NBT structure in code, so the accept-print run has a walker
 * to print, while the plain accept run's folder has none.
 */
package com.taltanix.striders.liw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataOutputStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_2487;
import net.minecraft.class_2497;
import net.minecraft.class_2499;
import net.minecraft.class_2507;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The in-game test drivers, each switched on as the README starts the launcher, in a run folder of its own. */
class SelfTestModesTest {

    /** Starts the launcher in {@code dir} with the given switches; {@code variant} is STRIDERS_VARIANT, or null. */
    private static Process launch(String dir, String variant, String... switches) throws Exception {
        Path run = Path.of(dir).toAbsolutePath();
        Files.createDirectories(run);
        // The child uses this JVM's own java binary and class path, so it loads the same classes
        // as the test run.
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        // Copies every -javaagent argument this JVM was started with into the child's command.
        ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(a -> a.startsWith("-javaagent")).forEach(cmd::add);
        // The switches come before -cp and the main class, so they are read as JVM options such as
        // -D properties.
        cmd.addAll(List.of(switches));
        cmd.addAll(List.of("-cp", System.getProperty("java.class.path"), Launcher.class.getName()));
        // Standard error is merged into standard output, and both go to out.log in the run folder.
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(run.toFile()).redirectErrorStream(true)
                .redirectOutput(run.resolve("out.log").toFile());
        if (variant != null) pb.environment().put("STRIDERS_VARIANT", variant);
        return pb.start();
    }

    private static List<String> finished(Process p, String dir, String file) throws Exception {
        Path run = Path.of(dir).toAbsolutePath();
        // Blocks until the process ends; the supplier reads out.log only when the exit code is not
        // 0.
        assertEquals(0, p.waitFor(), () -> read(run.resolve("out.log")));
        return Files.readAllLines(run.resolve(file));
    }

    private static String read(Path f) {
        // A failed read returns the exception's text, so an assertion message is still produced.
        try { return Files.readString(f, StandardCharsets.UTF_8); } catch (Exception e) { return e.toString(); }
    }

    /** A structure file being built: its block states and its blocks, by position from its corner. */
    private static final class Schematic {
        /**
         * palette and states grow together: entry i of palette describes states.get(i), and a
         * block's state number is that index.
         */
        final class_2499 palette = new class_2499(), blocks = new class_2499();
        final List<String> states = new ArrayList<>();

        private static class_2499 ints(int... values) {
            class_2499 list = new class_2499();
            for (int v : values) list.add(class_2497.method_23247(v));
            return list;
        }

        /** Adds the block state written as a command writes it ("id[name=value,...]"); returns its entry, for its data. */
        class_2487 put(int x, int y, int z, String state) {
            // A state enters the palette only once; repeated states reuse its first index.
            if (!states.contains(state)) {
                states.add(state);
                // Splitting on the brackets turns "id[a=b,c=d]" into "id" and "a=b,c=d"; a state
                // without brackets yields only the id.
                String[] idAndProperties = state.split("[\\[\\]]");
                class_2487 entry = new class_2487(), properties = new class_2487();
                entry.method_10582("Name", idAndProperties[0]);
                // Each "name=value" pair is split on "=" into a string property.
                if (idAndProperties.length > 1) for (String kv : idAndProperties[1].split(",")) properties.method_10582(kv.split("=")[0], kv.split("=")[1]);
                // Properties is added even when empty, for states that have none.
                entry.method_10566("Properties", properties);
                palette.add(entry);
            }
            class_2487 block = new class_2487();
            block.method_10566("pos", ints(x, y, z));
            block.method_10569("state", states.indexOf(state));
            blocks.add(block);
            // Returned so the caller can attach block data such as the motor's nbt.
            return block;
        }

        void save(Path file, int... size) throws Exception {
            class_2487 schematic = new class_2487();
            schematic.method_10566("size", ints(size));
            schematic.method_10566("palette", palette);
            schematic.method_10566("blocks", blocks);
            Files.createDirectories(file.getParent());
            // Written through the game's NBT writer into a gzip stream; try-with-resources closes
            // the stream, which writes the gzip trailer.
            try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
                class_2507.method_10628(schematic, out);
            }
        }
    }

    /** The walker self-test's quad as a schematic, its core at (5, 5, 5) facing north, its motor turning it at 64 rpm. */
    private static void quadSchematic(Path file) throws Exception {
        Schematic s = new Schematic();
        for (int x = 3; x <= 7; x++)
            for (int z = 0; z <= 10; z++) s.put(x, 4, z, x == 3 || x == 7 || z == 0 || z == 10 ? "create:brass_casing" : "create:andesite_casing");
        s.put(5, 5, 5, "taltanix_striders:walker_core[facing=north]");
        class_2487 motor = new class_2487();
        motor.method_10569("ScrollValue", 64);
        // The motor sits beside the core at z 4, and its ScrollValue of 64 is the speed the print
        // step later reports.
        s.put(5, 5, 4, "create:creative_motor[facing=south]").method_10566("nbt", motor);
        s.put(5, 5, 7, "taltanix_striders:pilot_controls[facing=north]");
        s.put(5, 5, 8, "create:brown_seat");
        // Four legs, one for each side and z 1 or 9. For side 1 this is a swivel at x 7 y 3, a
        // hinge under it, casing at x 8 and 9, a second hinge at x 10, then casing and a foot down
        // to y 0.
        for (int side : new int[] {1, -1})
            for (int z : new int[] {1, 9}) {
                s.put(5 + 2 * side, 3, z, "taltanix_striders:leg_swivel[facing=down]");
                s.put(5 + 2 * side, 2, z, "taltanix_striders:leg_hinge[facing=" + (side > 0 ? "east" : "west") + "]");
                s.put(5 + 3 * side, 2, z, "create:andesite_casing");
                s.put(5 + 4 * side, 2, z, "create:andesite_casing");
                s.put(5 + 5 * side, 2, z, "taltanix_striders:leg_hinge[facing=down]");
                s.put(5 + 5 * side, 1, z, "create:andesite_casing");
                s.put(5 + 5 * side, 0, z, "taltanix_striders:leg_foot");
            }
        // 11 by 6 by 11 covers x 0 to 10 from foot to foot, y 0 to 5, and z 0 to 10.
        s.save(file, 11, 6, 11);
    }

    /**
     * Held across tests, since each process is started once in launchAll.
     */
    private static Process walker, vessel, accept, print;

    /** The runs go side by side; each stops its own server when its driver is done. */
    @BeforeAll
    static void launchAll() throws Exception {
        walker = launch("selftest-spider", "spider", "-Dstriders.selftest=true");
        vessel = launch("selftest-vessel", "vessel", "-Dstriders.selftest=true");
        accept = launch("accept", null, "-Dstriders.accept=quad");
        // Written before the print run starts, so the file is already there when that run looks
        // for it.
        quadSchematic(Path.of("accept-print", "schematics", "test_spider.nbt"));
        print = launch("accept-print", null, "-Dstriders.accept=quad");
    }

    @Test
    void walkerSelfTestAssemblesDrivesAndWritesItsResult() throws Exception {
        // finished only returns after the process exits with code 0.
        List<String> w = finished(walker, "selftest-spider", "selftest-result.txt");
        assertTrue(w.contains("PASS assembles - ok"), w::toString);
        // Walked off its arena, it keeps to the world's floor: its legs stay apart on the ledge.
        assertTrue(w.stream().anyMatch(l -> l.startsWith("PASS ledge legs never touch")), w::toString);
        assertTrue(w.get(w.size() - 1).startsWith("RESULT spider: "), w::toString);
        assertTrue(Files.exists(Path.of("selftest-spider", "selftest-spider.log")));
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
        // With no file, the build step's error line carries the NoSuchFileException.
        assertTrue(a.stream().anyMatch(l -> l.startsWith("ERROR") && l.contains("NoSuchFileException")), a::toString);
        assertTrue(a.contains("-- skipped walk quad (no walker)"), a::toString);
        assertTrue(a.get(a.size() - 1).startsWith("RESULT "), a::toString);
    }

    @Test
    void acceptRunPrintsTheWalkerFromItsSchematicAndRunsItsWalkerSteps() throws Exception {
        // Watched until its first walker step after the assembly starts; then the run is stopped.
        Path result = Path.of("accept-print", "accept-result.txt");
        List<String> a = List.of();
        // Polls every 500 ms for up to 120 seconds (120_000_000_000 ns), stopping early on "-- sit
        // quad" or once the process has ended.
        for (long end = System.nanoTime() + 120_000_000_000L; !a.contains("-- sit quad") && print.isAlive() && System.nanoTime() < end; Thread.sleep(500)) {
            // Keeps the previous read while the file does not exist yet.
            a = Files.exists(result) ? Files.readAllLines(result) : a;
        }
        // This run is stopped rather than left to finish, and waitFor makes sure it has ended
        // before the checks.
        print.destroy();
        print.waitFor();
        // A final copy for the message lambdas, since a is reassigned in the loop.
        List<String> shown = a;
        // 87 is every block quadSchematic puts: 55 deck blocks, 4 on the deck, and 7 in each of
        // the 4 legs.
        assertTrue(a.stream().anyMatch(l -> l.startsWith("  printed test_spider (11x6x11): 87 blocks, core 400, 125, 0 at 64.00 rpm")), shown::toString);
        assertTrue(a.stream().anyMatch(l -> l.startsWith("PASS A1 quad")), shown::toString);
        assertTrue(a.contains("-- sit quad"), shown::toString);
    }
}
