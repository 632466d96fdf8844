/*
 * Checks the rapier's parry in the shared arena, with each test at its own x. A right click raises
 * a guard for six ticks. A hit that lands inside the guard is negated, pushes the attacker back,
 * plays a parry sound, banks one parry and reaches the client as a count and a visual effect. A
 * guard that catches nothing plays a cast sound and starts a cooldown. Falling into the void and
 * the kill command still do harm through a guard. Parry weapons are picked out by item name or by
 * Better Combat category.
 */
package com.taltanix.arsenal.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.taltanix.arsenal.Arsenal;
import com.taltanix.arsenal.Parry;
import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.logic.WeaponRegistry;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_1268;
import net.minecraft.class_1294;
import net.minecraft.class_1642;
import net.minecraft.class_1792;
import net.minecraft.class_1796;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

class ParryTest {
    /**
     * Reads the sound the server world recorded last.
     */
    private static class_3218.Sound lastSound(Launcher g) {
        return g.world.sounds.get(g.world.sounds.size() - 1);
    }

    @Test
    void aHitInsideTheGuardWindowIsParried() {
        Launcher g = Arena.at(6010);
        class_3222 p = g.player;
        class_1796 cooldowns = p.method_7357();
        class_1642 zombie = Arena.zombie(6010.5, 2.5);
        // The player is shared by every test, so parries are counted relative to those already
        // banked.
        int banked = Parry.count(p);
        // Emptied, so any parry effect found later must have come from this parry.
        Vfx.LIVE.clear();

        Arena.press(g.client.field_1690.field_1904); // right click with the rapier
        g.tick();
        // Raising the guard gives the player all three of these effects on the first tick.
        assertTrue(p.method_6088().keySet().containsAll(List.of(class_1294.field_5909, class_1294.field_5913, class_1294.field_5901)));
        g.tick(2);
        assertEquals(18 / 20f, cooldowns.method_7905(Arena.RAPIER, 0), 1e-6);
        g.tick(3); // the last tick of the 6-tick window
        float health = p.method_6032();
        // The zombie attacks the player directly on the guard's last tick.
        zombie.method_6121(p);
        assertEquals(health, p.method_6032());
        assertEquals(0.5, zombie.method_18798().field_1350, 1e-9); // pushed straight away
        assertTrue(Set.of(Arsenal.PARRY_ONE, Arsenal.PARRY_TWO, Arsenal.PARRY_THREE).contains(lastSound(g).sound()));
        assertEquals(banked + 1, Parry.count(p));
        zombie.method_6121(p); // inside the i-frames: negated, nothing banked
        assertEquals(health, p.method_6032());
        assertEquals(banked + 1, Parry.count(p));

        // One tick carries the new count and the effect over to the client.
        g.tick();
        assertEquals(banked + 1, ArsenalClient.parryCount);
        assertTrue(Vfx.LIVE.stream().anyMatch(e -> e.type().equals("vfx_parry")));
    }

    @Test
    void aGuardThatCatchesNothingCoolsDown() {
        Launcher g = Arena.at(6030);
        class_3222 p = g.player;
        class_1642 zombie = Arena.zombie(6030.5, 2.5);
        Arena.press(g.client.field_1690.field_1904);
        // Seven ticks outlast the six-tick guard, so it lapses with nothing caught.
        g.tick(7);
        assertEquals(Arsenal.PARRY_CAST, lastSound(g).sound());
        // The cooldown is at its full fraction when the guard ends; one tick later it has dropped
        // by a fifth.
        assertEquals(1f, p.method_7357().method_7905(Arena.RAPIER, 0));
        g.tick();
        assertEquals(4 / 5f, p.method_7357().method_7905(Arena.RAPIER, 0), 1e-6);
        float health = p.method_6032();
        zombie.method_6121(p);
        // Once the guard is gone, the hit does harm.
        assertTrue(p.method_6032() < health);
    }

    @Test
    void theVoidAndKillAreNeverParried() {
        Launcher g = Arena.at(6050);
        // A second server player, with its UUID built from its name's bytes, so the guard can be
        // raised directly on the server.
        class_3222 q = new class_3222(g.server, g.world, new GameProfile(UUID.nameUUIDFromBytes("H12".getBytes(StandardCharsets.UTF_8)), "H12"));
        q.method_5814(6050.5, 0, 4.5);
        g.server.method_3760().connect(q);
        try {
            q.method_6122(class_1268.field_5808, new class_1799(Arena.RAPIER));
            // Uses the rapier on the server side, which raises the guard without any client key
            // press.
            q.field_13974.method_14256(q, g.world, q.method_6047(), class_1268.field_5808);
            Arena.zombie(6050.5, 6.5).method_6121(q);
            assertEquals(1, Parry.count(q)); // parried: the i-frames are up
            q.method_5814(6050.5, -200, 4.5);
            g.tick();
            // Moved below the world, it loses 4 health in a single tick even with a parry just
            // banked.
            assertEquals(q.method_6063() - 4, q.method_6032());
            // Kill ignores the guard and leaves the player dead.
            g.command("kill H12");
            assertTrue(q.method_29504());
        } finally {
            // Runs even when an assertion fails, disconnecting the extra player so it does not
            // stay in the shared server.
            g.server.method_3760().method_14611(q);
        }
    }

    @Test
    void parryWeaponsGoByNameOrBetterCombatCategory() {
        class_1792 katana = Arena.item("long_katana_blade"), sabre = Arena.item("sabre"), curved = Arena.item("curved_blade"),
                broad = Arena.item("broad_blade");
        // Cutlass, written here with a capital, counts as a parry category; claymore does not.
        WeaponRegistry.register(new class_2960("h12", "curved_blade"), new WeaponAttributes("Cutlass"));
        WeaponRegistry.register(new class_2960("h12", "broad_blade"), new WeaponAttributes("claymore"));
        // Katana and sabre have no category registered, so they pass on their names alone.
        for (class_1792 yes : List.of(katana, sabre, curved)) assertTrue(Parry.isParryWeapon(new class_1799(yes)), yes.toString());
        assertFalse(Parry.isParryWeapon(new class_1799(broad)));
        // The shears the arena hands out are not a parry weapon.
        assertFalse(Parry.isParryWeapon(new class_1799(class_1802.field_8868)));
    }
}
