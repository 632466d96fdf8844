// Stand-in for what Fabric Loader and the game do at start: loads every mod found on the class path
// (its mixins are applied by MixinAgent), calls each `main` then `client` entrypoint, starts the
// stand-in server with one overworld, a stone floor with no edge to stand on and one connected
// player, with the in-process client beside it, and ticks both twenty times a second, the client
// drawing a frame after each of its ticks, running the commands typed on standard input until `stop`.
package net.fabricmc.loader.impl.launch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1656;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1802;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3929;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_634;
import net.minecraft.class_636;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;
import org.valkyrienskies.core.impl.ShipWorld;

public final class Launcher {
    /** The height of the overworld's stone floor, which has no edge, as a flat world's has none; the shipyard is void. */
    static final int FLOOR_Y = -1;
    /** Physics steps per server tick, as the physics thread runs at 60 Hz. */
    static final int PHYSICS_STEPS = 3;

    private static Launcher running;

    public final MinecraftServer server;
    public final class_3218 world;
    public final class_3222 player;
    public final class_310 client;
    /** The server player's inventory slots as the client was last told them. */
    private final List<class_1799> sentSlots;
    /** The client's copy of the vehicle the server player rides, once spawned. */
    private class_1297 vehicleCopy;

    private Launcher(Path runDir) throws ReflectiveOperationException {
        FabricLoader loader = FabricLoader.getInstance();
        loader.setGameDir(runDir);
        loader.setEnvironmentType(EnvType.CLIENT);
        for (Mods.Mod mod : Mods.all()) loader.addMod(mod.id());
        // The vanilla items (and with them the blocks) register before any mod looks them up.
        Class.forName(class_1802.class.getName());
        for (Mods.Mod mod : Mods.all()) {
            for (String main : mod.main()) ((ModInitializer) instance(main)).onInitialize();
        }
        client = new class_310(runDir.toFile(), 854, 480, 2.0);
        for (Mods.Mod mod : Mods.all()) {
            for (String entry : mod.client()) ((ClientModInitializer) instance(entry)).onInitializeClient();
        }
        // The resource load that follows: models are baked with the extra ids and modifiers the mods registered.
        client.method_1554().bake(client.method_1541());

        server = new MinecraftServer(runDir.toFile(), () -> "world", true);
        world = server.method_30002();
        world.flatFloor(FLOOR_Y, class_2246.field_10340.method_9564(), ShipWorld.SHIPYARD_ORIGIN);
        server.start();

        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player");
        player = new class_3222(server, world, profile);
        player.method_5814(0.5, 0, 0.5);
        server.method_3760().connect(player);
        sentSlots = new ArrayList<>(Collections.nCopies(player.method_31548().method_5439(), class_1799.field_8037));

        class_638 clientWorld = new class_638(world.method_27983());
        clientWorld.flatFloor(FLOOR_Y, class_2246.field_10340.method_9564(), ShipWorld.SHIPYARD_ORIGIN);
        client.field_1687 = clientWorld;
        client.field_1724 = new class_746(client, clientWorld, profile);
        client.field_1724.method_5814(0.5, 0, 0.5);
        class_634 handler = new class_634(client, new ServerSide());
        client.field_1761 = new class_636(client, handler, class_1934.field_9215);
        client.connect(handler);
        ClientPlayNetworking.connect(player);
        syncClient();
    }

    /** Loads every mixin's target class, as the game does by the time it runs; a mixin that fails to apply stops the start. */
    private static void loadMixinTargets() throws ReflectiveOperationException {
        for (String target : MixinAgent.targets()) Class.forName(target.replace('/', '.'), false, Launcher.class.getClassLoader());
        if (MixinAgent.failure != null) throw new IllegalStateException("A mixin failed to apply", MixinAgent.failure);
    }

