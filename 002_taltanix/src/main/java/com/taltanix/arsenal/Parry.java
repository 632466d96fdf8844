package com.taltanix.arsenal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.logic.WeaponRegistry;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.class_7923;
import net.minecraft.class_8111;
import net.minecraft.server.MinecraftServer;

/**
 * Parry - an active block for parry weapons (rapier, katana, cutlass, saber).
 * Using the weapon opens a short guard window during which the player is rooted;
 * a hit taken inside the window is negated, pushes a close attacker back and
 * banks one parry.
 *
 * Server-authoritative:
 *  - {@code UseItem} opens the window; {@code ALLOW_DAMAGE} negates the hit.
 *  - The player is slowed + jump-locked while the window is live (re-applied
 *    every tick).
 *  - Every {@link #RIPOSTE_AT} parries bank one RIPOSTE; a C2S requests it and
 *    a heavy thrust lands {@link #RIPOSTE_DELAY} ticks later.
 */
public final class Parry {

    /** S2C: spawn a model-driven VFX. */
    public static final class_2960 VFX = Arsenal.id("vfx");

    /** C2S: "trigger a riposte now". */
    public static final class_2960 RIPOSTE = Arsenal.id("riposte");

    /** Weapon categories a parry is forged for (BetterCombat + registry path match). */
    public static final Set<String> CATEGORIES = Set.of("rapier", "katana", "cutlass", "saber", "sabre");

    static final int WINDOW = 6;          // ticks the guard stays up (0.3s)
    static final int USE_COOLDOWN = 20;   // item cooldown when the guard is raised
    static final int FAIL_COOLDOWN = 5;        // timed-out window penalty
    static final int IMMUNE = 15;              // brief i-frames after a parry
    static final int RIPOSTE_AT = 3;           // parries banked for one
    static final int RIPOSTE_DELAY = 4;        // ticks from "strike!" to thrust
    static final double RIPOSTE_RANGE = 6.0;
    static final double RIPOSTE_RADIUS = 1.0;
    static final double RIPOSTE_MULT = 2.5;

    static final class State {
        long windowEnd = -1;   // guarding while game time < this
        long immuneEnd = -1;
        long cooldownEnd = -1;
        int count;
        long riposteAt = -1;
    }
    /**
     * The entry appears on the first guard and is removed on disconnect. Access stays on the
     * server thread because the riposte receiver defers to server.execute.
     */
    static final Map<UUID, State> STATES = new HashMap<>();

    static State state(class_1657 player) {
        return STATES.computeIfAbsent(player.method_5667(), k -> new State());
    }

    /**
     * The registry path is matched by substring first. The BetterCombat category must equal an
     * entry after lower-casing.
     */
    public static boolean isParryWeapon(class_1799 stack) {
        if (stack.method_7960()) return false;
        String reg = class_7923.field_41178.method_10221(stack.method_7909()).method_12832();
        for (String c : CATEGORIES) if (reg.contains(c)) return true;
        WeaponAttributes attrs = WeaponRegistry.getAttributes(stack);
        return attrs != null && attrs.category() != null
                && CATEGORIES.contains(attrs.category().toLowerCase());
    }

    public static int count(class_1657 player) {
        State st = STATES.get(player.method_5667());
        return st == null ? 0 : st.count;
    }

