/*
 * Runs the vessel devices' behaviour. use() applies a player's click to a device's VesselData
 * (settings, fuel or ammo) and then refreshes its redstone output. On the server, tick() computes
 * a Pose for the device in ship and world space and dispatches by VKind to a small controller.
 * Each controller either writes a redstone signal through setSignal or queues a ShipPush payload
 * on the device's ship through ShipLinks.put. Per-device scan results are kept in a Memo, and
 * powered magnets share a static map so magnets on different ships can find one another.
 */
package com.taltanix.striders.vessel;

import com.taltanix.striders.liw.ShipLinks;
import com.simibubi.create.AllEntityTypes;
import com.simibubi.create.api.equipment.potatoCannon.PotatoCannonProjectileType;
import com.simibubi.create.content.equipment.potatoCannon.PotatoProjectileEntity;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.registry.FuelRegistry;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3481;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/**
 * Behaviour of the vessel devices: player interaction (run alike on client and server) and the server's per-tick
 * logic of each kind. Forces on ships are queued through ShipLinks.
 */
public final class VesselLogic {

    static final double G = 10.0;
    static final double PLANK = 500.0;

    /** Transient per-device memory (sail count, balloon fill, magnet target scan). */
    public static final class Memo {
        /**
         * Tick at or after which the next flood-fill or block scan runs. Burner and bearing rescan
         * every 40 ticks, the magnet every 5. It starts at 0, so the first tick on a ship always
         * scans.
         */
        long nextScan;
        /**
         * cells is the envelope count from balloon(), and sails is the count from countSails().
         */
        int cells, sails;
        /**
         * Block holding the average envelope position, or the burner itself when no envelope was
         * found. burner() reads it only after balloon() has set it.
         */
        class_2338 centre;
        /**
         * target is the magnet's pull point in world space. targetLocal is set only when the
         * target is another ship's magnet, and then it is in that ship's space.
         */
        Vector3d target, targetLocal;
        /**
         * Ship id of the magnet target, or -1 when the target is a fixed block or a magnet outside
         * any ship.
         */
        long targetShip = -1;
    }

    /** Device position and facing in ship and world space, plus the velocity of that point. */
    record Pose(@Nullable LoadedServerShip ship, Vector3d local, Vector3d world, Vector3d worldDir, Vector3d velocityAt) {
        /**
         * -1 marks a device that no ship manages. The same value marks the free end of a
         * ShipLinks.End.
         */
        long shipId() {
            return ship == null ? -1 : ship.getId();
        }
    }

