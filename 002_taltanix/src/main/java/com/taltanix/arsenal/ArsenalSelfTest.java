/*
 * Drives a scripted test from the server's end-of-tick event. tick measures time from the first
 * tick on which a player is online and, at fixed offsets, sets up the world, hands out weapons,
 * spawns a zombie and exercises Parry's window, cooldown, parry count and riposte. Each assertion
 * goes through check, which updates the counters and appends a line to lines; at offset 420 the
 * lines are written to a file and done stops further work. The static fields zombie, hp and zhp
 * carry state between ticks, so setup at 100 must come before every later case.
 */
package com.taltanix.arsenal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * Headless self-test for Arsenal, enabled with -Darsenal.selftest=true. On the
 * server ticks after the first player joins it runs a scripted parry sequence
 * against a spawned zombie and writes the results to arsenal-result.txt.
 */
public final class ArsenalSelfTest {

    /** the Arcana weapons handed to the test player */
    public static final String[] WEAPONS = {
            "taltanix_arcana:parry_rapier",
            "taltanix_arcana:parry_katana",
            "taltanix_arcana:parry_saber",
            "taltanix_arcana:molten_drake",
            "taltanix_arcana:brightflame_sword",
            "taltanix_arcana:poisonous_strike",
            "taltanix_arcana:arcane_sword",
            "taltanix_arcana:power_within",
            "taltanix_arcana:beecomb_sword",
            "taltanix_arcana:last_rose",
            "taltanix_arcana:aspect_of_aether",
            "taltanix_arcana:necromancer_sword",
            "taltanix_arcana:death_grip",
            "taltanix_arcana:ocean_sword",
            "taltanix_arcana:hellspawn_axe",
            "taltanix_arcana:dark_moon_axe",
            "taltanix_arcana:forge_hammer",
    };

    /** label of the moment worth capturing, set as the script reaches it */
    public static volatile String shot;
    /**
     * Set only at offset 420, after the result file write has been attempted. From then on tick
     * returns at once.
     */
    public static volatile boolean done;
    /** progress of the script: 1 after setup, 2 after the last check */
    public static volatile int stage;

    /**
     * Collects every PASS and FAIL line in order, followed by a final RESULT line, and is written
     * out as the whole result file.
     */
    static final java.util.List<String> lines = new java.util.ArrayList<>();
    static int passed;
    static int failed;

    /**
     * A value of -1 means no player has been seen yet; tick latches the game time into it once.
     */
    static long t0 = -1;
    /**
     * Assigned at offset 100 and stays null before then.
     */
    static net.minecraft.class_3222 player;
    static net.minecraft.class_1642 zombie;
    /**
     * Snapshots taken just before a hit, so the following check can compare health before and
     * after.
     */
    static float hp;
    static float zhp;

    /**
     * Returns the stored test player only when the id matches. It gives null before setup and for
     * any other player.
     */
    static net.minecraft.class_3222 player(UUID id) {
        return player != null && player.method_5667().equals(id) ? player : null;
    }

    /**
     * Never stops the script: a failure is counted and logged, and later cases still run.
     */
    static void check(String what, boolean ok, String detail) {
        if (ok) {
            passed++;
        } else {
            failed++;
        }
        String line = (ok ? "PASS " : "FAIL ") + what + " - " + detail;
        lines.add(line);
        System.out.println("[arsenal-test] " + line);
    }

    static void register() {
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents.END_SERVER_TICK.register(ArsenalSelfTest::tick);
    }

    static net.minecraft.class_1799 item(String id) {
        return new net.minecraft.class_1799(net.minecraft.class_7923.field_41178.method_10223(new net.minecraft.class_2960(id)));
    }

