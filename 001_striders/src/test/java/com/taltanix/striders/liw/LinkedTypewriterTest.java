/*
 * Drives the linked typewriter through its client screen and its typing sessions, using the game
 * this class starts. Each test builds its own typewriter at a separate x on a stone floor, with
 * both the server-side and the client-side player placed and equipped in the same way. Helpers
 * send raw key, mouse and use events through the client and then tick, so the assertions read the
 * server's block entity keys, the block's POWERED state or a Create link receiver's power.
 * Sessions are tested for binding, copying from a linked controller, unbinding, a second player
 * holding the typewriter, leaving, walking out of reach and a powered block with no session.
 */
package com.taltanix.striders.liw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.simibubi.create.AllItems;
import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler.Frequency;
import com.simibubi.create.content.redstone.link.controller.LinkedControllerItem;
import com.taltanix.striders.client.TypewriterScreen;

import io.github.fabricators_of_create.porting_lib.transfer.item.ItemStackHandler;

import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;

import net.createmod.catnip.data.Couple;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import org.junit.jupiter.api.Test;

class LinkedTypewriterTest {
    /**
     * The game is started once for the class from the working directory, and all tests share its
     * world; the typewriters sit ten blocks apart at x 4100, 4110, 4120 and 4130 so they do not
     * meet.
     */
    static final Launcher GAME = Launcher.start(Path.of("").toAbsolutePath());
    /**
     * G and W are key codes given to the keyboard callback; ESC closes the screen, and while
     * typing it also ends the session, which the later unpowered checks show.
     */
    static final int G = 71, W = 87, ESC = 256;

    /** A Create redstone link receiver on the shears + ink sac frequency. */
    static final class Receiver implements IRedstoneLinkable {
        final class_2338 at;
        int power;

        Receiver(class_2338 at) { this.at = at; }
        @Override public int getTransmittedStrength() { return 0; }
        @Override public void setReceivedStrength(int power) { this.power = power; }
        @Override public boolean isListening() { return true; }
        @Override public boolean isAlive() { return true; }
        @Override public Couple<Frequency> getNetworkKey() {
            // The key is rebuilt on each call from the same two items that are held in main hand
            // and off hand when G is bound, so a bound G reaches this receiver.
            return Couple.create(Frequency.of(new class_1799(class_1802.field_8868)), Frequency.of(new class_1799(class_1802.field_8794)));
        }
        @Override public class_2338 getLocation() { return at; }
    }

    static class_2338 typewriter(int x) {
        // The floor spans x ± 2 and z 8 to 14 one block down, so the typewriter at z 10 and a
        // player standing at z 12.5 both have ground under them.
        for (int dx = -2; dx <= 2; dx++)
            for (int z = 8; z <= 14; z++) GAME.world.method_8652(new class_2338(x + dx, -1, z), class_2246.field_10340.method_9564(), 3);
        class_2338 at = new class_2338(x, 0, 10);
        GAME.world.method_8652(at, LiwContent.LINKED_TYPEWRITER.method_9564(), 3);
        // The player stands 2.5 blocks south of the typewriter's z with empty hands, and the tick
        // lets the client see the new block before any click.
        stand(x + 0.5, 12.5, false);
        hold(class_1799.field_8037, class_1799.field_8037);
        GAME.tick();
        return at;
    }

    static void stand(double x, double z, boolean sneaking) {
        // Both players are moved together so that the client's clicks and the server's reach
        // checks see the same position.
        for (class_1657 p : new class_1657[] {GAME.player, GAME.client.field_1724}) {
            p.method_5814(x, 0, z);
            p.method_5660(sneaking);
        }
    }

    static void hold(class_1799 main, class_1799 off) {
        for (class_1657 p : new class_1657[] {GAME.player, GAME.client.field_1724}) {
            p.method_6122(class_1268.field_5808, main.method_7972());
            p.method_6122(class_1268.field_5810, off.method_7972());
        }
    }

    /** The client's right click on the typewriter's top. */
    static void use(class_2338 at) {
        // The hit point is half a block above the block's centre, so it lies on the top face the
        // hit reports.
        GAME.client.field_1761.method_2896(GAME.client.field_1724, class_1268.field_5808,
                new class_3965(class_243.method_24953(at).method_1031(0, 0.5, 0), class_2350.field_11036, at, false));
        GAME.tick();
    }