    /**
     * Takes the block centre in ship space and the facing as a unit vector. When a ship manages
     * the position, it adds the world position, the world facing and the point velocity v + ω × r,
     * with r measured from the ship's world position. Off a ship, world equals local and the
     * velocity is zero.
     */
    static Pose pose(class_3218 level, class_2338 pos, class_2350 faceDir) {
        LoadedServerShip ship = VSGameUtilsKt.getShipObjectManagingPos(level, pos);
        Vector3d local = new Vector3d(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
        Vector3d bodyDir = new Vector3d(faceDir.method_10148(), faceDir.method_10164(), faceDir.method_10165());
        if (ship == null)
            return new Pose(null, local, new Vector3d(local), bodyDir, new Vector3d());
        // Copies are passed because JOML's transform calls write their result into the vector they
        // are given, and local and bodyDir must stay unchanged in the Pose.
        Vector3d world = ship.getShipToWorld().transformPosition(new Vector3d(local));
        Vector3d wDir = ship.getTransform().getShipToWorldRotation().transform(new Vector3d(bodyDir));
        // Example: ω = (0, 0.1, 0) and r = (10, 0, 0) give ω × r = (0, 0, -1), which is then added
        // to the ship's own velocity.
        Vector3d vAt = new Vector3d(ship.getAngularVelocity())
            .cross(new Vector3d(world).sub(ship.getTransform().getPositionInWorld()))
            .add(ship.getVelocity());
        return new Pose(ship, local, world, wDir, vAt);
    }

    // ---------- player interaction ----------

    public static class_1269 use(class_1937 level, class_2338 pos, class_1657 player, class_1268 hand) {
        // Non-vessel blocks get field_5811, the same result the overload returns for clicks it
        // does not handle.
        if (!(level.method_8321(pos) instanceof VesselHolder holder))
            return class_1269.field_5811;
        class_1269 result = use(holder.kind(), holder.data(), player, hand, player.method_5998(hand));
        // Only a used click (method_23665) marks the device changed and refreshes its signal and
        // ACTIVE state. Passed clicks cause no updates.
        if (result.method_23665()) {
            holder.changed();
            refreshSignal(level, pos, holder);
        }
        return result;
    }

    /**
     * Most kinds need an empty hand and step their setting, with sneaking stepping the other way.
     * The burner and engine take fuel items, and the turret takes ammo or gives it back. The
     * result is field_5812 when the click was used and field_5811 otherwise.
     */
    static class_1269 use(VKind kind, VesselData d, class_1657 player, class_1268 hand, class_1799 held) {
        boolean sneak = player.method_5715();
        switch (kind) {
        case THROTTLE_LEVER -> { // set the commanded level 0..15
            if (!held.method_7960())
                return class_1269.field_5811;
            // The clamp keeps the mirrored signal a valid redstone level, so sneaking at 0 stays
            // at 0 and clicking at 15 stays at 15.
            d.setting = Math.max(0, Math.min(15, d.setting + (sneak ? -1 : 1)));
            d.signal = d.setting;
            tell(player, "taltanix_striders.throttle.level", d.setting);
        }
        case STEERING_WHEEL -> { // setting -6..6, shown as setting*15 degrees
            if (!held.method_7960())
                return class_1269.field_5811;
            d.setting = Math.max(-6, Math.min(6, d.setting + (sneak ? -1 : 1)));
            // The output ignores which side the wheel is turned to. Setting 4 gives 4*15/6 = 10 by
            // integer division, setting 1 gives 2, and ±6 gives 15.
            d.signal = Math.abs(d.setting) * 15 / 6;
            tell(player, "taltanix_striders.wheel.angle", d.setting * 15);
        }
        case ALTITUDE_SENSOR -> { // step the target altitude by 8
            if (!held.method_7960())
                return class_1269.field_5811;
            // Not clamped, so the target can go below zero or keep rising. altitudeSignal clamps
            // only the output.
            d.setting += sneak ? -8 : 8;
            tell(player, "taltanix_striders.sensor.altitude", d.setting);
        }
        case VELOCITY_SENSOR -> { // cycle the speed scale
            if (!held.method_7960())
                return class_1269.field_5811;
            // Cycles 0, 1, 2, 3, 0. Through velocityScale these give full-scale speeds of 10, 20,
            // 40 and 5.
            d.setting = (d.setting + 1) % 4;
            tell(player, "taltanix_striders.sensor.velocity", velocityScale(d.setting));
        }
        case GIMBAL_SENSOR -> { // cycle the degrees-per-redstone-point
            if (!held.method_7960())
                return class_1269.field_5811;
            // Cycles through gimbalStep's 3, 6, 1 and 2 degrees per redstone point.
            d.setting = (d.setting + 1) % 4;
            tell(player, "taltanix_striders.sensor.gimbal", gimbalStep(d.setting));
        }
        case HOT_AIR_BURNER, PORTABLE_ENGINE -> { // fuel pool (ticks)
            // Burn time comes from the Fabric fuel registry, which gives null for items that are
            // not fuel.
            Integer burn = held.method_7960() ? null : FuelRegistry.INSTANCE.get(held.method_7909());
            // The pool is only checked against 20,000 before adding, so one item can push it past
            // that. At 19,990, a 1,600-tick item takes it to 21,590.
            if (burn != null && burn > 0 && d.fuel < 20_000) {
                d.fuel += burn;
                if (!player.method_7337())
                    held.method_7934(1);
                // Shown in seconds at 20 ticks each, so 21,590 is reported as 1079.
                tell(player, "taltanix_striders.fuel.added", d.fuel / 20);
            } else if (held.method_7960() || burn != null && burn > 0) {
                // Fuel on a full pool is taken as a look too: the client's copy of the pool lags
                // the server's while it burns, so the answer must not hang on it.
                tell(player, "taltanix_striders.fuel.left", d.fuel / 20);
            } else return class_1269.field_5811;
        }
        case SPUD_TURRET -> { // ammo pool (projectile items)
            if (held.method_7960()) { // empty hand -> take the ammo out
                if (d.ammo.method_7960()) {
                    tell(player, "taltanix_striders.turret.empty");
                    return class_1269.field_5812;
                }
                // The whole stored stack goes to the player's inventory through method_7398, then
                // the slot is reset to the empty stack.
                player.method_31548()
                    .method_7398(d.ammo);
                d.ammo = class_1799.field_8037;
            } else if (PotatoCannonProjectileType.getTypeForItem(player.method_37908().method_30349(), held.method_7909())
                .isPresent()
                && (d.ammo.method_7960() || class_1799.method_31577(d.ammo, held))) {
                // Loads only what fits in a 64-item slot. Holding 40 with 30 stored moves min(40,
                // 34) = 34, and the hand shrinks by 34 unless method_7337 is true.
                int n = Math.min(held.method_7947(), 64 - d.ammo.method_7947());
                // An empty slot takes a copy of n items from the held stack. Otherwise the stored
                // stack, already checked to match the held one, grows by n.
                if (d.ammo.method_7960())
                    d.ammo = held.method_46651(n);
                else d.ammo.method_7933(n);
                if (!player.method_7337())
                    held.method_7934(n);
                tell(player, "taltanix_striders.turret.loaded", d.ammo.method_7947());
            } else return class_1269.field_5811;
        }
        case PITCH_PROPELLER -> { // toggle direction
            if (!held.method_7960())
                return class_1269.field_5811;
            // XOR toggles between 0 (forward) and 1 (reverse). propeller() reads 1 as reverse
            // thrust.
            d.setting ^= 1;
            tell(
                player,
                d.setting == 1 ? "taltanix_striders.propeller.reverse" : "taltanix_striders.propeller.forward");
        }
        default -> {
            return class_1269.field_5811;
        }
        }
        return class_1269.field_5812;
    }

    // setting -> full-scale speed
    static double velocityScale(int setting) {
        // setting & 3 keeps the index in 0..3 for any setting, so -1 maps to 3, a scale of 5.
        return (new double[] { 10.0, 20.0, 40.0, 5.0 })[setting & 3];
    }

    /**
     * Degrees of pitch per redstone point. With the default step of 3, the output reaches 15 at 45
     * degrees.
     */
    static int gimbalStep(int setting) {
        return (new int[] { 3, 6, 1, 2 })[setting & 3];
    }

    static void tell(class_1657 player, String key, Object... args) {
        player.method_7353(class_2561.method_43469(key, args), true);
    }

    /**
     * Notify neighbours of a device's output redstone signal and update its ACTIVE state from the cached data.
     */
    static void refreshSignal(class_1937 level, class_2338 pos, VesselHolder holder) {
        // Neighbours are notified before the ACTIVE check, so blocks without that property still
        // update them.
        class_2680 state = level.method_8320(pos);
        level.method_8452(pos, state.method_26204());
        if (!state.method_28498(VesselBlock.ACTIVE))
            return; // block has no ACTIVE state
        // Lit when the device emits a signal, when it holds heat above 0.05, or when it is a
        // throttle set above 0.
        boolean on = holder.data().signal > 0 || holder.data().heat > 0.05f
            || (holder.kind() == VKind.THROTTLE_LEVER && holder.data().setting > 0);
        // The state is written only when it differs, so a steady device causes no block updates.
        if (state.method_11654(VesselBlock.ACTIVE) != on)
            level.method_8652(pos, state.method_11657(VesselBlock.ACTIVE, on), 3);
    }

    /**
     * Returning early on an unchanged value keeps the per-tick sensors from marking the device
     * changed and notifying neighbours every tick.
     */
    static void setSignal(class_1937 level, class_2338 pos, VesselHolder holder, int value) {
        if (holder.data().signal == value)
            return;
        holder.data().signal = value;
        holder.changed();
        refreshSignal(level, pos, holder);
    }

    // ---------- the device tick: one small controller per kind ----------

    public static void tick(VesselHolder holder) {
        // Runs only on a server level. On a client, tick does nothing.
        if (!(holder.be().method_10997() instanceof class_3218 level))
            return;
        class_2338 pos = holder.be().method_11016();
        class_2680 state = holder.be().method_11010();
        VesselData d = holder.data();
        VKind kind = holder.kind();
        // Game time t paces scans, particle bursts and periodic saves through modulo and nextScan
        // checks.
        long t = level.method_8510();
        Pose p = pose(level, pos, VesselBlock.facingOf(state));
        int input = level.method_49804(pos); // redstone power received

        switch (kind) {
        case THROTTLE_LEVER -> {
            // Helm devices report their setting and the tick to VesselHelm under their ship id,
            // and only while on a ship.
            if (p.ship() != null)
                VesselHelm.lever(p.shipId(), d.setting, t);
        }
        case STEERING_WHEEL -> {
            if (p.ship() != null)
                VesselHelm.wheel(p.shipId(), d.setting, t);
        }
        // Example: target 100 at altitude 93.4 gives round(6.6) = 7. At or above the target the
        // signal is 0, and 15 or more blocks below it is 15.
        case ALTITUDE_SENSOR -> setSignal(level, pos, holder, altitudeSignal(d.setting, p.world().y));
        case VELOCITY_SENSOR -> { // speed along the facing, full range = current scale
            // Speed along the facing is the dot product of point velocity and world facing, so
            // moving backward reads negative and clamps to 0. Example: 8 at scale 20 gives
            // round(8*15/20) = 6.
            double speed = p.velocityAt()
                .dot(p.worldDir());
            setSignal(
                level,
                pos,
                holder,
                (int) Math.max(0, Math.min(15, Math.round(speed * 15 / velocityScale(d.setting)))));
        }
        case GIMBAL_SENSOR -> { // pitch of the facing against the horizon, degrees per redstone point from setting
            // A facing tilted 30 degrees downward has y = -0.5, and asin(0.5) gives 30 degrees,
            // which at step 3 is signal 10. The clamp keeps asin's argument in range when y lands
            // just past ±1.
            double pitchDeg = Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, -p.worldDir().y))));
            setSignal(
                level,
                pos,
                holder,
                (int) Math.max(0, Math.min(15, Math.round(pitchDeg / gimbalStep(d.setting)))));
        }
        case HOT_AIR_BURNER -> burner(level, holder, p, input, t);
        case PORTABLE_ENGINE -> { // smoke visual while fuel remains
            // Smoke puffs every sixth tick, and only while fuel remains.
            if (d.fuel > 0 && t % 6 == 0)
                level.method_14199(
                    class_2398.field_11251,
                    p.world().x,
                    p.world().y + 0.6,
                    p.world().z,
                    1,
                    0.1,
                    0.05,
                    0.1,
                    0.01);
        }
        case SPUD_TURRET -> turret(level, state, holder, p, input, d);
        // All four propeller kinds share one controller, which tells them apart by kind.
        case PITCH_PROPELLER, WOODEN_PROPELLER, ANDESITE_PROPELLER, PROPELLER_BEARING ->
            propeller(level, holder, p, input, t);
        case FLOATSTONE -> { // lift that tapers off between y=192 and y=256
            if (p.ship() == null)
                return;
            // Example: at y = 224, taper = 32/64 = 0.5, giving 7,500 of lift. At or below y = 192
            // it is the full 15,000, and at or above 256 it is zero, so push queues nothing.
            double taper = Math.max(0, Math.min(1, (256.0 - p.world().y) / 64.0));
            push(level, holder, p, null, 15_000.0 * taper, 0);
        }
        case REDSTONE_MAGNET -> magnet(level, holder, p, state, input, t);
        default -> {
        }
        }
    }

    /**
     * Queues a force at the device on its ship; bodyDir is in ship space, or null. Zero forces and devices
     * outside a ship queue nothing.
     */
    static void push(class_3218 level, VesselHolder holder, Pose p, @Nullable Vector3d bodyDir,
        double newtons, int ballast) {
        if (p.ship() == null || newtons == 0)
            return;
        // Keyed by the holder. Turret recoil uses the separate key List.of(holder, "recoil"). The
        // second End, with ship -1 and a zero point, names no partner ship.
        ShipLinks.put(
            level,
            holder,
            new ShipLinks.End(p.shipId(), p.local()),
            new ShipLinks.End(-1, new Vector3d()),
            new ShipPush.Push(p.local(), bodyDir, newtons, 0));
    }

    static int altitudeSignal(int target, double alt) {
        return (int) Math.max(0, Math.min(15, Math.round(target - alt)));
    }

    // Air density factor: full up to y=256, falling to zero at y=320.
    static double air(double alt) {
        // Example: at y = 288 the factor is 32/64 = 0.5. It scales both burner lift and propeller
        // thrust.
        return Math.max(0, Math.min(1, (320.0 - alt) / 64.0));
    }

    /**
     * Hot air burner: heat follows the redstone input while fuel lasts. Lift scales with the envelope blocks
     * flood-filled from above the burner and acts at their centre.
     */
    static void burner(class_3218 level, VesselHolder holder, Pose p, int input, long t) {
        VesselData d = holder.data();
        Memo m = holder.memo();
        // Heat from before this tick, compared afterwards so refreshSignal runs only when the
        // burner crosses the 0.05 lit threshold.
        boolean wasHot = d.heat > 0.05f;
        // Redstone 0..15 maps to a target heat of 0..1.
        burnerHeat(d, input / 15.0);
        if (d.heat > 0.05f && t % 4 == 0)
            level.method_14199(
                class_2398.field_11240,
                p.world().x,
                p.world().y + 0.6,
                p.world().z,
                2,
                0.15,
                0.05,
                0.15,
                0.01);
        if (wasHot != d.heat > 0.05f)
            refreshSignal(level, holder.be().method_11016(), holder);
        // method_5431 is called every 20 ticks rather than every tick while heat and fuel keep
        // changing.
        if (t % 20 == 0)
            holder.be().method_5431();
        // Heat and fuel still update off a ship; only lift needs a ship.
        if (p.ship() == null)
            return;
        // Rescans every 40 ticks. Because nextScan starts at 0, centre is set before its first
        // read below.
        if (t >= m.nextScan) {
            balloon(level, holder.be().method_11016(), m);
            m.nextScan = t + 40;
        }
        // Counts at most 48 envelope blocks. Example: 30 blocks at heat 0.5 and y = 288 give
        // 10,000*30*0.5*0.5 = 75,000.
        double lift = 10_000.0 * Math.min(m.cells, 48) * d.heat * air(p.world().y);
        if (lift <= 0)
            return;
        Vector3d centre = new Vector3d(
            m.centre.method_10263() + 0.5,
            m.centre.method_10264() + 0.5,
            m.centre.method_10260() + 0.5);
        // The lift acts at the envelope centre in ship space with no direction given. push() would
        // always apply it at the device's own position.
        ShipLinks.put(
            level,
            holder,
            new ShipLinks.End(p.shipId(), p.local()),
            new ShipLinks.End(-1, new Vector3d()),
            new ShipPush.Push(centre, null, lift, 0));
    }

    /**
     * With no fuel the target is 0, so the burner cools.
     */
    static void burnerHeat(VesselData d, double target) {
        double t = d.fuel > 0 ? Math.max(0, Math.min(1, target)) : 0;
        // Heat moves at most 0.01 per tick toward the target, so going from 0 to 1 takes 100
        // ticks.
        d.heat += (float) Math.max(-0.01, Math.min(0.01, t - d.heat)); // ~5 s for 0->1
        // Snaps tiny leftovers to exactly 0 so a cooled burner stops consuming fuel.
        if (d.heat < 0.001f)
            d.heat = 0;
        if (d.heat > 0 && d.fuel > 0) { // fuel burns in proportion to the heat
            // Fractional burn builds up in progress. At heat 0.5, one fuel tick is used every 2
            // ticks; at full heat, one per tick.
            d.progress += d.heat;
            while (d.progress >= 1) {
                d.progress -= 1;
                d.fuel = Math.max(0, d.fuel - 1);
            }
        }
    }

    // flood-fill the connected envelope blocks above the burner (at most 96) and record their count and centre
    static void balloon(class_1937 level, class_2338 burner, Memo m) {
        // Breadth-first search from the block above the burner. seen prevents revisits, and
        // non-envelope blocks are skipped without expanding their neighbours.
        Deque<class_2338> open = new ArrayDeque<>();
        Set<class_2338> seen = new HashSet<>();
        open.add(burner.method_10084());
        double sx = 0, sy = 0, sz = 0;
        int n = 0;
        // Stops once 96 blocks are counted even if more connect. burner() uses at most 48 of them
        // for lift.
        while (!open.isEmpty() && n < 96) {
            class_2338 c = open.poll();
            if (!seen.add(c))
                continue;
            if (!level.method_8320(c).method_27852(VesselContent.get(VKind.ENVELOPE)))
                continue;
            n++;
            sx += c.method_10263();
            sy += c.method_10264();
            sz += c.method_10260();
            for (class_2350 dd : class_2350.values())
                open.add(c.method_10093(dd));
        }
        m.cells = n;
        // Centre is the block holding the mean of the counted positions. With nothing counted it
        // falls back to the burner's position, which also avoids dividing by zero.
        m.centre = n == 0 ? burner : class_2338.method_49637(sx / n, sy / n, sz / n);
    }

    /** Propeller/bearing: thrust scales with RPM; the pitch propeller's sign comes from its setting, its size from redstone. */
    static void propeller(class_3218 level, VesselHolder holder, Pose p, int power, long t) {
        VKind kind = holder.kind();
        VesselData d = holder.data();
        // Spin direction is ignored; only the magnitude of rpm matters.
        double rpm = Math.abs(holder.rpm());
        if (rpm == 0)
            return; // not spinning, no thrust
        double pitch = 1;
        if (kind == VKind.PITCH_PROPELLER)
            pitch = (d.setting == 1 ? -1 : 1) * (power > 0 ? power / 15.0 : 1);
        // Example: 128 RPM gives 4, and anything at or above 256 RPM gives 8.
        double bladeFactor = Math.min(256, rpm) / 32; // caps at 256 RPM
        double force;
        if (kind == VKind.PROPELLER_BEARING) {
            Memo m = holder.memo();
            if (t >= m.nextScan) {
                m.sails = countSails(level, holder.be().method_11016(), VesselBlock.facingOf(holder.be().method_11010()));
                m.nextScan = t + 40;
            }
            // Thrust per counted sail. Example: 20 sails at 128 RPM give 0.5*20*4 = 40 before the
            // 5000 scale.
            force = 0.5 * m.sails * bladeFactor;
        } else {
            // Wooden propellers get 1.2 per blade factor; andesite and pitch propellers get 3.0.
            force = (kind == VKind.WOODEN_PROPELLER ? 1.2 : 3.0) * bladeFactor;
        }
        // Example: an andesite propeller at 256 RPM below y = 256 gives 5000*3.0*8 = 120,000.
        force = 5000 * force * pitch * air(p.world().y);
        // Entities are blown even off a ship. The blow follows the sign of pitch but not its size,
        // and wooden propellers blow half as hard.
        blowEntities(level, p, Math.signum(pitch) * Math.min(256, rpm) / 256.0 * (kind == VKind.WOODEN_PROPELLER ? 0.5 : 1.0), t);
        if (p.ship() == null || force == 0)
            return; // no ship: only entities are blown
        class_2350 facing = VesselBlock.facingOf(holder.be().method_11010());
        // Thrust points against the facing in ship space, while blowEntities pushes entities along
        // the facing.
        push(
            level,
            holder,
            p,
            new Vector3d(-facing.method_10148(), -facing.method_10164(), -facing.method_10165()),
            force,
            0);
    }

    // sail-like blocks connected to the block in front of the bearing, within 7 blocks, at most 64
    static int countSails(class_1937 level, class_2338 bearing, class_2350 facing) {
        // Breadth-first search from the block in front of the bearing.
        Deque<class_2338> open = new ArrayDeque<>();
        Set<class_2338> seen = new HashSet<>();
        open.add(bearing.method_10093(facing));
        int n = 0;
        while (!open.isEmpty() && n < 64) {
            class_2338 c = open.poll();
            // Blocks more than 49 in squared distance (7 blocks) from the bearing are skipped.
            // Non-sail blocks are skipped too, so the search never expands through them.
            if (!seen.add(c) || c.method_10262(bearing) > 49)
                continue;
            if (!sail(level.method_8320(c)))
                continue;
            n++;
            for (class_2350 dd : class_2350.values())
                open.add(c.method_10093(dd));
        }
        return n;
    }

    /**
     * A block counts as a sail by registry id (create:sail, create:sail_frame, or any id ending in
     * _sail), by the tag field_15481, or by being an envelope block.
     */
    static boolean sail(class_2680 s) {
        String id = class_7923.field_41175.method_10221(s.method_26204())
            .toString();
        return id.equals("create:sail")
            || id.equals("create:sail_frame")
            || id.endsWith("_sail")
            || s.method_26164(class_3481.field_15481)
            || s.method_27852(VesselContent.get(VKind.ENVELOPE));
    }

    /** Pushes non-spectator entities in front of the device along its facing; negative strength pulls back. */
    static void blowEntities(class_3218 level, Pose p, double strength, long t) {
        if (strength == 0)
            return;
        class_243 dir = new class_243(p.worldDir().x, p.worldDir().y, p.worldDir().z);
        class_243 from = new class_243(p.world().x, p.world().y, p.world().z);
        // The box starts 0.7 ahead of the device, is grown 0.6 each way, and is stretched 6 blocks
        // further along the facing.
        class_243 centre = from.method_1019(dir.method_1021(0.7));
        class_238 box = new class_238(centre, centre).method_1014(0.6)
            .method_18804(dir.method_1021(6.0));
        // The predicate drops spectators, and players whose abilities have field_7479 set are
        // skipped below.
        for (class_1297 e : level.method_8333(null, box, x -> !x.method_7325())) {
            if (e instanceof class_1657 pl && pl.method_31549().field_7479)
                continue;
            // Adds 0.08*strength along the facing each tick. Full strength adds 0.08, and a wooden
            // propeller at 256 RPM adds 0.04.
            e.method_18799(e.method_18798().method_1019(dir.method_1021(0.08 * strength)));
            e.field_6037 = true;
            e.field_6017 = 0;
        }
        if (t % 5 == 0)
            level.method_14199(class_2398.field_11204, centre.field_1352, centre.field_1351, centre.field_1350, 1, 0.3, 0.3, 0.3, 0.02);
    }

    // ---------- magnet ----------

    private record Spot(class_3218 level, long ship, Vector3d local, Vector3d world, long tick) {}

    /**
     * Shared across every magnet so each can see the others. Keyed by holder, it holds the level,
     * ship id, positions and the last tick the magnet was powered.
     */
    private static final Map<VesselHolder, Spot> MAGNETS = new ConcurrentHashMap<>();

    /**
     * Powered magnet: pulls nearby items, and on a ship queues a pull toward the nearest iron block, magnet block
     * or powered magnet on another ship.
     */
    static void magnet(class_3218 level, VesselHolder holder, Pose p, class_2680 state, int signal, long t) {
        Memo m = holder.memo();
        boolean powered = signal > 0;
        // The magnet sets ACTIVE straight from its power instead of going through refreshSignal.
        if (state.method_11654(VesselBlock.ACTIVE) != powered)
            level.method_8652(
                holder.be()
                    .method_11016(),
                state.method_11657(VesselBlock.ACTIVE, powered),
                3);
        if (!powered) {
            // An unpowered magnet leaves the shared map and drops its target, so it queues no
            // pull.
            MAGNETS.remove(holder);
            m.target = null;
            return;
        }
        MAGNETS.put(holder, new Spot(level, p.shipId(), p.local(), p.world(), t));
        // Every 40 ticks, entries are pruned whose block entity reports method_11015 or whose last
        // refresh is more than 3 ticks old. This clears magnets that stopped ticking while still
        // listed.
        if (t % 40 == 0)
            MAGNETS.entrySet()
                .removeIf(e -> e.getKey()
                    .be()
                    .method_11015()
                    || t - e.getValue().tick > 3);
        // Power 0..15 maps to a strength of 0..1, used for both item pull and ship pull.
        double strength = signal / 15.0;
        // nearby items are drawn in
        for (class_1542 e : level.method_18467(
            class_1542.class,
            new class_238(p.world().x, p.world().y, p.world().z, p.world().x, p.world().y, p.world().z)
                .method_1014(6))) {
            // Items in a 6-block box get 0.06*strength per tick toward the magnet. Items within
            // 0.5 in squared distance are left alone.
            class_243 toward = new class_243(p.world().x, p.world().y, p.world().z).method_1020(e.method_19538());
            if (toward.method_1027() > 0.5)
                e.method_18799(
                    e.method_18798()
                        .method_1019(toward.method_1029().method_1021(0.06 * strength)));
        }
        if (p.ship() == null)
            return; // no ship: only items are pulled
        if (t >= m.nextScan) { // target scan: nearest iron or magnet block, or a closer powered magnet on another ship
            // Rescans every 5 ticks, clearing the old target first so a vanished target stops the
            // pull.
            m.nextScan = t + 5;
            m.target = null;
            m.targetShip = -1;
            m.targetLocal = null;
            // 37 in squared distance is just over 6 blocks, so blocks near the corners of the ±6
            // scan cube, about 10.4 away, are out of range.
            double best = 37; // squared distance limit, about 6 blocks
            class_2338 origin = class_2338.method_49637(p.world().x, p.world().y, p.world().z);
            for (class_2338 c : class_2338.method_10097(
                origin.method_10069(-6, -6, -6),
                origin.method_10069(6, 6, 6))) {
                class_2680 cs = level.method_8320(c);
                if (!cs.method_27852(class_2246.field_10085)
                    && !cs.method_27852(VesselContent.get(VKind.REDSTONE_MAGNET)))
                    continue;
                Vector3d cc = new Vector3d(c.method_10263() + 0.5, c.method_10264() + 0.5, c.method_10260() + 0.5);
                double dd = cc.distanceSquared(p.world());
                if (dd < best) {
                    best = dd;
                    m.target = cc;
                    // A block target has no ship, so targetLocal stays null and is sent as a zero
                    // vector.
                    m.targetShip = -1;
                }
            }
            for (Spot s : MAGNETS.values())
                if (s.level == level && s.ship != p.shipId() && t - s.tick <= 3) {
                    double dd = s.world.distanceSquared(p.world());
                    if (dd < best) {
                        best = dd;
                        m.target = new Vector3d(s.world);
                        m.targetShip = s.ship;
                        m.targetLocal = new Vector3d(s.local);
                    }
                }
        }
        if (m.target == null)
            return;
        // The payload carries the magnet's ship-space point, the world target, the target's ship
        // and its local point, plus strength.
        ShipLinks.put(
            level,
            holder,
            new ShipLinks.End(p.shipId(), p.local()),
            new ShipLinks.End(-1, new Vector3d()),
            new ShipPush.Magnet(p.local(), m.target, m.targetShip, m.targetLocal == null ? new Vector3d() : m.targetLocal, strength));
    }

    // ---------- spud turret ----------

    static void turret(
        class_3218 level, class_2680 state, VesselHolder holder, Pose p, int signal, VesselData d) {
        // Fires once per rising edge. lastInput holds the previous tick's power, so a held signal
        // fires only one shot.
        boolean fire = signal > 0;
        if (fire && !d.lastInput) {
            // The muzzle sits 0.9 blocks out along the world facing, past the block's own
            // half-width of 0.5.
            class_243 muzzle = new class_243(p.world().x + p.worldDir().x * 0.9, p.world().y + p.worldDir().y * 0.9,
                p.world().z + p.worldDir().z * 0.9);
            // The shot also takes 0.05 times the velocity of the turret's point.
            if (fire(level, muzzle, new class_243(p.worldDir().x, p.worldDir().y, p.worldDir().z),
                new class_243(p.velocityAt().x, p.velocityAt().y, p.velocityAt().z).method_1021(0.05), d)) {
                if (p.ship() != null) {
                    // recoil: short impulse against the facing
                    class_2350 facing = VesselBlock.facingOf(state);
                    // Pushes 40,000 against the facing. The last argument is the wall-clock time
                    // 100 ms from now, where the other pushes pass 0.
                    ShipLinks.put(level, List.of(holder, "recoil"), new ShipLinks.End(p.shipId(), p.local()),
                        new ShipLinks.End(-1, new Vector3d()),
                        new ShipPush.Push(p.local(),
                            new Vector3d(-facing.method_10148(), -facing.method_10164(), -facing.method_10165()),
                            40_000.0, System.currentTimeMillis() + 100));
                }
            }
        }
        // The device is marked changed only when the input flips, not every tick.
        if (fire != d.lastInput) {
            d.lastInput = fire;
            holder.changed();
        }
    }

    /**
     * Returns false and fires nothing when the slot is empty, the item has no potato cannon
     * projectile type, or the entity cannot be created. Otherwise exactly one item leaves the
     * slot.
     */
    static boolean fire(class_1937 level, class_243 muzzle, class_243 dir, class_243 vel, VesselData d) {
        if (d.ammo.method_7960())
            return false;
        Optional<class_6880.class_6883<PotatoCannonProjectileType>> type = PotatoCannonProjectileType.getTypeForItem(
            level.method_30349(),
            d.ammo.method_7909());
        if (type.isEmpty())
            return false; // not a projectile item
        PotatoProjectileEntity shot = AllEntityTypes.POTATO_PROJECTILE.get()
            .method_5883(level);
        if (shot == null)
            return false;
        shot.setItem(
            d.ammo.method_46651(1));
        shot.method_5814(muzzle.field_1352, muzzle.field_1351, muzzle.field_1350);
        // Launch velocity is the normalised aim times 2 times the type's velocity multiplier, plus
        // the inherited velocity.
        shot.method_18799(
            dir.method_1029()
                .method_1021(
                    2.0f * type.get()
                        .comp_349()
                        .velocityMultiplier())
                .method_1019(vel));
        level.method_8649(shot);
        PotatoProjectileEntity.playLaunchSound(
            level,
            muzzle,
            type.get()
                .comp_349()
                .soundPitch());
        d.ammo.method_7934(1);
        // A stack shrunk to nothing is replaced by the shared empty stack, matching the emptiness
        // checks in use() and fire().
        if (d.ammo.method_7960())
            d.ammo = class_1799.field_8037;
        return true;
    }

    /**
     * Not instantiable; every member is static.
     */
    private VesselLogic() {}
}