    /**
     * Only the first player in the server's list is used, and nothing happens while no player is
     * online.
     */
    static void tick(MinecraftServer server) {
        if (done || server.method_3760().method_14571().isEmpty()) {
            return;
        }
        net.minecraft.class_3222 p = server.method_3760().method_14571().get(0);
        net.minecraft.class_3218 level = p.method_51469();
        if (t0 < 0) {
            t0 = level.method_8510();
        }
        // t is the distance in game time from the latched start, so each case runs on the tick
        // where t equals its value. A first player joining at game time 500 makes case 100 run at
        // 600.
        long t = level.method_8510() - t0;
        // The state is fetched before the switch on every tick, and its time fields are compared
        // with the level's current game time.
        Parry.State s = Parry.state(p);

        // The casts go up to offset 420, so the switch only matches while t is small. Offsets
        // between cases fall to the empty default.
        switch ((int) t) {
            case 100 -> {
                player = p;
                server.method_3776(net.minecraft.class_1267.field_5802, true);
                level.method_8450().method_20746(net.minecraft.class_1928.field_19396).method_20758(false, server);
                level.method_8450().method_20746(net.minecraft.class_1928.field_19390).method_20758(false, server);
                level.method_29199(6000);
                p.method_7336(net.minecraft.class_1934.field_9215);
                net.minecraft.class_2338 ground = level.method_8598(
                        net.minecraft.class_2902.class_2903.field_13197, new net.minecraft.class_2338(0, 0, 0));
                p.method_14251(level, 0.5, ground.method_10264(), 0.5, 0.0F, 15.0F);

                p.method_31548().method_5448();
                // For example, WEAPONS[16] goes to slot 34.
                for (int i = 0; i < WEAPONS.length; i++) {
                    // The first nine weapons go to slots 0-8 and the remaining eight to slots
                    // 27-34; for example WEAPONS[9] lands in slot 27.
                    p.method_31548().method_5447(i < 9 ? i : i + 18, item(WEAPONS[i]));
                }
                // hotbar slot 0 holds the first weapon, the parry rapier
                p.method_31548().field_7545 = 0;

                zombie = net.minecraft.class_1299.field_6051.method_5883(level);
                zombie.method_5808(0.5, ground.method_10264(), 2.5, 180.0F, 0.0F);
                zombie.method_5977(true);
                for (net.minecraft.class_1304 slot : net.minecraft.class_1304.values()) {
                    zombie.method_5673(slot, net.minecraft.class_1799.field_8037);
                }
                zombie.method_5971();
                zombie.method_5996(net.minecraft.class_5134.field_23716).method_6192(200.0); // survives the riposte
                zombie.method_6033(200.0F);
                level.method_8649(zombie);
                // Stage 1 marks that the player, the weapons and the zombie are all in place.
                stage = 1;
            }
            case 110 -> {
                // Entries for weapons that should parry but do not are added as plain ids, and
                // entries for weapons that parry but should not get a "!" prefix.
                List<String> bad = new ArrayList<>();
                for (String id : new String[]{"taltanix_arcana:parry_rapier", "taltanix_arcana:parry_katana",
                        "taltanix_arcana:parry_saber", "simplyswords:netherite_rapier",
                        "simplyswords:iron_katana", "simplyswords:netherite_cutlass"}) {
                    if (!Parry.isParryWeapon(item(id))) {
                        bad.add(id);
                    }
                }
                for (String id : new String[]{"minecraft:diamond_sword", "simplyswords:netherite_longsword",
                        "taltanix_arcana:molten_drake", "taltanix_arcana:arcane_greatsword"}) {
                    if (Parry.isParryWeapon(item(id))) {
                        bad.add("!" + id);
                    }
                }
                check("rapiers, katanas and cutlasses parry; other weapons do not", bad.isEmpty(),
                        bad.isEmpty() ? "ok" : bad.toString());

                arcanaChecks();

                // right click, as a player would: the use must not start and the window must open
                net.minecraft.class_1799 rapier = p.method_6047();
                // The use goes through the player's interaction handler with the held stack. A
                // windowEnd later than the current time means the parry window is open.
                p.field_13974.method_14256(p, level, rapier, net.minecraft.class_1268.field_5808);
                check("right-click opens the parry window instead of abco's block",
                        !p.method_6115() && s.windowEnd > level.method_8510(),
                        "using item " + p.method_6115() + ", window ends in " + (s.windowEnd - level.method_8510()));
            }
            // Ten ticks after the right click, the window must have closed (windowEnd below zero)
            // with a cooldown recorded and no parries counted.
            case 120 -> check("a parry that catches nothing cools down",
                    s.windowEnd < 0 && s.cooldownEnd >= 0 && s.count == 0,
                    "cooldown left " + (s.cooldownEnd - level.method_8510()) + ", count " + s.count);
            // Each of the three rounds restores the player's health, moves the zombie back in
            // front of the player and opens a fresh parry window.
            case 130, 160, 190 -> {
                p.method_6033(p.method_6063());
                zombie.method_5859(0.5, p.method_23318(), 2.5); // in reach
                zombie.method_18800(0.0, 0.0, 0.0); // clear the last push
                Parry.start(p);
            }
            // Two ticks after each window opens, the zombie attacks. The check needs health
            // unchanged, count up by one, a forward push above 0.2 and at least one more effect
            // sent. If all three rounds pass, count reaches 3 for the riposte at 240.
            case 132, 162, 192 -> {
                hp = p.method_6032();
                int before = s.count;
                int vfx = Parry.VFX_SENT;
                zombie.method_6121(p);
                check("parry #" + (before + 1) + " blocks the hit, pushes the attacker and counts",
                        p.method_6032() == hp && s.count == before + 1
                                && zombie.method_18798().field_1350 > 0.2 && Parry.VFX_SENT > vfx,
                        "health " + hp + " -> " + p.method_6032() + ", count " + s.count
                                + ", push " + String.format("%.2f", zombie.method_18798().field_1350));
                // capture the first parry
                if (before == 0) {
                    shot = "parry";
                }
            }
            case 136 -> {
                // a few ticks after the first parry
                shot = "parry_late";
            }
            // By this offset, no parry was started since 190, so the zombie's hit is expected to
            // reduce the player's health.
            case 225 -> {
                p.method_6033(p.method_6063());
                p.field_6008 = 0; // clear any remaining damage immunity
                zombie.method_5859(0.5, p.method_23318(), 2.5);
                hp = p.method_6032();
                zombie.method_6121(p);
                check("without a parry the hit lands", p.method_6032() < hp,
                        "health " + hp + " -> " + p.method_6032());
            }
            // Relies on the three parries counted at 132, 162 and 192. tryRiposte must succeed and
            // reset count to zero.
            case 240 -> {
                zombie.method_5859(0.5, p.method_23318(), 2.5);
                zhp = zombie.method_6032();
                boolean ok = Parry.tryRiposte(p);
                check("three parries make the next swing a riposte", ok && s.count == 0,
                        "started " + ok + ", count " + s.count);
            }
            case 246 -> shot = "riposte";
            // The check asks for a drop of at least 2.4 times the player's attack attribute. With
            // attack 7, the zombie must lose at least 16.8 health between 240 and 250.
            case 250 -> check("the riposte hits for 2.5x attack damage",
                    zombie.method_6032() <= zhp - p.method_26825(net.minecraft.class_5134.field_23721) * 2.4,
                    "zombie " + zhp + " -> " + zombie.method_6032() + " (attack " + p.method_26825(net.minecraft.class_5134.field_23721) + ")");
            // count is forced to 3 here, so this case does not depend on the earlier parry checks
            // having passed.
            case 260 -> {
                s.count = 3;
                zombie.method_5859(0.5, p.method_23318(), 2.5);
                p.method_7324(zombie); // the player's real attack path
                check("an attack with three parries banked becomes the riposte",
                        s.riposteAt >= 0 && s.count == 0,
                        "riposte queued " + (s.riposteAt >= 0) + ", count " + s.count);
                zombie.method_31472();
                // Stage 2 marks that the last check has run; the file is written later, at 420.
                stage = 2;
            }
            // The file is written to the server's working directory. A write error is only
            // printed, and done is still set, so the script ends either way.
            case 420 -> {
                lines.add("RESULT arsenal: " + passed + " passed, " + failed + " failed");
                System.out.println("[arsenal-test] RESULT arsenal: " + passed + " passed, " + failed + " failed");
                try {
                    java.nio.file.Files.write(java.nio.file.Path.of("arsenal-result.txt"), lines);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                done = true;
            }
            default -> {
            }
        }
    }

    /**
     * Builds a fresh stack for each registered weapon. It requires at least one modifier from the
     * queried slot whose attribute id is in the spell_power namespace, and every listed spell
     * present in the stack's container. A weapon with no listed spells passes the spell part,
     * since allMatch on an empty list is true. A null container counts as an empty spell list.
     */
    static void arcanaChecks() {
        java.util.List<String> bad = new java.util.ArrayList<>();
        for (var entry : ArcanaWeapons.ITEMS.entrySet()) {
            net.minecraft.class_1799 st = new net.minecraft.class_1799(entry.getValue());
            boolean power = st.method_7926(net.minecraft.class_1304.field_6173).keySet().stream()
                    .anyMatch(a -> net.minecraft.class_7923.field_41190.method_10221(a).method_12836().equals("spell_power"));
            var container = net.spell_engine.api.item.SpellItemData.getSpellContainer(st);
            java.util.List<String> want = ArcanaWeapons.SPELLS.get(entry.getKey());
            java.util.List<String> got = container == null ? java.util.List.of()
                    : container.spell_ids().stream().map(Object::toString).toList();
            boolean spells = want.stream().allMatch(w -> got.contains("taltanix_arcana:" + w));
            if (power && spells) {
                continue;
            }
            // Each failing weapon is reported by its JSON id with the reason or reasons it failed,
            // and the printed spell list shows the ids actually found.
            bad.add(entry.getKey() + (power ? "" : " (no spell power)") + (spells ? "" : " (spells " + got + ")"));
        }
        // 17 must match both the number of weapons in the JSON and WEAPONS.
        check("all 17 weapons are Arcana spell weapons with spell power and their spells",
                ArcanaWeapons.ITEMS.size() == 17 && bad.isEmpty(),
                ArcanaWeapons.ITEMS.size() + " registered" + (bad.isEmpty() ? "" : ", " + bad));
    }

    private ArsenalSelfTest() { }
}