    static void key(int key, int action) {
        // Action 1 presses the key and action 0 releases it, as the tests use them.
        GAME.client.field_1774.method_1466(GAME.client.method_22683().method_4490(), key, 0, action, 0);
    }

    /** A click at a point of the open screen, in GUI pixels. */
    static void click(double x, double y) {
        // The coordinates are multiplied by the GUI scale because the mouse callbacks take window
        // pixels; for example, at scale 2, GUI point (100, 50) goes in as (200, 100). Button 0 is
        // pressed and then released.
        long window = GAME.client.method_22683().method_4490();
        double scale = GAME.client.method_22683().method_4495();
        GAME.client.field_1729.method_1600(window, x * scale, y * scale);
        GAME.client.field_1729.method_1601(window, 0, 1, 0);
        GAME.client.field_1729.method_1601(window, 0, 0, 0);
    }

    static boolean powered(class_2338 at) {
        return GAME.world.method_8320(at).method_11654(LinkedTypewriterBlock.POWERED);
    }

    static LinkedTypewriterBlockEntity be(class_2338 at) {
        return (LinkedTypewriterBlockEntity) GAME.world.method_8321(at);
    }

    static TypewriterScreen openScreen(class_2338 at) {
        // A sneaking use opens the screen, and the player then stands up again, so a later plain
        // use starts typing instead of opening the screen.
        stand(at.method_10263() + 0.5, 12.5, true);
        hold(class_1799.field_8037, class_1799.field_8037);
        use(at);
        stand(at.method_10263() + 0.5, 12.5, false);
        return assertInstanceOf(TypewriterScreen.class, GAME.client.field_1755);
    }

    // The screen's panel is 300 x 212, centred; its buttons lie 50 and 26 pixels above the bottom.
    static double left(TypewriterScreen s) { return (s.field_22789 - 300) / 2; }
    static double bottom(TypewriterScreen s) { return (s.field_22790 - 212) / 2 + 212; }

    @Test
    void aKeyBoundOnTheScreenDrivesItsLinkWhileTyping() {
        class_2338 at = typewriter(4100);
        Receiver receiver = new Receiver(at.method_10086(3));
        Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(GAME.world, receiver);

        TypewriterScreen screen = openScreen(at);
        // The shears and ink sac held while G is pressed and Bind is clicked become G's link
        // frequency, which matches the receiver's key.
        hold(new class_1799(class_1802.field_8868), new class_1799(class_1802.field_8794));
        GAME.tick();
        key(G, 1);
        click(left(screen) + 185, bottom(screen) - 40); // Bind
        GAME.tick();
        assertEquals(Set.of(G), be(at).keys.keySet());
        // The up arrow's cap, drawn over the first row's end, is the one its click picks.
        click(left(screen) + 257, bottom(screen) - 181);
        click(left(screen) + 185, bottom(screen) - 40);
        GAME.tick();
        // The click on the cap selects key 265, and Bind adds it next to G.
        assertEquals(Set.of(G, 265), be(at).keys.keySet());
        key(ESC, 1);
        assertNull(GAME.client.field_1755);

        hold(class_1799.field_8037, class_1799.field_8037);
        // An unsneaking use with empty hands starts a session and powers the block; pressing G
        // then sends 15 to the receiver, and releasing it sends 0.
        use(at);
        assertTrue(powered(at));
        key(G, 1);
        GAME.tick();
        assertEquals(15, receiver.power);
        key(G, 0);
        GAME.tick();
        assertEquals(0, receiver.power);
        key(ESC, 1); // typewriter_stop
        key(ESC, 0);
        GAME.tick();
        assertFalse(powered(at));
        // The receiver is taken out of the shared network so later tests do not feed it.
        Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(GAME.world, receiver);
    }

