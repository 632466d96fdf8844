package com.taltanix.arsenal.client;

import java.nio.file.Path;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1642;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_7923;

/** The arsenal tests' ground: x 6000..6999, the player facing +z with a rapier in hand. */
final class Arena {
    static final Launcher GAME = Launcher.start(Path.of("").toAbsolutePath());
    static final class_1792 RAPIER = item("test_rapier");

    private Arena() {}

    static class_1792 item(String path) {
        return class_2378.method_10230(class_7923.field_41178, new class_2960("h12", path), new class_1792(new class_1792.class_1793()));
    }

    /** Both sides' player at (x, 0, 0.5) on a stone floor, facing +z with the rapier, once any guard has lapsed. */
    static Launcher at(int x) {
        GAME.command("fill " + (x - 8) + " -1 -8 " + (x + 8) + " -1 12 minecraft:stone");
        GAME.player.method_14251(GAME.world, x + 0.5, 0, 0.5, 0, 0);
        GAME.client.field_1724.method_5808(x + 0.5, 0, 0.5, 0, 0);
        GAME.player.method_6122(class_1268.field_5808, new class_1799(RAPIER));
        GAME.client.field_1724.method_6122(class_1268.field_5808, new class_1799(RAPIER));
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