    private static Object instance(String className) throws ReflectiveOperationException {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    /** Starts the mods, the server and the client once per process; later calls get the same. */
    public static synchronized Launcher start(Path runDir) {
        if (running == null) {
            try {
                Files.createDirectories(runDir);
                loadMixinTargets();
                running = new Launcher(runDir);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("A mod's entrypoint could not be created", e);
            }
        }
        return running;
    }

    /** One game tick: the server with the packets its client sent, the ships' physics, then the client and its frame. */
    public void tick() {
        ServerPlayNetworking.drain(server);
        server.tick();
        for (class_3218 w : server.method_3738()) {
            for (int i = 0; i < PHYSICS_STEPS; i++) ShipWorld.step(w, 1.0 / (20 * PHYSICS_STEPS));
        }
        syncClient();
        ClientPlayNetworking.drain(client);
        openScreen();
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(client);
        client.method_1574();
        if (client.field_1687 != null) client.field_1687.method_8441(() -> true, world.method_8510());
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        client.method_1523(true);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /** Runs a command as the server console does, a leading slash allowed. */
    public int command(String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        return server.method_3734().method_44252(server.method_3739(), command);
    }

    /**
     * What the server tells its client, done in process: each changed block position gets the
     * server's block state, and its block entity the data the server sends for it; then the player's
     * vehicle, its abilities and game mode when they changed, and each inventory slot that changed.
     */
    private void syncClient() {
        class_638 clientWorld = client.field_1687;
        if (clientWorld == null) {
            world.changed.clear();
            return;
        }
        for (class_2338 pos : new ArrayList<>(world.changed)) {
            world.changed.remove(pos);
            clientWorld.method_30092(pos, world.method_8320(pos), 2 | 16, 0);
            class_2586 from = world.method_8321(pos);
            class_2586 to = clientWorld.method_8321(pos);
            if (from != null && to != null) to.method_11014(from.method_16887());
        }
        class_746 me = client.field_1724;
        if (me == null) return;
        syncVehicle(clientWorld, me);
        // The abilities packet, and the game mode that changed with them.
        if (player.abilitiesChanged) {
            player.abilitiesChanged = false;
            class_1656 from = player.method_31549(), to = me.method_31549();
            to.field_7480 = from.field_7480;
            to.field_7479 = from.field_7479;
            to.field_7478 = from.field_7478;
            to.field_7477 = from.field_7477;
            client.field_1761.method_2907(player.field_13974.method_14257());
        }
        // The slot update packet: the client's slot gets a copy of the server's changed stack.
        class_1661 inventory = player.method_31548();
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            if (class_1799.method_7973(stack, sentSlots.get(slot))) continue;
            sentSlots.set(slot, stack.method_7972());
            me.method_31548().method_5447(slot, stack.method_7972());
        }
    }

    /**
     * The entity packets about the server player's vehicle: its client copy is spawned where missing
     * (a new entity of its type with its id), follows its position and carries the client player, and
     * goes away with it; the client player gets off when the server player does.
     */
    private void syncVehicle(class_638 clientWorld, class_746 me) {
        if (vehicleCopy != null && player.method_37908().method_8469(vehicleCopy.method_5628()) == null) {
            vehicleCopy.method_31472();
            vehicleCopy = null;
        }
        class_1297 vehicle = player.method_5854();
        if (vehicle == null) {
            me.method_5848();
            return;
        }
        vehicleCopy = clientWorld.method_8469(vehicle.method_5628());
        if (vehicleCopy == null) {
            vehicleCopy = vehicle.method_5864().method_5883(clientWorld);
            vehicleCopy.method_5838(vehicle.method_5628());
            clientWorld.method_8649(vehicleCopy);
        }
        vehicleCopy.method_5808(vehicle.method_23317(), vehicle.method_23318(), vehicle.method_23321(), vehicle.method_36454(), vehicle.method_36455());
        if (me.method_5854() != vehicleCopy) me.method_5804(vehicleCopy);
    }

    /** The open-screen packet, done in process: the client builds the handler from the opening data and shows its screen. */
    private void openScreen() {
        class_3222.OpenScreen open = player.openedScreen;
        player.openedScreen = null;
        if (open != null && client.field_1724 != null && open.type() instanceof ExtendedScreenHandlerType<?> type) show(type, open);
    }

    private <T extends class_1703> void show(ExtendedScreenHandlerType<T> type, class_3222.OpenScreen open) {
        class_3929.open(type, type.create(open.syncId(), client.field_1724.method_31548(), open.data()), client, open.title());
    }

    /** The player's actions the client sends, done on the server as its packet handler would. */
    private final class ServerSide implements class_634.Server {
        @Override
        public void interactBlock(class_1268 hand, class_3965 hit) {
            server.execute(() -> player.field_13974.method_14262(player, world, player.method_5998(hand), hand, hit));
        }

        @Override
        public void interactItem(class_1268 hand) {
            server.execute(() -> player.field_13974.method_14256(player, world, player.method_5998(hand), hand));
        }

        @Override
        public void selectSlot(int slot) {
            server.execute(() -> player.method_31548().field_7545 = slot);
        }

        @Override
        public void look(float yaw, float pitch) {
            server.execute(() -> {
                player.method_36456(yaw);
                player.method_36457(pitch);
            });
        }

        @Override
        public void attackEntity(int entityId) {
            server.execute(() -> {
                class_1297 target = player.method_37908().method_8469(entityId);
                if (target != null) player.method_7324(target);
            });
        }

        @Override
        public boolean attackBlock(class_2338 pos, class_2350 side) {
            server.execute(() -> world.method_22352(pos, true));
            return true;
        }

        @Override
        public void clickCreativeStack(class_1799 stack, int slot) {
            server.execute(() -> player.method_31548().method_5447(slot, stack.method_7972()));
        }

        @Override
        public void closeHandledScreen() {
            server.execute(player::method_7346);
        }

        @Override
        public void shiftKey(boolean pressed) {
            server.execute(() -> player.method_5660(pressed));
        }
    }

    /** Stops the server as `stop` does: the stopping and stopped events fire, the player leaves, the client disconnects. */
    public void stop() {
        server.shutdown();
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.method_1562(), client);
        ClientPlayNetworking.connect(null);
    }

    public static void main(String[] args) throws InterruptedException {
        Launcher game = start(Path.of("").toAbsolutePath());
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String typed = line.trim();
                    if (typed.isEmpty()) continue;
                    // Queued like any command, so the lines typed before it run first.
                    if (typed.equals("stop") || typed.equals("/stop")) {
                        game.server.execute(() -> game.server.method_3747(false));
                        return;
                    }
                    game.server.execute(() -> game.command(typed));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }, "Server console handler");
        console.setDaemon(true);
        console.start();
        System.out.println("Started " + Mods.all().stream().map(Mods.Mod::id).toList() + "; type commands, `stop` to quit");
        while (game.server.method_3806() && game.client.isRunning()) {
            long start = System.nanoTime();
            game.tick();
            long sleep = 50 - (System.nanoTime() - start) / 1_000_000;
            if (sleep > 0) Thread.sleep(sleep);
        }
        game.stop();
        System.exit(0);
    }
}