    @Test
    void theScreenCopiesAControllerThenUnbindsAndClears() {
        class_2338 at = typewriter(4110);
        TypewriterScreen screen = openScreen(at);
        // The controller's Items tag holds shears in slot 0, and Copy maps that slot onto W with
        // shears as the first frequency item.
        ItemStackHandler slots = new ItemStackHandler(LinkedControllerItem.SLOTS);
        slots.setStackInSlot(0, new class_1799(class_1802.field_8868)); // the forward button
        class_1799 controller = new class_1799(AllItems.LINKED_CONTROLLER);
        controller.method_7948().method_10566("Items", slots.serializeNBT());
        GAME.client.field_1724.method_6122(class_1268.field_5808, controller);
        GAME.tick();
        click(left(screen) + 130, bottom(screen) - 16); // Copy
        GAME.tick();
        assertEquals(Set.of(W), be(at).keys.keySet());
        assertEquals(class_1802.field_8868, be(at).keys.get(W).first.method_7909());

        GAME.tick();
        key(W, 1);
        // Pressing W selects it on the screen, and the Unbind button on the Bind row removes it.
        click(left(screen) + 257, bottom(screen) - 40); // Unbind the selected W
        GAME.tick();
        assertTrue(be(at).keys.isEmpty());

        // Copy binds W again, so the two Clear clicks are shown to empty a non-empty set: the
        // first click arms Clear and the second clears.
        click(left(screen) + 130, bottom(screen) - 16);
        GAME.tick();
        click(left(screen) + 43, bottom(screen) - 16); // Clear arms
        click(left(screen) + 43, bottom(screen) - 16); // and clears
        GAME.tick();
        assertTrue(be(at).keys.isEmpty());
        key(ESC, 1);
    }

    /** Another player joins beside the typewriter at {@code at}; its click on it is queued on the server. */
    static class_3222 otherClicks(class_2338 at, String name) {
        // The UUID is derived from the name's bytes, so each test's name gives its own player id;
        // the player stands one and a half blocks south of the block.
        class_3222 other = new class_3222(GAME.server, GAME.world, new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), "Other"));
        other.method_5814(at.method_10263() + 0.5, 0, 11.5);
        GAME.server.method_3760().connect(other);
        GAME.server.execute(() -> other.field_13974.method_14262(other, GAME.world, class_1799.field_8037, class_1268.field_5808,
                new class_3965(class_243.method_24953(at), class_2350.field_11036, at, false)));
        return other;
    }

    @Test
    void aRefusedSessionLeavesTheKeysToTheGameAndSessionsEndOnLeavingOrBeyondReach() {
        class_2338 at = typewriter(4120);
        class_3222 other = otherClicks(at, "h10");
        // The tick runs the queued click, so the other player holds the session and the block is
        // powered.
        GAME.tick();
        assertTrue(powered(at));

        // The other player's session refuses this use, so W still reaches the game's key binding
        // instead of the typewriter.
        use(at); // refused: the other player types
        key(W, 1);
        assertTrue(GAME.client.field_1690.field_1894.method_1434(), "W reaches the game");
        key(W, 0);

        // When the other player is removed, the session ends and POWERED clears.
        GAME.server.method_3760().method_14611(other);
        GAME.tick();
        assertFalse(powered(at));

        use(at);
        assertTrue(powered(at));
        // z 19.5 is nine blocks from the block's centre at z 10.5; after two ticks the session has
        // ended, and the client has stopped typing too.
        stand(at.method_10263() + 0.5, 19.5, false);
        GAME.tick(2);
        assertFalse(powered(at));
        key(W, 1);
        assertTrue(GAME.client.field_1690.field_1894.method_1434(), "typing ended on the client too");
        key(W, 0);
    }

    @Test
    void theClientTypesOnlyWhereTheServerGaveItTheSession() {
        class_2338 at = typewriter(4130);
        // Both click in the same tick, the other first: this client is answered busy.
        class_3222 other = otherClicks(at, "h21");
        use(at);
        key(W, 1);
        assertTrue(GAME.client.field_1690.field_1894.method_1434(), "W reaches the game");
        key(W, 0);
        GAME.server.method_3760().method_14611(other);
        GAME.tick();

        // Powered with no session, as a world saved during a session loads: the session is this client's.
        GAME.world.method_8652(at, GAME.world.method_8320(at).method_11657(LinkedTypewriterBlock.POWERED, true), 3);
        GAME.tick();
        use(at);
        key(ESC, 1); // typewriter_stop
        key(ESC, 0);
        GAME.tick();
        assertFalse(powered(at));
    }
}
