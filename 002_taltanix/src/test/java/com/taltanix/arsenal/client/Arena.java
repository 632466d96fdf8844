package com.taltanix.arsenal.client;

import java.nio.file.Path;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_1299;
import net.minecraft.class_1642;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_7923;
import org.lwjgl.glfw.GLFW;

/** The arsenal tests' ground: x 6000..6999 of the world's floor, the player facing +z with a rapier in hand. */
public final class Arena {
    static final Launcher GAME = Launcher.start(Path.of("").toAbsolutePath());
    static final class_1792 RAPIER = item("test_rapier");

    private Arena() {}

    static class_1792 item(String path) {
        return class_2378.method_10230(class_7923.field_41178, new class_2960("h12", path), new class_1792(new class_1792.class_1793()));
    }

    /**
     * Both sides' player at (x, 0, 0.5), facing +z, given shears and the rapier in the first two hotbar slots and
     * picking the rapier with the 2 key, once any guard has lapsed.
     */
    static Launcher at(int x) {
        GAME.player.method_14251(GAME.world, x + 0.5, 0, 0.5, 0, 0);
        GAME.client.field_1724.method_5808(x + 0.5, 0, 0.5, 0, 0);
        GAME.player.method_31548().method_5447(0, new class_1799(class_1802.field_8868));
        GAME.player.method_31548().method_5447(1, new class_1799(RAPIER));
        key(GLFW.GLFW_KEY_1 + 1); // the 2 key
        GAME.tick(20);
        GAME.player.method_6033(GAME.player.method_6063());
        return GAME;
    }

    static class_1642 zombie(double x, double z) {
        class_1642 zombie = class_1299.field_6051.method_5883(GAME.world);
        zombie.method_5808(x, 0, z, 180, 0);
        GAME.world.method_8649(zombie);
        return zombie;
    }

    /** A key pressed and let go through the client's keyboard handler. */
    public static void key(int code) {
        GAME.client.field_1774.method_1466(GAME.client.method_22683().method_4490(), code, 0, 1, 0);
        GAME.client.field_1774.method_1466(GAME.client.method_22683().method_4490(), code, 0, 0, 0);
    }

    /** Turns the player by moving the mouse, as far as the default sensitivity turns it per pixel, and lets the turn reach the server. */
    static void turn(float yaw) {
        double x = GAME.client.field_1729.method_1603(), y = GAME.client.field_1729.method_1604();
        GAME.client.field_1729.method_1600(GAME.client.method_22683().method_4490(), x + yaw / 0.15, y);
        GAME.tick(2);
    }

    /** A key press as the client reads it on its next tick. */
    static void press(class_304 key) {
        class_304.method_1420(key.field_1655);
    }

    /** One parry: a right click raises the guard, the attacker's hit lands in it, and the i-frames lapse. */
    static void parry(class_1642 attacker) {
        press(GAME.client.field_1690.field_1904);
        GAME.tick();
        attacker.method_6121(GAME.player);
        GAME.tick(16);
    }
}
