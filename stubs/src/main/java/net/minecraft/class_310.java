// Stand-in for Minecraft 1.20.1 net.minecraft.client.MinecraftClient (intermediary class_310): the client
// singleton with no window and no GL. It holds the player, world, options, screen, HUD and the recording
// renderers; tick() runs queued tasks, the HUD, the interaction manager, the screen, the key bindings (attack,
// use, inventory, hotbar) and the player; a frame turns the player by the mouse and draws through the game renderer.
package net.minecraft;

import java.io.File;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.Function;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;

public class class_310 implements Executor {
    private static class_310 instance;

    public final File field_1697;                              // runDirectory
    public final class_315 field_1690 = new class_315();       // options
    public final class_327 field_1772 = new class_327();       // textRenderer
    public final class_329 field_1705;                         // inGameHud
    public final class_757 field_1773;                         // gameRenderer
    public final class_761 field_1769;                         // worldRenderer
    public final class_312 field_1729;                         // mouse
    public final class_309 field_1774;                         // keyboard
    public class_746 field_1724;                               // player
    public class_638 field_1687;                               // world
    public class_437 field_1755;                               // currentScreen
    public class_636 field_1761;                               // interactionManager
    public class_239 field_1765;                               // crosshairTarget
    private class_634 networkHandler;
    private final class_1041 window;
    private final class_276 framebuffer;
    private final class_1092 bakedModelManager = new class_1092();
    private final class_776 blockRenderManager = new class_776(bakedModelManager);
    private final class_918 itemRenderer = new class_918(bakedModelManager);
    private final class_1144 soundManager = new class_1144();
    private final class_324 blockColors = new class_324();
    private final class_3300 resourceManager = new class_3300() { };
    /** Sprites by atlas id, then sprite id; filled by whoever stitches textures. */
    public final Map<class_2960, Map<class_2960, class_1058>> atlases = new ConcurrentHashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread thread = Thread.currentThread();
    private volatile boolean running = true;

    /** Made on the thread that will be the client thread. */
    public class_310(File runDirectory, int width, int height, double guiScale) {
        this.field_1697 = runDirectory;
        this.window = new class_1041(1L, width, height, guiScale);
        this.framebuffer = new class_276(width, height);
        this.field_1705 = new class_329(this);
        this.field_1773 = new class_757(this);
        this.field_1769 = new class_761(this);
        this.field_1729 = new class_312(this);
        this.field_1774 = new class_309(this);
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    public class_1041 method_22683() { return window; }

    public class_276 method_1522() { return framebuffer; }

    public class_634 method_1562() { return networkHandler; }

    /** Host: the client is connected through this handler (null when it leaves the game). */
    public void connect(class_634 handler) { this.networkHandler = handler; }

    public class_776 method_1541() { return blockRenderManager; }

    public class_1092 method_1554() { return bakedModelManager; }

    public class_918 method_1480() { return itemRenderer; }

    public class_1144 method_1483() { return soundManager; }

    public class_324 method_1505() { return blockColors; }

    public class_4071 method_18506() { return null; }

    public class_7196 method_41735() { return new class_7196(this); }

    /** Looks sprites up in an atlas; a sprite not in it is the missing sprite. */
    public Function<class_2960, class_1058> method_1549(class_2960 atlas) {
        return id -> {
            Map<class_2960, class_1058> sprites = atlases.get(atlas);
            class_1058 sprite = sprites == null ? null : sprites.get(id);
            return sprite != null ? sprite : bakedModelManager.method_4744().method_4711();
        };
    }

    /** Opens a screen at the window's GUI size; with no world, closing every screen leaves the title screen. */
    public void method_1507(class_437 screen) {
        if (screen == null && field_1687 == null) screen = new class_442();
        if (screen != null) class_304.method_1437();
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    public void method_1592() { running = false; }

    /** Reloads the client's resources: Fabric's client reload listeners run against them. */
    public CompletableFuture<Void> method_1521() {
        ResourceManagerHelper.get(class_3264.field_14188).reload(resourceManager);
        return CompletableFuture.completedFuture(null);
    }

    public boolean isRunning() { return running; }

    /** Runs the task now when on the client thread, otherwise at the start of the next tick. */
    @Override public void execute(Runnable task) {
        if (Thread.currentThread() == thread) task.run();
        else tasks.add(task);
    }

    public void method_1574() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        field_1705.method_1742();
        if (field_1761 != null && field_1724 != null) field_1761.method_2927();
        if (field_1755 != null) field_1755.method_25393();
        if (field_1755 == null && field_1724 != null) method_1508();
        if (field_1687 != null && field_1724 != null) field_1724.method_5773();
    }

    /** One frame, after the host ran this frame's client tick: the mouse's turn, then the game renderer's draw. */
    public void method_1523(boolean tick) {
        field_1729.method_1606();
        field_1773.method_3192(0f, System.nanoTime(), tick);
    }

    private void method_1508() {
        for (int i = 0; i < 9; i++) {
            while (field_1690.field_1852[i].method_1436()) field_1724.method_31548().field_7545 = i;
        }
        while (field_1690.field_1822.method_1436()) {
            method_1507(field_1724.method_7337() ? new class_481(field_1724) : new class_490(field_1724));
        }
        while (field_1690.field_1886.method_1436()) method_1536();
        while (field_1690.field_1904.method_1436()) method_1583();
    }

    /** Attack: hit the entity or the block under the crosshair, if any, and swing. */
    private boolean method_1536() {
        if (field_1724 == null || field_1761 == null) return false;
        boolean attacked = false;
        if (field_1765 instanceof class_3966 hit) {
            field_1761.method_2918(field_1724, hit.method_17782());
        } else if (field_1765 instanceof class_3965 hit && hit.method_17783() == class_239.class_240.field_1332
                && !field_1687.method_8320(hit.method_17777()).method_26215()) {
            attacked = field_1761.method_2910(hit.method_17777(), hit.method_17780());
        }
        field_1724.method_6104(class_1268.field_5808);
        return attacked;
    }

    /** Use: each hand in turn on the block under the crosshair, then the held item itself. */
    private void method_1583() {
        if (field_1724 == null || field_1761 == null) return;
        for (class_1268 hand : class_1268.values()) {
            if (field_1765 instanceof class_3965 hit && hit.method_17783() == class_239.class_240.field_1332) {
                class_1269 result = field_1761.method_2896(field_1724, hand, hit);
                if (result.method_23665()) {
                    if (result.method_23666()) field_1724.method_6104(hand);
                    return;
                }
            }
            if (!field_1724.method_5998(hand).method_7960()) {
                class_1269 result = field_1761.method_2919(field_1724, hand);
                if (result.method_23665()) {
                    if (result.method_23666()) field_1724.method_6104(hand);
                    return;
                }
            }
        }
    }
}
