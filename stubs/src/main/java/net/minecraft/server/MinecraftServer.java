// Stand-in for Minecraft 1.20.1 net.minecraft.server.MinecraftServer: one overworld, the player list, the command
// manager and a tick loop that ticks the worlds and player connections, runs queued tasks and fires Fabric's
// server lifecycle and tick events.
package net.minecraft.server;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1267;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2165;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5219;
import net.minecraft.class_5321;
import net.minecraft.class_7157;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer implements class_2165 {
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
    public static final class_5321<class_1937> OVERWORLD =
            class_5321.method_29179(class_5321.method_29180(new class_2960("dimension")), new class_2960("overworld"));

    private final File runDirectory;
    private final class_5219 saveProperties;
    private final boolean singleplayer;
    private final class_1928 gameRules = new class_1928();
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324(this);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private class_2170 commandManager;
    private class_1267 difficulty = class_1267.field_5802;
    private volatile boolean running;
    private volatile Thread serverThread;
    private int ticks;

    public MinecraftServer(File runDirectory, class_5219 saveProperties, boolean singleplayer) {
        this.runDirectory = runDirectory;
        this.saveProperties = saveProperties;
        this.singleplayer = singleplayer;
        worlds.put(OVERWORLD, new class_3218(this, OVERWORLD, gameRules));
    }

    /** Builds the command manager (Fabric's command registration runs in it) and fires SERVER_STARTING. */
    public void start() {
        serverThread = Thread.currentThread();
        running = true;
        commandManager = new class_2170(singleplayer ? class_2170.class_5364.field_25421 : class_2170.class_5364.field_25420,
                new class_7157() { });
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
    }

    /** One server tick: queued tasks, the worlds, the player connections, then END_SERVER_TICK. */
    public void tick() {
        serverThread = Thread.currentThread();
        ticks++;
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        for (class_3218 world : worlds.values()) world.method_18765(() -> true);
        for (class_3222 player : new ArrayList<>(playerManager.method_14571())) {
            if (player.field_13987 != null) player.field_13987.method_18784();
        }
        // Only END_SERVER_TICK fires here; with Fabric on Minecraft, START_SERVER_TICK also fires
        // at the start of each tick.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Ticks twenty times a second until stopped, then shuts down. */
    public void runLoop() {
        while (running) {
            long start = System.nanoTime();
            tick();
            // A 20 ms tick sleeps 30 ms; a 70 ms tick gives -20, so no sleep and no make-up,
            // whereas Minecraft keeps a fixed schedule and catches up lost time.
            long sleep = 50 - (System.nanoTime() - start) / 1_000_000;
            if (sleep > 0 && running) {
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    running = false;
                }
            }
        }
        shutdown();
    }

    /** Fires SERVER_STOPPING, disconnects every player, then fires SERVER_STOPPED. */
    public void shutdown() {
        running = false;
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        // Nothing is saved here; Minecraft's shutdown also saves players and worlds before closing
        // them.
        for (class_3222 player : new ArrayList<>(playerManager.method_14571())) playerManager.method_14611(player);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    public void method_3747(boolean waitForShutdown) {
        running = false;
        Thread thread = serverThread;
        if (waitForShutdown && thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs the task now on the server thread, else queues it for the next tick. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread) task.run();
        else tasks.add(task);
    }

    public boolean method_3806() { return running; }
    public int method_3780() { return ticks; }
    public File method_3831() { return runDirectory; }
    public class_5219 method_27728() { return saveProperties; }
    public boolean method_3724() { return singleplayer; }
    /**
     * forceUpdate is ignored and the value only lands in this field, whereas Minecraft's honours
     * the difficulty lock unless forced, stores it in the save properties and sends it to players.
     */
    public void method_3776(class_1267 difficulty, boolean forceUpdate) { this.difficulty = difficulty; }

    public class_3218 method_30002() { return worlds.get(OVERWORLD); }
    public Iterable<class_3218> method_3738() { return worlds.values(); }
    public class_3324 method_3760() { return playerManager; }
    public class_2170 method_3734() { return commandManager; }

    public class_2168 method_3739() {
        class_3218 world = method_30002();
        return new class_2168(this, class_243.method_24954(world.method_43126()), world, 4, "Server",
                class_2561.method_43470("Server"), this, null);
    }

    @Override public void method_43496(class_2561 message) { LOGGER.info(message.getString()); }
}