    static void register() {
        UseItemCallback.EVENT.register((player, level, hand) -> {
            class_1799 stack = player.method_5998(hand);
            // Only the main hand counts. The result does not depend on start(), so a guard refused
            // by a live window or cooldown answers the same.
            if (hand == class_1268.field_5808 && isParryWeapon(stack)) {
                if (!level.field_9236 && player instanceof class_3222 sp) start(sp);
                return class_1271.method_22427(stack);
            }
            return class_1271.method_22430(stack);
        });

        // Every server-side damage on a player flows here - negate it while guarding.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            return !(entity instanceof class_3222 sp) || !absorb(sp, source);
        });

        ServerTickEvents.END_SERVER_TICK.register(Parry::tick);
        // A rejoining player starts with no banked parries and no pending riposte.
        ServerPlayConnectionEvents.DISCONNECT.register((h, s) -> STATES.remove(h.field_14140.method_5667()));
        ServerPlayNetworking.registerGlobalReceiver(RIPOSTE, (server, player, h, b, r) ->
                server.execute(() -> tryRiposte(player)));
    }

    public static boolean start(class_3222 player) {
        State st = state(player);
        long now = player.method_37908().method_8510();
        // A live window or the 5-tick fail cooldown refuses a new guard. A successful parry clears
        // cooldownEnd, so only a guard that timed out is penalised.
        if (now < st.windowEnd || now < st.cooldownEnd) return false;
        st.windowEnd = now + WINDOW;
        // The item cooldown goes on whatever is in the main hand. success() clears it again, and a
        // timed-out guard sets it once more with FAIL_COOLDOWN.
        player.method_7357().method_7906(player.method_6047().method_7909(), USE_COOLDOWN);
        root(player);
        return true;
    }

    /** Roots the player: slowness, jump lock and mining fatigue, re-applied while the guard is up. */
    static void root(class_3222 player) {
        // Each effect lasts 3 ticks and tick() refreshes it while the window is live. Rooting
        // therefore lapses at most 3 ticks after the guard closes or a parry ends it.
        player.method_6092(new class_1293(class_1294.field_5909, 3, 2, false, false, false));
        player.method_6092(new class_1293(class_1294.field_5913, 3, -6, false, false, false));
        player.method_6092(new class_1293(class_1294.field_5901, 3, 19, false, false, false));
    }

    /** ALLOW_DAMAGE body. True = hit negated. */
    static boolean absorb(class_3222 player, class_1282 source) {
        // Certain damage types are never parried
        State st = STATES.get(player.method_5667());
        // A player with no State has never raised a guard, so nothing is negated. The two excluded
        // damage types are checked before the i-frames, so they land even right after a parry.
        if (st == null || source.method_49708(class_8111.field_42347)
                || source.method_49708(class_8111.field_44869)) return false;
        long now = player.method_37908().method_8510();
        // For IMMUNE ticks after a parry every other hit is dropped, whatever its source. These
        // hits bank nothing and play no effects.
        if (now < st.immuneEnd) return true;        // i-frames: negate quietly
        class_1297 attacker = source.method_5529();
        // The window end is exclusive. A hit without an attacker entity, or one the player dealt
        // to themselves, is never parried.
        if (now >= st.windowEnd || attacker == null || attacker == player) return false;

        success(player, st, attacker, now);
        return true;
    }

    static void success(class_3222 player, State st, class_1297 attacker, long now) {
        class_3218 level = player.method_51469();
        // Closing the window here means tick() never sees it time out, so no fail cooldown
        // follows. Further hits in this window fall into the i-frame branch instead.
        st.windowEnd = -1;
        st.immuneEnd = now + IMMUNE;
        st.cooldownEnd = -1;
        player.method_7357().method_7900(player.method_6047().method_7909());

        // Push close attackers back
        if (attacker.method_5739(player) < 3.0F) {
            throwAway(attacker, player.method_19538(), 0.5, 0.12);
        }

        class_243 fwd = flatForward(player);
        class_243 at = player.method_19538().method_1019(fwd).method_1031(0, 1.0, 0);
        vfx(level, "vfx_parry", at, player.method_36454());

        class_3414[] clangs = {Arsenal.PARRY_ONE, Arsenal.PARRY_TWO, Arsenal.PARRY_THREE};
        level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                clangs[player.method_6051().method_43048(clangs.length)], class_3419.field_15248, 1.0F, 1.0F);
        level.method_14199(class_2398.field_29644, player.method_23317() + fwd.field_1352 * 0.4, player.method_23318() + 1.0,
                player.method_23321() + fwd.field_1350 * 0.4, 4, 0.3, 0.0, 0.3, 2.0);

        if (attacker instanceof class_3222 other) {
            other.method_43496(class_2561.method_43470("Your attack was ").method_27692(class_124.field_1068)
                    .method_10852(class_2561.method_43470("Parried").method_27692(class_124.field_1079))
                    .method_10852(class_2561.method_43470("!").method_27692(class_124.field_1068)));
        }

        // The count has no cap, but tryRiposte() spends it all at once. Parries banked beyond
        // RIPOSTE_AT are therefore lost when a riposte fires.
        st.count++;
        sendCount(player, st.count);
    }

    /** C2S handler: spend the banked parries and start the thrust wind-up. */
    public static boolean tryRiposte(class_3222 player) {
        State st = STATES.get(player.method_5667());
        // The server checks again on its own, whatever the client did. It refuses with fewer than
        // RIPOSTE_AT banked, while a thrust is already pending, or without a parry weapon in the
        // main hand.
        if (st == null || st.count < RIPOSTE_AT || st.riposteAt >= 0
                || !isParryWeapon(player.method_6047())) return false;
        st.count = 0;
        sendCount(player, 0);
        // tick() fires once now >= riposteAt, so a request at tick 200 thrusts at 204.
        st.riposteAt = player.method_37908().method_8510() + RIPOSTE_DELAY;
        player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                Arsenal.PARRY_RIPOSTE, class_3419.field_15248, 1.0F, 1.25F);
        player.method_6092(new class_1293(class_1294.field_5909, RIPOSTE_DELAY,
                2, false, false, false));
        return true;
    }

    static void riposte(class_3222 player) {
        class_3218 level = player.method_51469();
        class_243 fwd = flatForward(player);
        class_243 from = player.method_19538().method_1031(0, 0.6, 0);
        class_243 to = from.method_1019(fwd.method_1021(RIPOSTE_RANGE));
        vfx(level, "vfx_riposte", from.method_1019(fwd), player.method_36454());

        // Damage is the attribute value read here times RIPOSTE_MULT, e.g. 8 gives 20.
        float dmg = (float) (player.method_26825(class_5134.field_23721) * RIPOSTE_MULT);
        // The box inflated by 2 only narrows the search. The real test is the distance from the
        // entity's mid-height to the segment, which must be at most 1 + half its width + 0.5
        // (width 0.6 gives 1.8).
        class_238 box = new class_238(from, to).method_1014(2.0);
        List<class_1309> hit = level.method_8390(class_1309.class, box,
                e -> e != player && e.method_5805()
                        && !e.method_7325()
                        && distToSegment(e.method_19538().method_1031(0, e.method_17682() / 2.0F, 0), from, to)
                        <= RIPOSTE_RADIUS + e.method_17681() / 2.0F + 0.5);
        for (class_1309 e : hit) {
            // Knockback only follows a hit the target took. The hit VFX plays either way.
            if (e.method_5643(player.method_48923().method_48802(player), dmg)) {
                throwAway(e, player.method_19538(), 0.6, 0.15);
            }
            vfx(level, "vfx_riposte_hit", e.method_19538().method_1031(0, e.method_17682() / 2.0F, 0), player.method_36454());
        }
        RIPOSTE_HITS += hit.size();
    }

    /** Shortest distance from a point to a segment, for the riposte line. */
    static double distToSegment(class_243 p, class_243 a, class_243 b) {
        class_243 ab = b.method_1020(a);
        // t is clamped to [0, 1], so a point past either end measures to that endpoint. ab here is
        // always RIPOSTE_RANGE long because fwd is a unit vector.
        double t = Math.max(0, Math.min(1, p.method_1020(a).method_1026(ab) / ab.method_1027()));
        return p.method_1022(a.method_1019(ab.method_1021(t)));
    }

    /** Horizontal unit vector the player is facing. */
    static class_243 flatForward(class_1657 player) {
        // Yaw 0 gives (0, 0, 1); yaw 90 gives (-1, 0, 0).
        double rad = Math.toRadians(player.method_36454());
        return new class_243(-Math.sin(rad), 0, Math.cos(rad));
    }

    /**
     * Knocks the entity horizontally away from the strike origin, with a fixed
     * vertical push.
     */
    static void throwAway(class_1297 e, class_243 strikeOrigin, double horizontal, double vertical) {
        class_243 away = e.method_19538().method_1020(strikeOrigin);
        away = new class_243(away.field_1352, 0, away.field_1350);
        // Within 0.001 blocks horizontally the direction is undefined, so a constant is used
        // instead of normalising. The vertical push still applies.
        class_243 dir = away.method_1027() < 1.0e-6 ? class_243.field_1353 : away.method_1029();
        e.method_18800(dir.field_1352 * horizontal, vertical, dir.field_1350 * horizontal);
        e.field_6037 = true; // sync the new velocity to clients
    }

    /** Model-driven VFX: sends {@code name} at {@code at}, facing {@code yaw}, to every player within 64 blocks. */
    static void vfx(class_3218 level, String name, class_243 at, float yaw) {
        // A fresh buffer is built for each recipient. The write order (string, x, y, z, yaw) must
        // match the reader in ArsenalClient.
        for (class_3222 p : PlayerLookup.around(level, at, 64.0)) {
            class_2540 fb = PacketByteBufs.create();
            fb.method_10814(name);
            fb.writeDouble(at.field_1352).writeDouble(at.field_1351).writeDouble(at.field_1350);
            fb.writeFloat(yaw);
            ServerPlayNetworking.send(p, VFX, fb);
        }
        // This counts calls, not recipients.
        VFX_SENT++;
    }

    /** S2C: the player's banked parry count, for the HUD. */
    public static final class_2960 COUNT = Arsenal.id("parry_count");

    static void sendCount(class_3222 player, int count) {
        class_2540 fb = PacketByteBufs.create();
        fb.method_10804(count);
        ServerPlayNetworking.send(player, COUNT, fb);
    }

    static void tick(MinecraftServer server) {
        if (STATES.isEmpty()) return;
        for (var it = STATES.entrySet().iterator(); it.hasNext(); ) {
            var e = it.next();
            // A UUID with no online player falls back to the self-test lookup. If neither finds
            // one, the entry is kept and skipped; only DISCONNECT removes entries.
            class_3222 p = server.method_3760().method_14602(e.getKey());
            State st = e.getValue();
            if (p == null) p = ArsenalSelfTest.player(e.getKey());
            if (p == null) continue;
            long now = p.method_37908().method_8510();
            // While the guard is up keep the player rooted; once it times out,
            // apply the fail cooldown.
            if (st.windowEnd >= 0) {
                if (now < st.windowEnd) {
                    root(p);
                } else {
                    // Reached at the first tick with now >= windowEnd. The guard fails, and
                    // start() is blocked for FAIL_COOLDOWN ticks.
                    st.windowEnd = -1;
                    st.cooldownEnd = now + FAIL_COOLDOWN;
                    p.method_7357().method_7906(p.method_6047().method_7909(), FAIL_COOLDOWN);
                    p.method_51469().method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(),
                            Arsenal.PARRY_CAST, class_3419.field_15248, 1.0F, 1.0F);
                }
            }
            // riposteAt is cleared before riposte() runs, so each request fires exactly once.
            if (st.riposteAt >= 0 && now >= st.riposteAt) {
                st.riposteAt = -1;
                riposte(p);
            }
        }
    }

    private Parry() {}

    static int RIPOSTE_HITS; // self-test: entities caught by ripostes
    static int VFX_SENT;     // self-test: VFX events broadcast
}
