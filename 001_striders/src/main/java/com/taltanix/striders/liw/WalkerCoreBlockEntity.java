/*
 * Block entity at the heart of an assembled walker: it turns the leg blocks around it into
 * stepping legs and drives the hull ship toward where the pilot or an operator wants to go.
 * Assembly records each leg, removes its blocks and makes the hull a ship; after that the server
 * tick reads the pilot's keys, steps each leg's foot motion, and writes one support reading per
 * walking leg. The physics callback then hands those readings to the body solver, along with a
 * reach cap, a pending jump push and counts kept as volatile fields. The client tick runs the same
 * foot motions only to pose legs and arms and to spawn particles. Static maps index loaded walkers
 * by identity and by ship id, and are emptied again when the core is invalidated or its chunk
 * unloads.
 */
package com.taltanix.striders.liw;

import com.taltanix.striders.FootMotion;
import com.taltanix.striders.Ground;
import com.taltanix.striders.Pilots;
import com.taltanix.striders.Support;
import com.taltanix.striders.WalkerPhysics;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3486;
import net.minecraft.class_3965;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4d;
import org.joml.Matrix4dc;
import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.joml.primitives.AABBic;
import org.valkyrienskies.core.api.ships.PhysShip;
import org.valkyrienskies.core.api.ships.ServerShip;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.core.api.ships.properties.ShipTransform;
import org.valkyrienskies.core.api.world.PhysLevel;
import org.valkyrienskies.core.internal.joints.VSJoint;
import org.valkyrienskies.mod.api.BlockEntityPhysicsListener;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import org.valkyrienskies.mod.common.ValkyrienSkiesMod;
import org.valkyrienskies.mod.common.assembly.ShipAssembler;

/**
 * Ties the kinetic block entity to the physics listener, so one instance is stepped by both the
 * server tick and the physics thread through physTick.
 */
public class WalkerCoreBlockEntity extends KineticBlockEntity implements BlockEntityPhysicsListener {

    /**
     * Every leg (and arm) this walker was built from. Copy-on-write, like the supports, so the
     * physics thread iterates a whole list while the server thread rebuilds it.
     */
    public final List<BuiltWalkerLeg> legs = new CopyOnWriteArrayList<>();

    /**
     * Drive toward the centre of the planted feet, in ship space.
     */
    private final Vector3d sway = new Vector3d();
    /**
     * Not read in this class; the sway applied to the drive is capped from the asked pace instead.
     */
    private static final double SWAY_SPEED = 1.0;

    /**
     * One support per non-arm leg, in the same order as those legs; rebuilt whenever that count
     * changes.
     */
    private final List<LegSupport> supports = new CopyOnWriteArrayList<>();

    /**
     * Set only by a successful assemble, or from saved data; the static lookups ignore cores where
     * it is false.
     */
    private boolean assembled;

    /**
     * While set, the body sinks down and ignores drive input.
     */
    public boolean parked;

    /**
     * How far the body is sunk right now, easing toward the park depth.
     */
    private double parkSink;
    /**
     * Park depth as a share of the shortest stand height; with a shortest stand of 2 the body
     * sinks 1.0 at most.
     */
    private static final double PARK_CROUCH = 0.5;
    /**
     * Largest change of parkSink per tick, so sinking 1.0 takes about 34 ticks.
     */
    private static final double PARK_RATE = 0.03;

    /**
     * How far the body is set into its walking pose, 0 standing to 1 walking.
     */
    private double walkPose;
    /**
     * Walking sink as a share of the shortest stand, scaled by walkPose.
     */
    private static final double WALK_CROUCH = 0.04;
    /**
     * Outward foot spread in the walking pose as a share of the stand height, before the reach
     * limit in walkStance.
     */
    private static final double WALK_SPREAD = 0.25;
    /**
     * Largest change of walkPose per tick, so going from standing to the full pose takes 25 ticks.
     */
    private static final double WALK_POSE_RATE = 0.04;

    /**
     * Volatile because the physics side may read it while the server tick sets it when it
     * registers.
     */
    private volatile String dimension = "";
    private boolean hooked;

    @Nullable
    private UUID walkerId;
    /**
     * Current key bits from the pilot; think falls back to latchedInput once no keys have come for
     * more than 10 ticks.
     */
    public int input;
    /**
     * Keys kept from a latched packet; saved with the block on the server only, and put back into
     * input on load.
     */
    public int latchedInput;
    /**
     * Index into WalkerControl.GEAR_SPEED; think caps it at the top gear the current kinetic speed
     * allows.
     */
    public int gear = 1;
    /**
     * Starts far in the past, so input is treated as stale until the first packet arrives.
     */
    public long lastInputTime = -100L;
    public double throttle;
    public double strafe;
    public double heightOffset;
    public double leanRoll;
    public double leanPitch;
    public double leanRollTarget;
    public double leanPitchTarget;
    public double turnRate;
    private double mouseTurn;
    private double mouseTurnRate;
    private double jumpCharge;
    private double jumpPower;
    private double crouch;
    private int mouseTurnTicks;
    private int jumpTicks;
    private boolean jumpCharging;
    private boolean gallop;
    private boolean footed;

    /**
     * The up of the surface the body walks on, in world space.
     */
    public final Vector3d surfaceUp = new Vector3d(0.0, 1.0, 0.0);
    /**
     * Up of a surface the body has chosen to turn onto; while set, climb steps surfaceUp toward it
     * and hull clearance is skipped.
     */
    @Nullable
    private Vector3d targetUp;
    public boolean spikesArmed;
    public boolean suctionOff;
    /**
     * Spike extension from 0 to 0.5, moved by 0.05 per client tick toward out or in; spikeTimeOld
     * holds the previous tick's value for interpolation.
     */
    public float spikeTime;
    public float spikeTimeOld;
    /**
     * Number of legs that found ground in the last server tick; climb falls back upright when it
     * stays at zero off an upright surface.
     */
    private int stanceCount;
    private int unheldTicks;
    private int unpoweredTicks;
    /**
     * Largest height the body may rise and still reach its planted feet, handed to the physics
     * thread; infinity means no cap.
     */
    private volatile double reachCap = Double.POSITIVE_INFINITY;
    /**
     * Horizontal push for a directional jump, set by think and cleared on the physics thread once
     * WalkerBody.tick reports it as used.
     */
    private volatile Vector3d jumpPush;
    public double swivelUse;
    public double turnLimit = 1.0;
    private int jumpAim;

    /**
     * Smoothed worst-foot lag.
     */
    public double gaitLag;
    /**
     * Ship-space direction toward the most-lagging foot's rest spot, only when that foot is
     * planted and blocked; used to cut the drive along it.
     */
    private Vector3d lagDir;
    private Vector3d nextLagDir;
    public int blockedFeet;
    public boolean fewStanding;
    public int longestBlock;
    /**
     * Feet that count as holding the body for the physics thread: 0 while rising off a jump, and
     * all supports whenever the feet are not all known.
     */
    private volatile int plantedFeet;
    public volatile long physSteps;
    private double motionBob;
    private double motionRoll;
    /**
     * The motion roll is clamped to plus or minus this angle.
     */
    private static final double MOTION_TILT = Math.toRadians(3.5);
    private volatile boolean comSupported = true;
    /**
     * Upward ship speed above which the body still counts as rising off a jump.
     */
    private static final double RISING = 1.5;
    /**
     * Set to half of Long.MIN_VALUE so that subtracting it from the game time cannot overflow, and
     * the walker starts out not rising.
     */
    public long jumpedAt = Long.MIN_VALUE / 2;
    /**
     * A jump stops counting as rising this many ticks after it was taken.
     */
    private static final int JUMP_RISE_TICKS = 40;
    private static final double MIN_JUMP = 5.0;
    double hullLift;
    /**
     * Gap kept between the hull bottom and the ground found under or ahead of it.
     */
    private static final double HULL_CLEAR = 0.6;
    /**
     * Largest rise of hullLift per tick; HULL_SETTLE is the largest drop, so the body climbs
     * faster than it settles.
     */
    private static final double HULL_RISE = 0.3;
    private static final double HULL_SETTLE = 0.05;
    /**
     * Ticks counted down after the end of a rise off a jump.
     */
    private static final int LANDING_TICKS = 20;
    private int landing;
    private long nextSurfaceCheck;
    /**
     * Mean body height over the ground from the last tick; it sets the stand-cap floor and how far
     * nextSurface probes below a ledge.
     */
    private double lastRideHeight = 1.0;
    private boolean flightKeyHeld;
    public final WalkerJets jets = new WalkerJets(this);
    public boolean swimming;
    private double swimPhase;
    private double swimStroke;
    /**
     * Ship id for the physics thread; -1 until the server tick first finds the managing ship.
     */
    private volatile long shipId = -1L;
    public boolean physicalLegs;
    /**
     * Joints waiting to be made on the physics thread; it takes the list and sets the field to
     * null before making them, so each batch is added only once.
     */
    private volatile List<VSJoint> jointsToAdd;
    private int jumpLitTicks;
    private final Vector3d previousUp = new Vector3d(0.0, 1.0, 0.0);
    /**
     * Ticks left in which feet may still search for ground along previousUp after a surface
     * change; climb resets it to 60 while a target up is pending.
     */
    private int holdOldTicks;

    /**
     * Linear blend between the last two spike times; partial 0.5 with old 0.2 and new 0.3 gives
     * 0.25.
     */
    public float spikeTime(float partial) {
        return spikeTimeOld + (spikeTime - spikeTimeOld) * partial;
    }

    /**
     * Loaded walkers by identity and by ship id. Both are concurrent maps because the server tick
     * writes them while other callers read.
     */
    private static final Map<UUID, WalkerCoreBlockEntity> BY_ID = new ConcurrentHashMap<>();
    private static final Map<Long, WalkerCoreBlockEntity> BY_SHIP = new ConcurrentHashMap<>();

    /**
     * Makes an identity on first use and marks the block dirty so the new identity is saved; after
     * that the same one is returned.
     */
    public UUID walkerId() {
        if (walkerId == null) {
            walkerId = UUID.randomUUID();
            method_5431();
        }
        return walkerId;
    }

    /**
     * The walker with this identity, only if its core is loaded and assembled.
     */
    @Nullable
    public static WalkerCoreBlockEntity linked(UUID id) {
        // The stored core must still be present, assembled and carry the same identity, so a stale
        // entry left behind by a removed core yields null.
        var core = BY_ID.get(id);
        return core != null && !core.method_11015() && core.isAssembled() && id.equals(core.walkerId) ? core : null;
    }

    @Nullable
    public static Collection<WalkerCoreBlockEntity> allOnShips() {
        // Read-only view over the live ship map, so it changes as walkers register and unregister.
        return Collections.unmodifiableCollection(BY_SHIP.values());
    }

    /**
     * The loaded assembled walker on a ship, or null.
     */
    public static WalkerCoreBlockEntity onShip(long shipId) {
        // Same checks as linked except the identity match, which the ship key stands in for.
        var core = BY_SHIP.get(shipId);
        return core != null && !core.method_11015() && core.isAssembled() ? core : null;
    }

    /**
     * Forget every tracked walker.
     */
    public static void clearAll() {
        BY_ID.clear();
        BY_SHIP.clear();
    }

    /**
     * Removes by identity from the values, so every key still pointing at this core goes, whatever
     * ids it was registered under.
     */
    private void unlist() {
        BY_ID.values().removeIf(c -> c == this);
        BY_SHIP.values().removeIf(c -> c == this);
    }

    public WalkerCoreBlockEntity(class_2338 pos, class_2680 state) {
        super(LiwContent.WALKER_CORE_BE, pos, state);
    }

    public boolean isAssembled() {
        return assembled;
    }

    /**
     * Horizontal direction the body faces.
     */
    public class_2350 facing() {
        // Read from the block state, so it changes only when the state changes.
        return method_11010().method_11654(WalkerCoreBlock.HORIZONTAL_FACING);
    }

    /**
     * One walking leg's support: the latest reading the server tick prepared
     * for the physics thread.
     */
    private final class LegSupport implements Support {

        /**
         * The leg this reading belongs to, kept so the server tick can reach its foot motion.
         */
        final BuiltWalkerLeg leg;
        /**
         * Written whole by the server tick and read by the physics thread; volatile so the physics
         * thread sees each new reading.
         */
        volatile Support.Reading reading;

        LegSupport(BuiltWalkerLeg leg) {
            this.leg = leg;
        }

        @Override
        public Support.Reading reading() {
            // A removed core yields no reading, so the physics side stops pushing the body at
            // once.
            return WalkerCoreBlockEntity.this.method_11015() ? null : reading;
        }
    }

    /**
     * Old supports are first dropped from WalkerPhysics, so no state keyed to a discarded support
     * object lingers.
     */
    private void rebuildSupports() {
        supports.forEach(WalkerPhysics::forget);
        supports.clear();
        for (BuiltWalkerLeg leg : legs) {
            // Arms give no support; only walking legs get one.
            if (!leg.arm)
                supports.add(new LegSupport(leg));
        }
        // Two legs crouch less than more.
        for (LegSupport s : supports)
            s.leg.crouch = supports.size() == 2 ? 0.06 : 0.12;
    }

    /**
     * Try to form a walker at this core. Returns a failure message to show, or
     * null.
     */
    public static class_2561 assemble(class_3218 level, class_2338 pos, class_1657 player) {
        // Only a walker core block entity at the position can assemble; anything else returns null
        // with no message.
        class_2680 state = level.method_8320(pos);
        if (!(level.method_8321(pos) instanceof WalkerCoreBlockEntity core))
            return null;

        // The scan plans the hull and the leg chains from the core's facing; null means the
        // structure exceeds what the scan accepts.
        var plan = LegScan.analyse(level, pos, state.method_11654(WalkerCoreBlock.HORIZONTAL_FACING));
        if (plan == null)
            return class_2561.method_43471("taltanix_striders.assembly.too_big");
        // A plan made only of arms is refused, reported as zero legs.
        if (plan.legs().stream().noneMatch(leg -> !leg.arm()))
            return class_2561.method_43469("taltanix_striders.assembly.too_few_legs", 0);

        // Record the legs while the blocks are still there, then take them.
        List<BuiltWalkerLeg> legs = new ArrayList<>();
        // Each BuiltWalkerLeg copies its pieces and states from the world, which is why this has
        // to run before the blocks are cleared.
        for (LegScan.Planned p : plan.legs())
            legs.add(BuiltWalkerLeg.of(level, p, pos));

        // The core is marked assembled and dirty before the ship is made, so the state is already
        // saved if assembly goes on.
        core.legs.clear();
        core.legs.addAll(legs);
        core.assembled = true;
        core.method_5431();

        // Remove every leg block, then turn the hull into one ship.
        Set<class_2338> legBlocks = new HashSet<>();
        // A set, so a block shared by two leg chains is removed only once.
        for (LegScan.Planned p : plan.legs())
            p.chain().segments().forEach(legBlocks::addAll);
        for (class_2338 at : legBlocks) {
            // The block entity goes first, then the block is set to air with flags 50 rather than
            // the usual 3.
            level.method_8544(at);
            level.method_8652(at, class_2246.field_10124.method_9564(), 50);
        }
        try {
            // The hull blocks become one ship; any RuntimeException here takes the rollback path
            // below.
            ServerShip hullShip = ShipAssembler.assembleToShip(level, plan.hull(), 1.0);
            // A failure while splitting physical legs is only logged, so the walker still forms
            // with a rigid hull.
            if (PhysicalLegs.enabled()) {
                try {
                    PhysicalLegs.split(level, pos, legs, hullShip);
                } catch (RuntimeException e) {
                    PhysicalLegs.LOG.error("physical legs: could not split the legs off", e);
                }
            }
        } catch (RuntimeException e) {
            // Put the leg blocks back rather than lose them.
            for (BuiltWalkerLeg leg : legs) {
                // Rollback places every recorded piece back at the core position plus its stored
                // offset, with the usual flags 3.
                for (List<BuiltWalkerLeg.Piece> seg : leg.segments) {
                    for (BuiltWalkerLeg.Piece piece : seg) {
                        level.method_8652(pos.method_10081(piece.at()), piece.state(), 3);
                    }
                }
            }
            core.legs.clear();
            core.assembled = false;
            return class_2561.method_43469("taltanix_striders.assembly.failed", e.getMessage());
        }
        // Counts walking legs only; the block total adds hull blocks and removed leg blocks.
        long count = legs.stream().filter(l -> !l.arm).count();
        player.method_7353(class_2561.method_43469("taltanix_striders.assembly.success", count,
                plan.hull().size() + legBlocks.size()), true);
        // A walking leg with fewer than two hinges is reported as weak, but assembly still
        // succeeds.
        long weak = legs.stream().filter(l -> !l.arm && l.hinges() < 2).count();
        if (weak > 0)
            player.method_7353(class_2561.method_43469("taltanix_striders.assembly.weak_legs", weak, count)
                    .method_27692(class_124.field_1065), false);
        return null;
    }

    /**
     * Drop every leg block as an item at the core.
     */
    public void dropLegs() {
        // Only on the server; an unset level also skips it.
        if (field_11863 == null || field_11863.field_9236)
            return;
        for (BuiltWalkerLeg leg : legs) {
            for (List<BuiltWalkerLeg.Piece> seg : leg.segments) {
                for (BuiltWalkerLeg.Piece piece : seg) {
                    // Each piece drops one item of its block at the core position; leg state is
                    // not kept afterwards.
                    class_2248.method_9577(field_11863, field_11867, new class_1799(piece.state().method_26204()));
                }
            }
        }
        // The supports are not cleared here; the next tick sees legs empty and returns early.
        legs.clear();
    }

    @Override
    public void tick() {
        // Kinetic bookkeeping runs first, even on cores without legs.
        super.tick();
        if (field_11863 == null || legs.isEmpty())
            return;
        // Supports rebuild whenever the walking-leg count no longer matches, for example after a
        // client packet or a reload changed the legs.
        if (supports.size() != legs.stream().filter(l -> !l.arm).count())
            rebuildSupports();
        Ship ship = VSGameUtilsKt.getShipManagingPos(field_11863, field_11867);
        // Off any ship, readings are cleared so the physics side stops driving, and nothing else
        // runs.
        if (ship == null) {
            supports.forEach(s -> s.reading = null);
            return;
        }
        // Leg pivots and feet are stored relative to the core's corner, so this is added to turn
        // them into ship coordinates.
        var corner = new Vector3d(field_11867.method_10263(), field_11867.method_10264(), field_11867.method_10260());
        // Ease into the walking pose while moving on foot.
        Vector3dc v = ship.getVelocity();
        // Target pose rises with horizontal speed: 0 at 0.15 or less, 1 at 1.35 or more; at 0.75
        // it wants 0.5.
        double planarSpeed = Math.hypot(v.x(), v.z());
        // Flying, swimming and parked all want the standing pose.
        double want = !jets.flying && !swimming && !parked ? clamp((planarSpeed - 0.15) / 1.2, 0.0, 1.0) : 0.0;
        // Runs on both sides, so client leg poses and server foot rest spots use the same pose.
        walkPose += clamp(want - walkPose, -WALK_POSE_RATE, WALK_POSE_RATE);
        // The client branch only animates legs, arms and particles and never writes support
        // readings.
        if (field_11863.field_9236) {
            for (BuiltWalkerLeg leg : legs) {
                if (leg.arm)
                    continue;
                // Hip from the first pivot; side is the horizontal offset from hip to foot rest
                // spot.
                var hip = new Vector3d(leg.pivots[0][0], leg.pivots[0][1], leg.pivots[0][2]).add(corner);
                var side = new Vector3d(leg.foot[0] - leg.pivots[0][0], 0.0, leg.foot[2] - leg.pivots[0][2]);
                // A foot straight under its hip gets a small push outward on its own side so the
                // rest direction is never zero.
                if (side.lengthSquared() < 0.01)
                    side.add(rightOf(facing()).mul(leg.side * 0.05));
                // Legs are placed a quarter cycle apart by their index, and right-side legs are
                // shifted a further half cycle.
                if (swimming) {
                    // Paddle each leg around its hip, the sides half a cycle apart.
                    double angle = swimPhase
                            + legs.indexOf(leg) * Math.PI / 2.0
                            + (leg.side > 0 ? Math.PI : 0.0);
                    // Stroke radius grows with reach and stroke strength; a reach of 4 at full
                    // stroke paddles 0.88 round the hip.
                    double radius = 0.22 * leg.reach() * swimStroke;
                    var swimDir = new Vector3d(facing().method_10148(), 0.0, facing().method_10165());
                    leg.motion.tuck(field_11863, ship, hip, side, leg.standHeight(),
                            new Vector3d(swimDir).mul(radius * Math.cos(angle))
                                    .add(0.0, 0.5 * radius * Math.sin(angle), 0.0));
                    // About one tick in twelve per leg, and only once strokes are strong, a splash
                    // rises from the foot.
                    if (swimStroke > 0.3
                            && field_11863.field_9229.method_43048(12) == 0 && leg.motion.ready()) {
                        var at = leg.motion.position(1.0F);
                        field_11863.method_8406(class_2398.field_11202,
                                at.x, at.y + 0.3, at.z, 0.0, 0.1, 0.0);
                    }
                } else if (jets.flying) {
                    // In flight the feet tuck under the hips with no paddle offset.
                    leg.motion.tuck(field_11863, ship, hip, side, leg.standHeight());
                } else if (risingFromJump(ship)) {
                    // While rising off a jump the feet push off rather than step.
                    leg.motion.push(field_11863, ship, hip, side, leg.standHeight());
                } else {
                    // A leg with no solved angles yet reports zero swivel use.
                    leg.motion.swivelUse = leg.angles == null ? 0.0 : leg.chain.swivelUse(leg.angles);
                    leg.motion.gear = gear;
                    // The predicate checks spots against this leg's chain, with a fresh budget of
                    // eight checks per tick.
                    leg.motion.canReach = reachCheck(leg, ship, corner);
                    leg.motion.forward = new Vector3d(facing().method_10148(), 0.0, facing().method_10165());
                    // Feet rest lower by the walking sink, matching the server side.
                    double stand = leg.standHeight() - walkSink();
                    leg.motion.tick(field_11863, ship, hip, walkStance(leg, side, stand), leg.reach(), stand,
                            toSurface());
                }
                // Once a foot has a position, the leg is posed toward it in core-relative
                // coordinates, slightly raised.
                if (leg.motion.ready()) {
                    var at = ship.getWorldToShip().transformPosition(leg.motion.position(1.0F)).sub(corner);
                    leg.poseToward(new double[] { at.x, at.y + 0.04, at.z });
                }
                // A jet foot shows flame from the sole while the jets are lit.
                if (jets.lit && leg.footKind == LegFootBlock.Kind.JET
                        && leg.motion.ready()) {
                    var flame = leg.motion.position(1.0F);
                    field_11863.method_8406(class_2398.field_11240,
                            flame.x, flame.y - 0.1, flame.z, 0.0, -0.25, 0.0);
                    if (field_11863.field_9229.method_43048(3) == 0) {
                        field_11863.method_8406(class_2398.field_11237,
                                flame.x, flame.y - 0.3, flame.z, 0.0, -0.1, 0.0);
                    }
                }
            }
            // Swim cadence is kept here only, on the client, since only client feet paddle.
            if (swimming) {
                // Stroke strength and cadence grow with speed.
                Vector3dc shipVel = ship.getVelocity();
                double swimSpeed = Math.hypot(shipVel.x(), shipVel.z());
                // Paddling reaches 1 at speed 2; the stroke eases 10% per tick toward 0.35 plus
                // paddling, at most 1.
                double paddling = Math.min(1.0, swimSpeed / 2.0);
                double strokeTarget = Math.min(1.0, 0.35 + paddling);
                swimStroke += (strokeTarget - swimStroke) * 0.1;
                // Cycles per second: at speed 2 this is 0.2 + 0.25 + 0.07 = 0.52; the 0.05 step
                // below is one tick at 20 ticks a second.
                double freq = 0.2 + 0.25 * paddling + 0.035 * swimSpeed;
                swimPhase = (swimPhase + 2 * Math.PI * freq * 0.05) % (2 * Math.PI);
            } else {
                swimStroke = 0.0;
            }
            swingArms(ship, corner);
            // Old value kept first so spikeTime(partial) blends between the last two ticks.
            spikeTimeOld = spikeTime;
            spikeTime += spikesArmed ? 0.05F : -0.05F;
            spikeTime = Math.max(0.0F, Math.min(0.5F, spikeTime));
            return;
        }

        // Register as a physics ticker, and re-check once a second.
        if (!hooked || field_11863.method_8510() % 20L == 0L) {
            hooked = true;
            String dim = VSGameUtilsKt.getDimensionId(field_11863);
            if (ValkyrienSkiesMod.INSTANCE.getBlockEntityPhysTicker(dim, field_11867) != this) {
                setDimension(dim);
                ValkyrienSkiesMod.INSTANCE.addBlockEntityPhysTicker(dim, field_11867, this);
            }
        }

        // Registered under both keys every tick so the lookups keep finding it.
        BY_ID.put(walkerId(), this);
        BY_SHIP.put(ship.getId(), this);

        var fwd = new Vector3d(facing().method_10148(), 0.0, facing().method_10165());
        var right = rightOf(facing());

        double thrust = 0.0;
        // Published so physTick can find the ship on the physics thread.
        shipId = ship.getId();
        // Bodies and joints from a physical-leg split are taken once, matched to legs by index;
        // empty body arrays leave that leg rigid.
        PhysicalLegs.Pending pend = PhysicalLegs.PENDING.remove(ship.getId());
        if (pend != null) {
            for (int i = 0; i < legs.size() && i < pend.bodies().size(); i++)
                if (pend.bodies().get(i).length != 0) {
                    legs.get(i).bodies = pend.bodies().get(i);
                    legs.get(i).pivotLocal = pend.pivots().get(i);
                    legs.get(i).pivotChild = pend.childPivots().get(i);
                    legs.get(i).hinges = pend.joints().get(i);
                }
            physicalLegs = true;
            List<VSJoint> all = new ArrayList<>();
            for (VSJoint[] h : pend.joints())
                all.addAll(Arrays.asList(h));
            // Joint creation is handed to the physics thread through this field; the block is
            // marked dirty and synced.
            jointsToAdd = all;
            method_5431();
            sendData();
        }
        // The body sinks only when parked on foot; in flight or water the sink eases back to zero.
        double sinkTo = parked && !jets.flying && !swimming ? PARK_CROUCH * minStand() : 0.0;
        parkSink += clamp(sinkTo - parkSink, -PARK_RATE, PARK_RATE);
        // An operator's order replaces the pilot's keys.
        Pilots.Order order = Pilots.order(ship.getId(), field_11863.method_8510());
        Vector3d drive;
        double yaw;
        double height;
        double jump;
        if (order != null) {
            // Operator power follows kinetic speed: speed 96 gives 4, capped at 10, and parked
            // gives 0.
            double power = parked ? 0.0 : Math.min(10.0, Math.abs(getSpeed()) / 24.0);
            drive = new Vector3d(order.ahead()).mul(order.throttle() * power);
            sendIntent(ship, drive);
            // Turning needs power; on foot the turn is slowed by gait lag and capped by turnCap.
            yaw = power > 0.0 ? order.turn() * 0.8 : 0.0;
            if (!jets.flying && !swimming)
                yaw = clamp(yaw * lagFactor(gaitLag, 0.2), -turnCap(), turnCap());
            height = order.height() - parkSink - walkSink();
            // An operator jump uses its value as the charge for jumpSpeed, with no jet boost.
            jump = order.jump() > 0.0 ? jumpSpeed(order.jump(), false) : 0.0;
        } else {
            // think must run before the drive is built, since it updates throttle, strafe,
            // turnRate, gear, crouch and the jump state.
            think(field_11863.method_8510());
            long now = field_11863.method_8510();
            // Dash and grab count only if keys arrived in the last 10 ticks.
            boolean fresh = now - lastInputTime <= 10L;
            jets.onDashKey(fresh && (input & 0x10000) != 0, ship, now);
            jets.onGrabKey(fresh && (input & 0x20000) != 0, ship);
            // The jet-jump flame goes out after its 12 ticks unless the walker is flying.
            if (jumpLitTicks > 0 && --jumpLitTicks == 0 && !jets.flying)
                jets.setLit(false);
            // Strafe counts at 70% of throttle; a diagonal longer than 1 is normalised, so going
            // forward and sideways together is no faster.
            drive = new Vector3d(fwd).mul(throttle)
                    .add(new Vector3d(right).mul(strafe * 0.7));
            if (drive.lengthSquared() > 1.0)
                drive.normalize();
            // Gallop multiplies the gear speed by 1.7.
            drive.mul(baseSpeed() * WalkerControl.GEAR_SPEED[gear] * (gallop ? 1.7 : 1.0));
            // On foot the drive is capped by the pace cap for the walking-leg count.
            double footCap = paceCap();
            if (!jets.flying && !swimming && drive.length() > footCap)
                drive.normalize(footCap);
            // On foot the pace builds up gradually but drops at once.
            if (!jets.flying && !swimming) {
                double wantPace = drive.length();
                // The pace rises by 0.25 per tick (5 per second) but falls to the wanted pace at
                // once; wanting 3 from rest takes 12 ticks.
                walkPace = wantPace > walkPace
                        ? Math.min(wantPace, walkPace + WALK_ACCEL * 0.05)
                        : wantPace;
                if (wantPace > walkPace + 1e-06)
                    drive.mul(walkPace / wantPace);
            } else
                walkPace = drive.length();
            // The asked pace is taken before the lag cuts and is what the sway cap uses below.
            double asked = drive.length();
            // Feet get the intent before the lag cut, so they step for the full asked pace while
            // the body waits.
            sendIntent(ship, drive);
            // Slow down while the feet lag behind.
            if (!jets.flying && !swimming)
                drive.mul(lagFactor(gaitLag, 0.25));
            // Stop pushing toward a foot that has been blocked for a while.
            if (!jets.flying && !swimming && gaitLag >= 2.0 && lagDir != null) {
                // Only the part of the drive pointing into the blocked foot's direction is
                // removed; motion across it stays.
                double along = drive.dot(lagDir);
                if (along > 0.0)
                    drive.sub(new Vector3d(lagDir).mul(along));
            }
            // Add the balance sway, capped by half the asked pace.
            if (!jets.flying && !swimming) {
                // Sway length is limited to half the asked pace and never above 1, so standing
                // still gets no sway.
                double sl = this.sway.length();
                double cap = Math.min(1.0, 0.5 * asked);
                if (sl > 1e-06)
                    drive.add(new Vector3d(this.sway).mul(Math.min(1.0, cap / sl)));
            }

            // During a surface change blocked feet are expected and do not slow the body.
            boolean changingSurface = holdOldTicks > 0 || targetUp != null;
            if (!jets.flying && !swimming && !changingSurface && blockedFeet > 0)
                drive.mul(0.3);
            if (swimming)
                drive.mul(0.8);
            if (jets.flying) {
                Vector3dc flyVel = ship.getVelocity();
                // Parked walkers send no keys to the jets; the drive is then scaled by 2.5 times
                // the thrust.
                thrust = jets.thrust(parked ? 0 : input,
                        Math.hypot(flyVel.x(), flyVel.z()));
                drive.mul(2.5 * thrust);
            }
            yaw = turnRate;
            if (!jets.flying && !swimming)
                yaw *= lagFactor(gaitLag, 0.2);
            if (!jets.flying && !swimming)
                yaw = clamp(yaw, -turnCap(), turnCap());
            if (!jets.flying && !swimming) {
                // Turning uses up part of the feet's pace.
                double paceCap = paceCap();
                // Turning takes yaw times foot radius from the pace, but at least 30% of the pace
                // remains; pace 15, yaw 0.3 and radius 3 allow 14.1.
                double allow = Math.max(0.3 * paceCap, paceCap - Math.abs(yaw) * footRadius());
                double d = drive.length();
                if (d > allow)
                    drive.mul(allow / d);
            }
            // Pilot height is the set offset less the jump crouch, the park sink and the walking
            // sink.
            height = heightOffset - crouch - parkSink - walkSink();
            // A launch holds its jump value for three ticks.
            jump = jumpTicks > 0 ? jumpPower : 0.0;
            if (jumpTicks > 0)
                jumpTicks--;
        }
        // Legs that cannot bend cannot walk.
        if (!jets.flying && stiffLegs() && (drive.lengthSquared() > 1e-06 || yaw != 0.0 || jump != 0.0)) {
            drive.zero();
            yaw = 0.0;
            jump = 0.0;
            if (field_11863.method_8510() % 40L == 0L)
                tell("taltanix_striders.core.stiff_legs");
        }
        // A new jump is stamped and synced at most once per 20 ticks, so the client can tell the
        // body is rising.
        if (jump != 0.0 && field_11863.method_8510() - jumpedAt > 20L) {
            jumpedAt = field_11863.method_8510();
            method_5431();
            sendData();
        }
        // Runs every server tick to arm spikes and turn the surface up.
        climb(ship, field_11863.method_8510());

        // Raise the body so the hull clears the ground under and ahead of it.
        boolean clearing = !jets.flying && !swimming && !risingFromJump(ship)
                && targetUp == null && holdOldTicks <= 0 && upright();
        double need = clearing ? hullClearance(ship, drive) : 0.0;
        // Lift rises by at most 0.3 and falls by at most 0.05 per tick, and tiny values snap to
        // zero.
        hullLift += clamp(need - hullLift, -HULL_SETTLE, HULL_RISE);
        if (hullLift < 0.001)
            hullLift = 0.0;
        height += hullLift;

        // Crush leaves under the feet, more often while moving.
        Vector3dc shipVel = ship.getVelocity();
        boolean moving = shipVel.lengthSquared() > 0.01
                || Math.abs(ship.getOmega().y()) > 0.05;
        // Every second tick while moving or turning, every twentieth otherwise.
        if (field_11863 instanceof class_3218 server
                && field_11863.method_8510() % (moving ? 2 : 20) == 0L) {
            List<Vector3dc> feet = new ArrayList<>();
            for (var s : supports)
                if (s.leg.serverMotion.ready())
                    feet.add(s.leg.serverMotion.anchor());
            LeafCrusher.crush(server, ship, feet);
        }

        // Frame that maps the surface up onto world up; ground probes and readings all work in it.
        var frame = toSurface();
        double speed = drive.length();
        var ahead = frame.transform(ship.getShipToWorld().transformDirection(drive, new Vector3d()));
        // The drive direction is flattened in the surface frame, giving the heading along which
        // ground is probed ahead.
        ahead.y = 0.0;
        if (ahead.lengthSquared() > 1e-06)
            ahead.normalize();
        // Forward and right with the surface up projected out.
        var fwdWorld = ship.getShipToWorld().transformDirection(fwd, new Vector3d());
        // Hull forward and right with their part along the surface up removed.
        fwdWorld.sub(new Vector3d(surfaceUp).mul(surfaceUp.dot(fwdWorld)));
        var rightWorld = ship.getShipToWorld().transformDirection(right, new Vector3d());
        rightWorld.sub(new Vector3d(surfaceUp).mul(surfaceUp.dot(rightWorld)));
        Vector3dc up = new Vector3d(surfaceUp);
        // Tilt the up by the lean and the motion roll.
        double roll = leanRoll + motionRoll;
        // Roll tilts the up toward right, pitch away from forward; skipped if either axis
        // collapsed.
        if ((roll != 0.0 || leanPitch != 0.0) && fwdWorld.lengthSquared() > 1e-06
                && rightWorld.lengthSquared() > 1e-06) {
            up = new Vector3d(surfaceUp)
                    .add(rightWorld.normalize().mul(Math.sin(roll)))
                    .sub(fwdWorld.normalize().mul(Math.sin(leanPitch)))
                    .normalize();
        }
        // Mean ship-space foot rest spot; each leg's lean offset is measured from it.
        double midX = 0.0, midZ = 0.0;
        for (LegSupport s : supports) {
            midX += s.leg.foot[0];
            midZ += s.leg.foot[2];
        }
        if (!supports.isEmpty()) {
            midX /= supports.size();
            midZ /= supports.size();
        }
        double tanRoll = Math.tan(roll), tanPitch = Math.tan(leanPitch);

        double waterTop = swimCheck(ship);
        // Rising, swimming and flying exclude stepping; only stepping ticks the server foot
        // motions.
        boolean rising = !jets.flying && !swimming && risingFromJump(ship);
        boolean stepping = !jets.flying && !swimming && !rising;
        // Landing is held at its full count while rising, then counts down by one per tick.
        landing = rising ? LANDING_TICKS : Math.max(0, landing - 1);
        int planted = 0, swingingFeet = 0, readyFeet = 0, blocked = 0, worst = 0;
        double cap = Double.POSITIVE_INFINITY, swivels = 0.0, lag = 0.0;
        nextLagDir = null;
        int swingLeft = 0, swingRight = 0;
        List<double[]> plantedAt = new ArrayList<>();
        for (LegSupport s : supports) {
            BuiltWalkerLeg leg = s.leg;
            var hip = new Vector3d(leg.pivots[0][0], leg.pivots[0][1], leg.pivots[0][2]).add(corner);
            var side = new Vector3d(leg.foot[0] - leg.pivots[0][0], 0.0, leg.foot[2] - leg.pivots[0][2]);
            if (side.lengthSquared() < 0.01)
                side.add(new Vector3d(right).mul(leg.side * 0.05));

            // While rising, each server foot pushes off; the other per-leg work is skipped.
            if (rising)
                leg.serverMotion.push(field_11863, ship, hip, side, leg.standHeight());
            if (!stepping)
                continue;

            // Server foot motions use the server's carried angles and receive the hold-up
            // direction during a surface change.
            leg.serverMotion.swivelUse = leg.serverAngles == null ? 0.0 : leg.chain.swivelUse(leg.serverAngles);
            leg.serverMotion.gear = gear;
            leg.serverMotion.forward = fwd;
            leg.serverMotion.holdUp = holdOldTicks > 0 ? new Vector3d(previousUp) : null;
            double walkStand = leg.standHeight() - walkSink();
            leg.serverMotion.tick(field_11863, ship, hip, walkStance(leg, side, walkStand), leg.reach(), walkStand,
                    frame);
            // Feet without a position yet give no lag, block count or stand cap.
            if (!leg.serverMotion.ready())
                continue;
            readyFeet++;
            // Only the worst-lagging foot sets the lag direction, and only if it is planted and
            // blocked for over 5 ticks.
            if (leg.serverMotion.need > lag) {
                lag = leg.serverMotion.need;
                // Horizontal ship-space direction from the foot's anchor toward its rest spot.
                var restW = ship.getShipToWorld().transformPosition(new Vector3d(hip).add(side));
                var anchorPos = leg.serverMotion.anchor();
                var lagVec = ship.getWorldToShip().transformDirection(
                        new Vector3d(restW.x - anchorPos.x, 0.0, restW.z - anchorPos.z));
                lagVec.y = 0.0;
                nextLagDir = lagVec.lengthSquared() > 0.0001 && leg.serverMotion.planted()
                        && leg.serverMotion.blockedTicks > 5 ? lagVec.normalize() : null;
            }
            // A foot blocked for more than 10 ticks counts as blocked; worst tracks the longest
            // block.
            if (leg.serverMotion.blockedTicks > 10)
                blocked++;
            worst = Math.max(worst, leg.serverMotion.blockedTicks);
            if (leg.serverMotion.swinging()) {
                swingingFeet++;
                if (leg.side < 0)
                    swingLeft++;
                else
                    swingRight++;
                // A swing drops the carried pose so the next plant solves afresh.
                leg.serverAngles = null;
            }
            // Only planted feet solve the leg chain and limit the stand height.
            if (!leg.serverMotion.planted())
                continue;

            planted++;
            var anchorF = frame.transform(new Vector3d(leg.serverMotion.anchor()));
            plantedAt.add(new double[] { anchorF.x, anchorF.z });
            // Angles start from the preferred pose after a swing and are carried from tick to tick
            // while the foot stays planted.
            if (leg.serverAngles == null)
                leg.serverAngles = leg.chain.preferred();
            var at = ship.getWorldToShip().transformPosition(leg.serverMotion.anchor(), new Vector3d()).sub(corner);
            leg.chain.solveRobust(new double[] { at.x, at.y, at.z }, leg.serverAngles, 4, 0.05);
            swivels = Math.max(swivels, leg.chain.swivelUse(leg.serverAngles));
            // Stand cap: how high the hip can be and still reach the planted foot.
            var hipW = frame.transform(ship.getShipToWorld().transformPosition(hip, new Vector3d()));
            var foot = frame.transform(leg.serverMotion.anchor());
            double horizontal = Math.hypot(hipW.x - foot.x, hipW.z - foot.z);
            double reachR = 0.95 * leg.reach();
            // Legs that cannot bend set no cap.
            if (leg.canBend())
                cap = Math.min(cap, foot.y + Math.sqrt(Math.max(0.0, reachR * reachR - horizontal * horizontal)) - hipW.y);
        }
        // Physical legs get target angles solved against a predicted hull pose rather than the
        // current one.
        if (physicalLegs) {
            // Where the hull should end up: raised by the mean ground error under
            // the hips and turned onto the wanted up.
            double rise = 0.0;
            int under = 0;
            boolean airborne = jets.flying || swimming || rising;
            if (!airborne) {
                for (LegSupport s : supports) {
                    BuiltWalkerLeg leg = s.leg;
                    if (leg.bodies == null)
                        continue;
                    double stand = leg.standHeight();
                    var hipL = new Vector3d(leg.foot[0], leg.pivots[0][1], leg.foot[2]).add(corner);
                    var hipW = frame.transform(ship.getShipToWorld().transformPosition(hipL, new Vector3d()));
                    // Ground is sought under each hip from one stand above down to twice the stand
                    // plus reach plus one; no hit leaves that leg out.
                    double groundG = Ground.height(field_11863, frame, hipW.x,
                            hipW.y + stand, hipW.z, 0.0, 2.0 * stand + leg.reach() + 1.0);
                    if (Double.isNaN(groundG))
                        continue;
                    rise += groundG + stand - hipW.y;
                    under++;
                }
            }
            // Mean rise clamped to plus or minus 3; with no ground found the hull keeps its
            // height.
            rise = under > 0 ? Math.max(-3.0, Math.min(3.0, rise / under)) : 0.0;

            ShipTransform t = ship.getTransform();
            Quaterniondc nowRot = t.getShipToWorldRotation();
            var nowUp = nowRot.transform(new Vector3d(0.0, 1.0, 0.0));
            // The wanted rotation turns the present up onto the tilted up, but only if some ground
            // was found.
            var wantRot = under > 0
                    ? new Quaterniond().rotationTo(nowUp, up).mul(nowRot)
                    : new Quaterniond(nowRot);
            var wantPos = new Vector3d(t.getPositionInWorld()).add(new Vector3d(up).mul(rise));

            // Solve each physical leg against that target pose.
            Vector3dc inShip = t.getPositionInShip();
            for (LegSupport s : supports) {
                BuiltWalkerLeg leg = s.leg;
                if (leg.bodies == null)
                    continue;
                if (leg.physAngles == null)
                    leg.physAngles = leg.chain.preferred();
                if (leg.serverMotion.ready()) {
                    // The anchor is taken into the predicted ship frame and solved with up to 8
                    // iterations from the leg's own physical angles.
                    var at = wantRot.transformInverse(leg.serverMotion.anchor().sub(wantPos)).add(inShip).sub(corner);
                    leg.chain.solve(new double[] { at.x, at.y, at.z }, leg.physAngles, 8);
                }
                // A copy, so later solves into physAngles do not change the angles handed out.
                leg.targetAngles = leg.physAngles.clone();
            }
        }
        // While a foot waits to step, sway the body toward the centre of the
        // other planted feet.
        this.sway.zero();
        BuiltWalkerLeg waiting = null;
        for (LegSupport s : supports) {
            // On four-leg walkers the foot next to lift counts as waiting; a foot waiting for
            // support overrides that.
            if (stepping && s.leg.serverMotion.nextUp && supports.size() == 4)
                waiting = s.leg;
        }
        for (LegSupport s : supports) {
            if (stepping && s.leg.serverMotion.waitingForSupport)
                waiting = s.leg;
        }
        if (waiting != null) {
            double cx = 0.0, cz = 0.0;
            int anchored = 0;
            for (LegSupport s : supports)
                if (s.leg != waiting && s.leg.serverMotion.planted()) {
                    var anchorF = frame.transform(new Vector3d(s.leg.serverMotion.anchor()));
                    cx += anchorF.x;
                    cz += anchorF.z;
                    anchored++;
                }
            // At least three other planted feet are needed; the pull toward their centre grows at
            // twice the offset up to length 1, so an offset of 0.3 pulls 0.6.
            if (anchored >= 3) {
                var comF = frame.transform(new Vector3d(ship.getTransform().getPositionInWorld()));
                var toward = new Vector3d(cx / anchored - comF.x, 0.0, cz / anchored - comF.z);
                double len = toward.length();
                if (len > 0.001) {
                    toward.mul(Math.min(1.0, 2.0 * len) / len);
                    var w = frame.transformInverse(toward);
                    // The sway is kept in ship space and flattened; the next tick adds it to the
                    // drive.
                    ship.getWorldToShip().transformDirection(w, this.sway);
                    this.sway.y = 0.0;
                }
            }
        }
        // Feet are known only when every support has a position, and at least one support exists.
        boolean feetKnown = stepping && readyFeet == supports.size() && !supports.isEmpty();
        // Riding under 90% of the shortest stand, the cap may not go below 0; otherwise it may
        // drop to -0.25.
        double capFloor = lastRideHeight < 0.9 * minStand() ? 0.0 : -0.25;
        reachCap = feetKnown && planted > 0 ? Math.max(cap, capFloor) : Double.POSITIVE_INFINITY;
        swivelUse = swivels;
        // The lag rises halfway to a higher value and 30% toward a lower one each tick; off foot
        // it is zero.
        gaitLag = stepping ? gaitLag + (lag - gaitLag) * (lag > gaitLag ? 0.5 : 0.3) : 0.0;
        if (TRACE && field_11863.method_8510() % 20L == 0L
                && (Math.abs(throttle) > 0.001 || Math.abs(turnRate) > 0.001 || order != null))
            trace(ship);
        lagDir = stepping ? nextLagDir : null;
        blockedFeet = stepping ? blocked : 0;
        longestBlock = worst;
        // Few standing means fewer planted than half the supports, at least one; with four legs
        // that is under two.
        fewStanding = feetKnown && planted < Math.max(1, supports.size() / 2);
        plantedFeet = rising ? 0 : stepping && feetKnown ? planted : supports.size();

        // The body dips while feet swing and rolls with turns and side steps.
        Vector3dc vel = ship.getVelocity();
        double forward = Math.abs(vel.x() * fwdWorld.x + vel.z() * fwdWorld.z);
        double movement = Math.max(0.0, Math.min(1.0, forward / 2.0 + Math.abs(yaw)));
        // The dip deepens with the share of swinging feet and with movement; on four legs with one
        // swinging at full movement and stand 2 it is -0.01.
        double dip = feetKnown
                ? -0.02 * minStand() * swingingFeet / Math.max(1, supports.size()) * movement : 0.0;
        motionBob += (dip - motionBob) * 0.2;
        double fwdSpeed = vel.x() * fwdWorld.x + vel.z() * fwdWorld.z;
        // Two legs sway no roll with their steps.
        double sway = supports.size() == 2 ? 0.0 : 0.02;
        double rollWanted = feetKnown ? clamp(-yaw * fwdSpeed * 0.04
                + sway * (swingRight - swingLeft) / Math.max(1, supports.size()) * movement,
                -MOTION_TILT, MOTION_TILT)
                : 0.0;
        motionRoll += (rollWanted - motionRoll) * 0.15;
        // Whether the centre of mass sits over the planted feet.
        var comF = frame.transform(new Vector3d(ship.getTransform().getPositionInWorld()));
        // Fewer than three planted feet make no polygon, so the centre of mass then always counts
        // as supported.
        comSupported = plantedAt.size() < 3 || SupportPolygon.margin(plantedAt, comF.x, comF.z) > -0.05;

        // Halve the drive while too few feet stand.
        if (feetKnown && planted < Math.max(1, supports.size() / 2) && holdOldTicks <= 0 && targetUp == null)
            drive = new Vector3d(drive).mul(0.5);
        // Slow bob of 0.06 used only for the floating height.
        double bob = 0.06 * Math.sin(field_11863.method_8510() * 0.12);

        int grounded = 0;
        double rideHeight = 0.0;
        double[] dbgBelow = new double[supports.size()];
        int dbgI = 0;
        for (LegSupport s : supports) {
            BuiltWalkerLeg leg = s.leg;
            double stand = leg.standHeight();
            var centre = new Vector3d(leg.foot[0], leg.pivots[0][1], leg.foot[2]).add(corner);
            var at = frame.transform(ship.getShipToWorld().transformPosition(centre, new Vector3d()));
            // Each leg probes ground below its foot column from reach plus 0.6, never above six
            // tenths of the stand over the column.
            double reach = leg.reach() + 0.6;
            double rideCeiling = at.y + 0.6 * stand;
            double ground = Ground.heightOrAbove(field_11863, frame, at.x, at.y, at.z, 0.3, reach, rideCeiling);
            // Flying looks 96 further down and hovers on a shortened stand plus hover height times
            // thrust.
            if (jets.flying) {
                ground = Ground.height(field_11863, frame, at.x, at.y, at.z, 0.3, reach + 96.0);
                stand = 0.88 * stand + jets.hoverHeight * thrust;
            } else if (speed != 0.0 && ahead.lengthSquared() > 0.0) {
                // Also probe ahead along the drive, taking the highest ground.
                for (double d : new double[] { 0.6, 1.2, Math.max(1.2, 0.4 * leg.reach()) }) {
                    double next = Ground.heightOrAbove(field_11863, frame,
                            at.x + ahead.x * d, at.y, at.z + ahead.z * d, 0.9, reach, rideCeiling);
                    if (!Double.isNaN(next) && (Double.isNaN(ground) || next > ground))
                        ground = next;
                }
            }
            // In water the ground is never below floating height, and while driving a shore within
            // reach counts if it lies between 0.2 under the surface and 0.9 of a stand above it.
            if (swimming && !Double.isNaN(waterTop)) {
                // Float at the surface, and look for a shore to climb onto.
                double floatAt = waterTop - 0.35 + bob - stand;
                if (Double.isNaN(ground) || ground < floatAt)
                    ground = floatAt;
                if (Math.abs(throttle) > 0.1) {
                    var dir = ship.getShipToWorld().transformDirection(new Vector3d(fwd));
                    dir.y = 0.0;
                    if (dir.lengthSquared() > 1e-06) {
                        dir.normalize(Math.signum(throttle));
                        double highest = waterTop + 0.9 * stand;
                        for (double d = 0.5; d <= 0.8 * leg.reach() + 1.0; d += 0.5) {
                            double g = Ground.height(field_11863, frame, at.x + dir.x * d, highest + 1.0,
                                    at.z + dir.z * d, 0.0, stand + 3.0);
                            if (!Double.isNaN(g) && g >= waterTop - 0.2 && g <= highest) {
                                ground = Math.max(ground, g);
                                break;
                            }
                        }
                    }
                }
            }
            // During a surface change, look for ground along the previous up.
            if (Double.isNaN(ground) && holdOldTicks > 0) {
                var w = frame.transformInverse(new Vector3d(at));
                class_3965 held = Ground.clip(field_11863,
                        new class_243(w.x, w.y, w.z),
                        new class_243(w.x - previousUp.x * reach,
                                w.y - previousUp.y * reach, w.z - previousUp.z * reach));
                if (held != null) {
                    held.method_17784();
                    ground = at.y - stand - height;
                }
            }
            // A foot off the ground gives no support, unless it is catching a fall.
            if (feetKnown && !leg.serverMotion.planted()) {
                double vy = ship.getVelocity().y();
                boolean catching = vy < -1.0 && !Double.isNaN(ground)
                        && at.y - ground <= stand + 0.3 - vy * 0.1;
                if (!catching)
                    ground = Double.NaN;
            }
            // While rising off a jump no leg holds the body.
            if (rising)
                ground = Double.NaN;
            dbgBelow[dbgI++] = at.y - ground;
            if (!Double.isNaN(ground)) {
                grounded++;
                rideHeight += at.y - ground;
            }
            double dx = s.leg.foot[0] - midX, dz = s.leg.foot[2] - midZ;
            double across = dx * right.x + dz * right.z;
            double along = dx * fwd.x + dz * fwd.z;
            // Lean offset: legs on the roll side and forward legs under pitch move by distance
            // times the tangent.
            double lean = -across * tanRoll + along * tanPitch;
            // A leg that cannot bend is never pulled below its full stand.
            double offset = height + lean + motionBob;
            // A stiff leg's offset is never negative, so it is never asked to stand shorter.
            if (!leg.canBend() && !jets.flying && !swimming)
                offset = Math.max(0.0, offset);
            // One reading per leg, built fresh and written whole, so the physics thread never sees
            // a half-written reading.
            s.reading = new Support.Reading(ship.getId(), centre, right, drive, ground, yaw, offset, jump, stand,
                    up, frame);
        }
        // Footed needs half the supports grounded, at least one; jumping needs it.
        footed = grounded >= Math.max(1, supports.size() / 2);
        stanceCount = grounded;
        // With no grounded feet the ride height falls back to the shortest stand.
        lastRideHeight = grounded > 0 ? rideHeight / grounded : minStand();
        if (WalkerDebug.on()) {
            List<BuiltWalkerLeg> debugLegs = new ArrayList<>();
            for (LegSupport s : supports) debugLegs.add(s.leg);
            WalkerDebug.record(this, ship, field_11863.method_8510(), debugLegs, corner, dbgBelow,
                    planted, swingingFeet, minStand() + height,
                    grounded > 0 ? lastRideHeight : Double.NaN, reachCap, comSupported,
                    footed, fewStanding, jets.flying, swimming, rising, parked);
        }
    }

    /**
     * How far the body must rise so the bottom of the hull clears the ground
     * under it, probed on a grid across the hull and ahead along the drive.
     */
    private double hullClearance(Ship ship, Vector3dc driveShip) {
        // No hull box or level means no lift.
        AABBic box = ship.getShipAABB();
        if (box == null || field_11863 == null)
            return 0.0;
        var dir = ship.getShipToWorld().transformDirection(new Vector3d(driveShip));
        dir.y = 0.0;
        double sp = dir.length();
        if (sp > 0.001)
            dir.div(sp);
        // Moving faster than 0.05 also probes 1 and 2 ahead along the drive.
        double[] ahead = sp > 0.05 ? new double[] { 0.0, 1.0, 2.0 } : new double[] { 0.0 };
        double wx = box.maxX() - box.minX(), wz = box.maxZ() - box.minZ();
        // About one sample per two blocks, at least two per axis: a hull 7 wide gets 5 columns.
        int nx = Math.max(2, (int) Math.ceil(wx / 2.0) + 1);
        int nz = Math.max(2, (int) Math.ceil(wz / 2.0) + 1);
        double need = 0.0;
        for (int i = 0; i < nx; i++)
            for (int j = 0; j < nz; j++) {
                // Sample just inside the hull's edges.
                double sx = box.minX() + 0.3 + Math.max(0.0, wx - 0.6) * i / (nx - 1);
                double sz = box.minZ() + 0.3 + Math.max(0.0, wz - 0.6) * j / (nz - 1);
                var p = ship.getShipToWorld().transformPosition(new Vector3d(sx, box.minY(), sz));
                for (double d : ahead) {
                    // Each probe looks down 3.5 from 1.5 above the hull bottom, never above 4 over
                    // it; the need is the highest ground plus 0.6 minus the hull bottom.
                    double gap = Ground.heightOrAbove(field_11863, WORLD_FRAME,
                            p.x + dir.x * d, p.y + 1.5, p.z + dir.z * d, 0.0, 3.5, p.y + 4.0);
                    if (!Double.isNaN(gap))
                        need = Math.max(need, gap + HULL_CLEAR - p.y);
                }
            }
        return need;
    }

    /**
     * Whether the body is still rising off a recent jump.
     */
    private boolean risingFromJump(Ship ship) {
        // Both fast upward motion and a jump in the last 40 ticks are needed.
        return ship.getVelocity().y() > RISING
                && field_11863 != null && field_11863.method_8510() - jumpedAt < JUMP_RISE_TICKS;
    }

    /**
     * Swing each arm from the fore-aft offset of the walking feet: same-side
     * legs if any are ready, otherwise the opposite side reversed.
     */
    private void swingArms(Ship ship, Vector3d corner) {
        // Walkers without arms skip all of this.
        boolean anyArm = false;
        for (BuiltWalkerLeg l : legs)
            anyArm |= l.arm;
        if (!anyArm)
            return;
        class_2350 face = facing();
        double[] fwdShip = { face.method_10148(), 0.0, face.method_10165() };
        Vector3d fwd = ship.getShipToWorld().transformDirection(
                new Vector3d(fwdShip[0], 0.0, fwdShip[2]));
        // How far the hull runs beyond its base speed.
        Vector3dc v = ship.getVelocity();
        // Run is 0 at base speed, 0.5 at twice it, and 1 at three times it or more.
        double run = Math.max(0.0, Math.min(1.0,
                (Math.hypot(v.x(), v.z()) / Math.max(0.1, baseSpeed()) - 1.0) / 2.0));
        for (BuiltWalkerLeg arm : legs) {
            if (!arm.arm)
                continue;
            double sum = 0.0;
            int count = 0;
            // Same-side legs are tried first; opposite legs are used only if none were ready, and
            // their offsets are negated.
            for (boolean sameSide : new boolean[] { true, false }) {
                if (count > 0)
                    break;
                for (BuiltWalkerLeg leg : legs) {
                    if (leg.arm || (leg.side == arm.side) != sameSide || !leg.motion.ready())
                        continue;
                    var hip = new Vector3d(leg.pivots[0][0], leg.pivots[0][1], leg.pivots[0][2]).add(corner);
                    var spot = ship.getShipToWorld().transformPosition(new Vector3d(hip).add(leg.motion.outset()));
                    var foot = leg.motion.position(1.0F);
                    // Half stride is half of 1.04 times the foot's horizontal reach room, at least
                    // 0.4; offsets are measured in half strides.
                    double half = Math.max(0.4, 0.52 * Math.sqrt(
                            Math.max(0.0, leg.reach() * leg.reach() - leg.standHeight() * leg.standHeight())));
                    double along = ((foot.x - spot.x) * fwd.x + (foot.z - spot.z) * fwd.z) / half;
                    sum += sameSide ? along : -along;
                    count++;
                }
            }
            // The mean offset is clamped to plus or minus 1; no ready legs leave the arm at 0.
            arm.swingArm(fwdShip, count == 0 ? 0.0 : Math.max(-1.0, Math.min(1.0, sum / count)), run);
        }
    }

    /**
     * Surface y at a column, or NaN if it holds no water.
     */
    private static double waterSurface(class_1937 level, double x, double y, double z) {
        // Water is required in the starting block; then up to 64 blocks of water above are
        // climbed.
        class_2338 pos = class_2338.method_49637(x, y, z);
        if (!level.method_8316(pos).method_15767(class_3486.field_15517))
            return Double.NaN;
        int i = 0;
        while (i < 64 && level.method_8316(pos.method_10084()).method_15767(class_3486.field_15517)) {
            pos = pos.method_10084();
            i++;
        }
        // Top block's y plus its fluid height.
        return pos.method_10264() + level.method_8316(pos).method_15763(level, pos);
    }

    /**
     * Decide swimming from the water under the body and set the flag; also
     * plays swim sounds while moving. Returns the water surface y, or NaN.
     */
    private double swimCheck(Ship ship) {
        // Only upright and not flying; otherwise swimming ends.
        if (!jets.flying && upright()) {
            var c = worldCentre();
            double stand = minStand();
            // Look for water at the centre, then lower down.
            double top = waterSurface(field_11863, c.x, c.y, c.z);
            if (Double.isNaN(top))
                top = waterSurface(field_11863, c.x, c.y - 1.0, c.z);
            if (Double.isNaN(top))
                top = waterSurface(field_11863, c.x, c.y - stand - 0.5, c.z);
            if (Double.isNaN(top)) {
                setSwimming(false);
                return Double.NaN;
            }
            // The bed is sought from just above the surface down by three stands plus 48; none
            // found counts as endlessly deep.
            double bed = Ground.height(field_11863, WORLD_FRAME, c.x, top + 0.5, c.z, 0.0,
                    stand * 3.0 + 48.0);
            double depth = Double.isNaN(bed) ? Double.POSITIVE_INFINITY : top - bed;
            // Hysteresis: with stand 2 swimming starts above 2.45 of depth and stops below 2.25.
            if (!swimming && depth > stand * 1.05 + 0.35)
                setSwimming(true);
            else if (swimming && depth < stand * 0.95 + 0.35)
                setSwimming(false);
            // Every 24 ticks while driving in water a swim sound plays with small random pitch.
            if (swimming && field_11863.method_8510() % 24L == 0L
                    && Math.abs(throttle) > 0.1)
                field_11863.method_43128(null, c.x, c.y, c.z,
                        class_3417.field_14818,
                        class_3419.field_15245, 0.5F,
                        0.7F + field_11863.field_9229.method_43057() * 0.2F);
            return top;
        }
        setSwimming(false);
        return Double.NaN;
    }

    /**
     * Identity rotation for probes made in plain world frame.
     */
    private static final Quaterniondc WORLD_FRAME = new Quaterniond();

    private void setSwimming(boolean on) {
        // Syncs only on change.
        if (swimming != on) {
            swimming = on;
            sendData();
        }
    }

    /**
     * The surface up turns by at most 4.5 degrees per call, so a 90 degree turn takes 20 calls.
     */
    private static final double TURN_STEP = Math.toRadians(4.5);
    /**
     * A surface counts as new only if its up differs by more than 35 degrees.
     */
    private static final double NEW_SURFACE = Math.toRadians(35.0);

    /**
     * The rotation taking the surface up onto world up.
     */
    public Quaterniond toSurface() {
        return new Quaterniond().rotationTo(
                surfaceUp.x, surfaceUp.y, surfaceUp.z, 0.0, 1.0, 0.0);
    }

    public boolean upright() {
        // Almost exactly world up; any tilt counts as not upright.
        return surfaceUp.y > 0.999999;
    }

    /**
     * Whether at least half the walking legs have climbing feet.
     */
    public boolean canClimb() {
        int n = 0;
        int climbing = 0;
        for (BuiltWalkerLeg leg : legs) {
            if (leg.arm)
                continue;
            n++;
            if (leg.footKind == LegFootBlock.Kind.CLIMB)
                climbing++;
        }
        // Half the walking legs, rounded up: three legs need two climbing feet, four need two.
        return n > 0 && climbing >= Math.max(1, (n + 1) / 2);
    }

    private void climb(Ship ship, long time) {
        // Unpowered ticks count up while kinetic speed is zero and reset once power returns.
        unpoweredTicks = getSpeed() == 0.0F ? unpoweredTicks + 1 : 0;
        // Climbing needs climbing feet, suction on, power within the last 20 ticks and no flight.
        boolean able = canClimb() && !suctionOff && unpoweredTicks < 20 && !jets.flying;
        if (able != spikesArmed) {
            spikesArmed = able;
            sendData();
        }
        // Unable to climb, any target is dropped and the body turns back toward world up.
        if (!able) {
            targetUp = null;
            if (!upright())
                turnToward(new Vector3d(0.0, 1.0, 0.0));
            return;
        }
        // Fall back upright when no foot holds the surface for a while.
        if (!upright() && stanceCount == 0) {
            // More than 10 ticks off upright with no foot holding gives up climbing.
            if (++unheldTicks > 10) {
                targetUp = null;
                turnToward(new Vector3d(0.0, 1.0, 0.0));
                return;
            }
        } else {
            unheldTicks = 0;
        }
        // New surfaces are sought only when moving forward above 0.3 throttle, at most every 4
        // ticks.
        if (targetUp == null && throttle > 0.3 && time >= nextSurfaceCheck) {
            nextSurfaceCheck = time + 4L;
            Vector3d found = nextSurface(ship);
            if (found != null && found.angle(surfaceUp) > NEW_SURFACE)
                targetUp = found;
        }
        if (holdOldTicks > 0)
            holdOldTicks--;
        if (targetUp != null) {
            // The old up is kept as previousUp, unless the hold has run out or it already matches
            // the target.
            if (holdOldTicks <= 0 || previousUp.angle(targetUp) < 0.1)
                previousUp.set(surfaceUp);
            holdOldTicks = 60;
            // Target cleared once reached; the hold then runs down from 60.
            if (turnToward(targetUp))
                targetUp = null;
        }
    }

    /**
     * Turn the surface up one step toward the given up; true once reached.
     */
    private boolean turnToward(Vector3d up) {
        // Within one step the up snaps to the target; else a slerp by TURN_STEP over the angle
        // left moves it exactly one step.
        double left = surfaceUp.angle(up);
        if (left <= TURN_STEP) {
            surfaceUp.set(up).normalize();
        } else {
            Quaterniond step = new Quaterniond().rotationTo(surfaceUp, up);
            Quaterniond part = new Quaterniond().slerp(step, TURN_STEP / left);
            part.transform(surfaceUp).normalize();
        }
        // Synced every call so clients turn too.
        sendData();
        return left <= TURN_STEP;
    }

    /**
     * The up of a surface ahead worth climbing onto: a wall in front, or the
     * face below a ledge the body walks off. Null if none.
     */
    @Nullable
    private Vector3d nextSurface(Ship ship) {
        class_243 up = new class_243(surfaceUp.x, surfaceUp.y, surfaceUp.z);
        Vector3d f = ship.getShipToWorld()
                .transformDirection(new Vector3d(facing().method_10148(), 0.0, facing().method_10165()));
        class_243 fwd = new class_243(f.x, f.y, f.z);
        // Forward is flattened against the surface up; none left means no surface.
        fwd = fwd.method_1020(up.method_1021(fwd.method_1026(up)));
        if (fwd.method_1027() < 1e-06)
            return null;
        fwd = fwd.method_1029();
        double reach = 0.0;
        double stand = Double.MAX_VALUE;
        // Longest reach and shortest stand over walking legs.
        for (BuiltWalkerLeg leg : legs) {
            if (leg.arm)
                continue;
            reach = Math.max(reach, leg.reach());
            stand = Math.min(stand, leg.standHeight());
        }
        Vector3d c = ship.getShipToWorld()
                .transformPosition(new Vector3d(field_11867.method_10263() + 0.5, field_11867.method_10264() + 0.5,
                        field_11867.method_10260() + 0.5));
        class_243 centre = new class_243(c.x, c.y, c.z);
        int sx = facing().method_10148();
        int sz = facing().method_10165();
        double frontHip = 0.0;
        for (BuiltWalkerLeg leg : legs) {
            if (leg.arm)
                continue;
            // Distance of the front-most hip from the core centre along facing.
            frontHip = Math.max(frontHip, (leg.pivots[0][0] - 0.5) * sx + (leg.pivots[0][2] - 0.5) * sz);
        }
        // Nose is the front hip plus reach, but never beyond 0.6 past the hull's front.
        double nose = frontHip + reach;
        AABBic box = ship.getShipAABB();
        if (box != null) {
            double ox = field_11867.method_10263() + 0.5;
            double oz = field_11867.method_10260() + 0.5;
            double hull = sx != 0 ? sx > 0 ? box.maxX() - ox : ox - box.minX()
                    : sz > 0 ? box.maxZ() - oz : oz - box.minZ();
            nose = Math.min(nose, hull + 0.6);
        }
        double front = Math.max(0.0, nose - (reach * 1.1 + 1.0));
        // The wall probe starts at the core centre and runs the reach distance past the nose.
        class_3965 wall = clip(centre, centre.method_1019(fwd.method_1021(front + reach * 1.1 + 1.0)));
        if (wall != null) {
            class_243 n = class_243.method_24954(wall.method_17780().method_10163());
            // A wall counts only if its face points back at the walker; any other hit means none.
            if (n.method_1026(fwd) < -0.7)
                return new Vector3d(n.field_1352, n.field_1351, n.field_1350);
            return null;
        }
        // Ledges are only sought when riding at least 0.5 above the ground.
        double height = lastRideHeight;
        if (height < 0.5)
            return null;
        class_243 ahead = centre.method_1019(fwd.method_1021(reach * 0.8));
        class_243 deep = ahead.method_1020(up.method_1021(height * 2.0 + 1.0));
        // Both probe ends must be loaded.
        if (!field_11863.method_8477(class_2338.method_49638(ahead))
                || !field_11863.method_8477(class_2338.method_49638(deep)))
            return null;
        // Clear path ahead and downward is needed, otherwise no ledge.
        if (clip(centre, ahead) != null || clip(ahead, deep) != null)
            return null;
        // Off upright, ground just ahead of the body blocks the ledge check.
        if (!upright()) {
            Vector3dc m = ship.getTransform().getPositionInWorld();
            class_243 mid = new class_243(m.x(), m.y(), m.z()).method_1019(fwd.method_1021(0.5));
            if (clip(mid, mid.method_1020(up.method_1021(height * 2.0 + 1.0))) != null)
                return null;
        }
        class_243 below = ahead.method_1020(up.method_1021(height + 1.0));
        // The spot below must be open with a clear line to it; then a face behind it facing
        // forward gives the new up.
        if (open(below) && clip(ahead, below) == null) {
            class_3965 face = clip(below, below.method_1020(fwd.method_1021(reach * 1.5)));
            if (face == null)
                return null;
            class_243 n = class_243.method_24954(face.method_17780().method_10163());
            return n.method_1026(fwd) > 0.7 ? new Vector3d(n.field_1352, n.field_1351, n.field_1350) : null;
        }
        return null;
    }

    @Nullable
    private class_3965 clip(class_243 from, class_243 to) {
        // A ray starting inside a solid block reports nothing.
        if (!open(from))
            return null;
        return Ground.clip(field_11863, from, to);
    }

    private boolean open(class_243 p) {
        class_2338 pos = class_2338.method_49638(p);
        // Open means the block's collision shape is empty.
        return field_11863.method_8320(pos).method_26220(field_11863, pos).method_1110();
    }

    public void receiveInput(int keys, long time) {
        // With the latch bit set the masked keys are kept and used; otherwise the latch is cleared
        // and the raw keys are used.
        latchedInput = (keys & 0x80000) != 0 ? keys & 0x4070f : 0;
        input = (keys & 0x80000) != 0 ? latchedInput : keys;
        lastInputTime = time;
    }

    public void receiveTurn(double radians) {
        // Mouse turn is summed between ticks, clamped to plus or minus 1; think reads and clears
        // it.
        mouseTurn = Math.max(-1.0, Math.min(1.0, mouseTurn + radians));
    }

    public void receiveLean(double roll, double pitch) {
        leanRollTarget = roll;
        leanPitchTarget = pitch;
    }

    private static Predicate<Vector3d> reachCheck(BuiltWalkerLeg leg, Ship ship, Vector3d corner) {
        // Reset each tick; the chain's reachable check uses this budget across calls.
        leg.reachBudget[0] = 8;
        // The world-to-ship matrix is copied so later ship moves do not shift the predicate.
        Matrix4dc toShip = new Matrix4d(ship.getWorldToShip());
        return world -> {
            Vector3d p = toShip.transformPosition(new Vector3d(world)).sub(corner);
            // The check starts from the current angles, or the preferred pose if none are solved
            // yet.
            double[] warm = leg.angles != null ? leg.angles : leg.chain.preferred();
            return leg.chain.reachable(new double[] { p.x, p.y, p.z }, warm, 0.6, leg.reachBudget);
        };
    }

    /**
     * True if any walking leg cannot bend; arms are ignored.
     */
    public boolean stiffLegs() {
        for (BuiltWalkerLeg l : legs) {
            if (!l.arm && !l.canBend())
                return true;
        }
        return false;
    }

    /**
     * Show a message to players within 48 blocks.
     */
    void tell(String key) {
        if (field_11863 instanceof class_3218 server) {
            Vector3d at = VSGameUtilsKt.toWorldCoordinates(field_11863,
                    new Vector3d(field_11867.method_10263() + 0.5, field_11867.method_10264() + 0.5,
                            field_11867.method_10260() + 0.5));
            for (class_3222 player : server.method_18456()) {
                // 2304 is 48 squared.
                if (player.method_5649(at.x, at.y, at.z) < 2304.0)
                    player.method_7353(class_2561.method_43471(key), true);
            }
        }
    }

    Vector3d worldCentre() {
        return VSGameUtilsKt.toWorldCoordinates(field_11863,
                new Vector3d(field_11867.method_10263() + 0.5, field_11867.method_10264() + 0.5,
                        field_11867.method_10260() + 0.5));
    }

    /**
     * Trace logging is on when the flag file exists in the config folder or the system property is
     * set.
     */
    static final boolean TRACE = Files.exists(FabricLoader.getInstance().getConfigDir()
            .resolve("taltanix_striders_trace.flag")) || !System.getProperty("striders.accept", "").isEmpty();
    private long tracedSteps;
    private Vector3d traceRef;
    static final double WALK_CAP = 16.0;
    static final double CRAWL_CAP = 15.0;
    static final double WALK_CAP_8 = 16.0;
    static final double TURN_PACE = 2.3;
    static final double TURN_PACE_4 = 1.2;
    static final double TURN_PACE_8 = 1.8;
    static final double WALK_ACCEL = 5.0;
    private double walkPace;
    private int hullBlockedTicks;

    /**
     * Logs once per call: each foot's state, physics steps since the last trace, the last body
     * force and distance moved from the first traced spot.
     */
    private void trace(Ship ship) {
        Vector3dc p = ship.getTransform().getPositionInWorld();
        if (traceRef == null)
            traceRef = new Vector3d(p);
        StringBuilder feet = new StringBuilder();
        int grounded = 0;
        for (LegSupport s : supports) {
            BuiltWalkerLeg l = s.leg;
            FootMotion fm = l.serverMotion;
            Support.Reading r = s.reading();
            boolean g = r != null && r.grounded();
            if (g)
                grounded++;
            // S swinging, P planted, else dash; plus if its reading is grounded.
            feet.append(fm.swinging() ? 'S' : fm.planted() ? 'P' : '-').append(g ? '+' : '.').append(' ');
        }
        double[] f = WalkerBody.LAST.get(ship.getId());
        long steps = physSteps - tracedSteps;
        tracedSteps = physSteps;
        String force = f == null ? "none yet"
                : String.format(Locale.ROOT,
                        "stance %d/%d drive (%.0f, %.0f, %.0f) N limit %.0f N asked %.2f m/s now %.2f m/s",
                        (int) f[0], (int) f[1], f[2], f[3], f[4], f[5], f[6], f[7]);
        PhysicalLegs.LOG.info(String.format(Locale.ROOT,
                "[trace] ship %d | throttle %.2f turn %.2f | feet (S swing, P planted; + reading grounded) %s| phys steps/s %d | %s | moved %.2f m from ref, v (%.2f, %.2f, %.2f)",
                ship.getId(), throttle, turnRate, feet, steps, force,
                Math.hypot(p.x() - traceRef.x, p.z() - traceRef.z),
                ship.getVelocity().x(), ship.getVelocity().y(), ship.getVelocity().z()));
    }

    private double paceCap() {
        int n = walkingLegs();
        // Four or fewer walking legs crawl at 15; five to seven and eight or more walk at 16.
        return n <= 4 ? CRAWL_CAP : n >= 8 ? WALK_CAP_8 : WALK_CAP;
    }

    /**
     * Tell the feet where the body means to go, or nothing while the hull has
     * been stuck for a second.
     */
    private void sendIntent(Ship ship, Vector3d drive) {
        Vector3dc v = ship.getVelocity();
        double asked = drive.length();
        double moving = Math.hypot(v.x(), v.z()) + Math.abs(ship.getOmega().y());
        // A drive over 0.5 with hull motion under 0.08 counts as stuck; motion over 0.2 or a drive
        // under 0.1 resets it.
        if (asked > 0.5 && moving < 0.08)
            hullBlockedTicks++;
        else if (moving > 0.2 || asked < 0.1)
            hullBlockedTicks = 0;
        // After 20 stuck ticks feet get a zero intent; the message is repeated every 60 ticks from
        // tick 21.
        if (hullBlockedTicks > 20) {
            FootMotion.intent(ship.getId(), 0.0, 0.0, field_11863.method_8510());
            if (hullBlockedTicks % 60 == 21)
                tell("taltanix_striders.core.blocked");
            return;
        }
        Vector3d wd = ship.getShipToWorld().transformDirection(new Vector3d(drive));
        FootMotion.intent(ship.getId(), wd.x, wd.z, field_11863.method_8510());
    }

    private int walkingLegs() {
        int n = 0;
        for (BuiltWalkerLeg l : legs) {
            if (!l.arm)
                n++;
        }
        return n;
    }

    private double lagFactor(double lag, double floor) {
        if (walkingLegs() <= 4)
            return clamp(1.0 - (lag - 1.0) / 1.4 * (1.0 - floor), floor, 1.0);
        return clamp(1.0 - (lag - 1.3) / 1.3 * (1.0 - floor), floor, 1.0);
    }

    private double turnCap() {
        int n = walkingLegs();
        // Cap is 0.9 of the turn pace over the foot radius: four legs and radius 3 give 0.36.
        return 0.9 * (n <= 4 ? TURN_PACE_4 : n >= 8 ? TURN_PACE_8 : TURN_PACE) / footRadius();
    }

    /**
     * Widest horizontal distance from the hull to a ready foot, at least 1.5.
     */
    private double footRadius() {
        // Without a ship the radius is measured from the core's world centre.
        Ship ship = VSGameUtilsKt.getShipManagingPos(field_11863, field_11867);
        Vector3dc c = ship != null ? ship.getTransform().getPositionInWorld() : worldCentre();
        double r = 1.5;
        for (BuiltWalkerLeg leg : legs) {
            if (!leg.arm && leg.serverMotion.ready()) {
                Vector3d a = leg.serverMotion.anchor();
                r = Math.max(r, Math.hypot(a.x - c.x(), a.z - c.z()));
            }
        }
        return r;
    }

    private double baseSpeed() {
        double reach = Double.MAX_VALUE;
        for (BuiltWalkerLeg leg : legs) {
            if (!leg.arm)
                reach = Math.min(reach, leg.reach());
        }
        if (reach == Double.MAX_VALUE)
            return 0.0;
        // Grows with the square root of the shortest reach: reach 6 or less gives 2.2, reach 12
        // gives about 3.11.
        return 2.2 * Math.sqrt(Math.max(1.0, reach / 6.0));
    }

    private double walkSink() {
        // Stiff legs never sink.
        return stiffLegs() ? 0.0 : WALK_CROUCH * minStand() * walkPose;
    }

    /**
     * The foot's rest offset, spread outward in the walking pose.
     */
    private Vector3d walkStance(BuiltWalkerLeg leg, Vector3d side, double stand) {
        // Example: reach 4, stand 2, side 1, full pose: room is about 2.99, spread min(0.5, 1.79)
        // is 0.5, so the rest spot moves to 1.5 out.
        if (!(walkPose <= 0.0) && leg.canBend()) {
            double out = side.length();
            double r = 0.9 * leg.reach();
            double room = Math.sqrt(Math.max(0.0, r * r - stand * stand));
            double spread = Math.max(0.0, Math.min(WALK_SPREAD * stand, room - out - 0.2)) * walkPose;
            if (spread <= 0.001)
                return side;
            // A foot nearly under its hip spreads along right, outward on its own side.
            Vector3d dir = out > 0.05 ? new Vector3d(side).div(out) : rightOf(facing()).mul(leg.side >= 0 ? 1.0 : -1.0);
            return new Vector3d(side).add(dir.mul(spread));
        }
        return side;
    }

    public double minStand() {
        double stand = Double.MAX_VALUE;
        for (BuiltWalkerLeg leg : legs) {
            if (!leg.arm)
                stand = Math.min(stand, leg.standHeight());
        }
        // No walking legs gives 1.
        return stand == Double.MAX_VALUE ? 1.0 : stand;
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    /**
     * Turn the pilot's keys into gear, height, jump, throttle, strafe and turn.
     */
    private void think(long time) {
        // Keys older than 10 ticks fall back to the latched set, and lean targets reset.
        if (time - lastInputTime > 10L) {
            input = latchedInput;
            leanPitchTarget = 0.0;
            leanRollTarget = 0.0;
        }
        boolean powered = getSpeed() != 0.0F;
        boolean flightKey = (input & 0x8000) != 0 && time - lastInputTime <= 10L;
        // The flight key first goes to the jets; if they do not use it, a fresh press toggles
        // suction on climbing walkers.
        boolean usedForFlight = jets.onFlightKey(flightKey, powered);
        if (!usedForFlight && flightKey && !flightKeyHeld && canClimb()) {
            suctionOff = !suctionOff;
            tell(suctionOff ? "taltanix_striders.suction.off" : "taltanix_striders.suction.on");
        }
        flightKeyHeld = flightKey;
        // Parked drops all keys; unpowered drops the low eight bits.
        int keys = parked ? 0 : powered ? input : input & ~0xff;
        boolean leanAllowed = powered && !parked;
        int topGear = WalkerControl.maxGear(getTheoreticalSpeed());
        // Lean eases 0.03 per tick toward its target, or back to zero when not allowed.
        leanRoll += clamp((leanAllowed ? leanRollTarget : 0.0) - leanRoll, -0.03, 0.03);
        leanPitch += clamp((leanAllowed ? leanPitchTarget : 0.0) - leanPitch, -0.03, 0.03);
        if ((keys & 0xff) != 0)
            gear = WalkerControl.gearOf(keys);
        gear = Math.min(gear, topGear);
        double minStand = minStand();
        if (!jets.flying && (keys & 0x10) != 0)
            heightOffset += 0.05;
        if (!jets.flying && (keys & 0x20) != 0)
            heightOffset -= 0.05;
        // Height offset stays between -0.6 and 0.15 of the shortest stand.
        heightOffset = clamp(heightOffset, -0.6 * minStand, 0.15 * minStand);
        // Holding jump charges it; releasing launches.
        boolean jumpKey = (keys & 0x40) != 0;
        boolean launch = false;
        // Charging needs footing and no launch in progress; a full charge takes 30 ticks.
        if (jumpKey && footed && jumpTicks == 0) {
            if (!jumpCharging)
                jumpCharge = 0.0;
            jumpCharging = true;
            jumpCharge = Math.min(1.0, jumpCharge + 1.0 / 30.0);
            jumpAim = keys & 0xf;
        } else if (jumpCharging) {
            jumpCharging = false;
            // Releasing the key launches only if still footed.
            launch = !jumpKey && footed;
        }
        // Crouch grows from 0.1 to 0.45 of the shortest stand with the charge.
        crouch = jumpCharging ? (0.1 + 0.35 * jumpCharge) * minStand : 0.0;
        if (launch) {
            jumpTicks = 3;
            boolean jetJump = jets.jetJump();
            jumpPower = jumpSpeed(jumpCharge, jetJump);
            // Aim combines the keys at launch with those held while charging.
            int aim = keys | jumpAim;
            double ahead = ((aim & 1) != 0 ? 1 : 0) - ((aim & 2) != 0 ? 1 : 0);
            double aside = ((aim & 8) != 0 ? 1 : 0) - ((aim & 4) != 0 ? 1 : 0);
            class_2350 facing = facing();
            Vector3d dir = new Vector3d(facing.method_10148(), 0.0, facing.method_10165()).mul(ahead)
                    .add(rightOf(facing).mul(aside));
            // Side push is jump power times tan 32 degrees, about 0.62 of it.
            jumpPush = dir.lengthSquared() > 1e-06 ? dir.normalize().mul(jumpPower * Math.tan(Math.toRadians(32.0)))
                    : null;
            if (jetJump) {
                jets.setLit(true);
                jumpLitTicks = 12;
            }
        }
        // While charging, movement and gallop bits are ignored.
        int drive = jumpCharging ? keys & ~0x8f : keys;
        gallop = (drive & 0x80) != 0 && (drive & 3) != 0;
        double gearMul = WalkerControl.GEAR_SPEED[gear] * (gallop ? 1.7 : 1.0);
        double wantThrottle = ((drive & 1) != 0 ? 1 : 0) - ((drive & 2) != 0 ? 1 : 0);
        // Throttle moves 0.08 per tick toward the wanted value.
        throttle += clamp(wantThrottle - throttle, -0.08, 0.08);
        double side = ((drive & 4) != 0 ? 1 : 0) - ((drive & 8) != 0 ? 1 : 0);
        boolean crab = (drive & 0x40000) != 0;
        // Side keys steer unless crab is held, in which case they strafe.
        boolean keySteer = side != 0.0 && !crab;
        // Mouse rate is the summed turn over one 0.05 tick; it steers for 4 ticks after the last
        // motion.
        double mouseRate = leanAllowed && !keySteer ? mouseTurn / 0.05 : 0.0;
        mouseTurn = 0.0;
        mouseTurnRate += (mouseRate - mouseTurnRate) * 0.6;
        if (Math.abs(mouseRate) > 1e-06)
            mouseTurnTicks = 4;
        else if (mouseTurnTicks > 0)
            mouseTurnTicks--;
        boolean mouseSteering = mouseTurnTicks > 0 && !keySteer;
        double steer = keySteer ? side : 0.0;
        strafe += clamp((crab ? -side : 0.0) - strafe, -0.08, 0.08);
        if (Math.abs(throttle) < 0.001)
            throttle = 0.0;
        if (Math.abs(strafe) < 0.001)
            strafe = 0.0;
        // Turn slower at speed and when the hips are near their swivel limit.
        double walking = 1.0 / (1.0 + 0.15 * Math.abs(throttle) * gearMul);
        // Swivel use above 0.8 cuts turning, down to 0.3 at 1.0; the limit eases 10% per tick.
        double turnScale = clamp(1.0 - 3.5 * (swivelUse - 0.8), 0.3, 1.0);
        turnLimit += (turnScale - turnLimit) * 0.1;
        double maxTurn = 0.8 * (0.6 + 0.4 * Math.min(gearMul, 2.0)) * turnLimit * walking;
        double wantTurn = mouseSteering ? clamp(mouseTurnRate, -1.5 * maxTurn, 1.5 * maxTurn) : steer * maxTurn;
        double accel = mouseSteering ? 10.0 : 1.5;
        // Mouse steering accelerates 0.5 per tick, keys 0.075.
        turnRate += clamp(wantTurn - turnRate, -accel * 0.05, accel * 0.05);
        if (!powered || parked)
            turnRate = 0.0;
    }

    /**
     * Take-off speed for a jump of the given charge.
     */
    private double jumpSpeed(double charge, boolean jetJump) {
        double stand = minStand();
        double low = MIN_JUMP;
        // High height is twice the stand, held within 10 to 16.
        double high = clamp(2.0 * stand, 10.0, 16.0);
        double height = (low + (high - low) * charge) * (jetJump ? 3.0 : 1.0);
        // Example: stand 4 gives high 10; half charge gives 7.5 and a take-off speed of sqrt(420),
        // about 20.5; a jet jump triples the height.
        return Math.sqrt(56.0 * height);
    }

    private static Vector3d rightOf(class_2350 facing) {
        // Clockwise turn of facing gives right.
        class_2350 r = facing.method_10170();
        return new Vector3d(r.method_10148(), 0.0, r.method_10165());
    }

    /**
     * Runs on the physics thread and reads only fields the server tick publishes, most of them
     * volatile.
     */
    public void physTick(PhysShip ship, PhysLevel world) {
        long id = shipId;
        if (id >= 0L) {
            // The ship passed in is used if it is ours; otherwise it is looked up.
            PhysShip own = ship != null && ship.getId() == id ? ship : world.getShipById(id);
            if (own != null && !own.isStatic())
                jets.physTick(own);
            if (own != null && physicalLegs) {
                // Taken and cleared before joints are made, so each batch is added once.
                List<VSJoint> make = jointsToAdd;
                if (make != null) {
                    jointsToAdd = null;
                    boolean ok = PhysicalLegs.addJoints(world, legs);
                    PhysicalLegs.LOG.info("physical legs: {} hinges {}", make.size(),
                            ok ? "made" : "NOT supported here");
                }
                PhysicalLegs.LEG_MASS.put(own.getId(), PhysicalLegs.legMass(world, legs));
                PhysicalLegs.keepAwake(world, own, legs);
                PhysicalLegs.debugTick += 1L;
                for (BuiltWalkerLeg leg : legs) {
                    if (PhysicalLegs.firstLeg == null && leg.bodies != null)
                        PhysicalLegs.firstLeg = leg;
                    PhysicalLegs.drive(world, own, leg);
                }
            }
        }
        // Readings are snapshotted once; the body id comes from the last non-null one.
        List<Support.Reading> now = new ArrayList<>(supports.size());
        long bodyId = -1L;
        for (LegSupport s : supports) {
            Support.Reading r = s.reading();
            now.add(r);
            if (r != null)
                bodyId = r.shipId();
        }
        // No readings means no body push this step.
        if (bodyId < 0L)
            return;
        PhysShip body = ship != null && ship.getId() == bodyId ? ship : world.getShipById(bodyId);
        if (body != null && !body.isStatic()) {
            physSteps += 1L;
            // Jump push cleared only once the body solver reports it used.
            if (WalkerBody.tick(body, now, jets.flying || swimming, reachCap, jumpPush, plantedFeet > 0, comSupported))
                jumpPush = null;
        }
        if (physicalLegs && body != null)
            PhysicalLegs.carry(world, body, legs);
    }

    public String getDimension() {
        return dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    @Override
    public void invalidate() {
        // Removal clears lookups, readings and physics state before the parent runs.
        unlist();
        supports.forEach(s -> s.reading = null);
        supports.forEach(WalkerPhysics::forget);
        super.invalidate();
    }

    @Override
    public void onChunkUnloaded() {
        unlist();
        supports.forEach(s -> s.reading = null);
        supports.forEach(WalkerPhysics::forget);
        super.onChunkUnloaded();
    }

    protected class_238 createRenderBoundingBox() {
        // Box spans far in every direction so culling does not hide the walker.
        return new class_238(-3.2E07, -10000.0, -3.2E07, 3.2E07, 10000.0, 3.2E07);
    }

    @Override
    protected void write(class_2487 tag, boolean clientPacket) {
        super.write(tag, clientPacket);
        tag.method_10556("assembled", assembled);
        tag.method_10556("physicalLegs", physicalLegs);
        tag.method_10556("parked", parked);
        if (walkerId != null)
            tag.method_25927("walkerId", walkerId);
        tag.method_10569("gear", gear);
        tag.method_10549("upX", surfaceUp.x);
        tag.method_10549("upY", surfaceUp.y);
        tag.method_10549("upZ", surfaceUp.z);
        tag.method_10556("spikes", spikesArmed);
        tag.method_10556("suctionOff", suctionOff);
        tag.method_10556("swimming", swimming);
        jets.write(tag);
        tag.method_10549("heightOffset", heightOffset);
        // Latched keys saved to disk only; jump time sent to clients only.
        if (!clientPacket)
            tag.method_10569("latched", latchedInput);
        if (clientPacket)
            tag.method_10544("jumpedAt", jumpedAt);
        class_2499 list = new class_2499();
        for (BuiltWalkerLeg leg : legs)
            list.add(leg.save());
        tag.method_10566("legs", list);
    }

    @Override
    protected void read(class_2487 tag, boolean clientPacket) {
        super.read(tag, clientPacket);
        assembled = tag.method_10577("assembled");
        physicalLegs = tag.method_10577("physicalLegs");
        parked = tag.method_10577("parked");
        if (tag.method_25928("walkerId"))
            walkerId = tag.method_25926("walkerId");
        // Missing gear defaults to 1.
        gear = tag.method_10545("gear") ? tag.method_10550("gear") : 1;
        if (clientPacket && tag.method_10545("jumpedAt"))
            jumpedAt = tag.method_10537("jumpedAt");
        if (tag.method_10545("upY"))
            surfaceUp.set(tag.method_10574("upX"), tag.method_10574("upY"), tag.method_10574("upZ"));
        // A stored up that is missing or near zero falls back to world up.
        if (surfaceUp.lengthSquared() < 0.5)
            surfaceUp.set(0.0, 1.0, 0.0);
        surfaceUp.normalize();
        spikesArmed = tag.method_10577("spikes");
        suctionOff = tag.method_10577("suctionOff");
        swimming = tag.method_10577("swimming");
        jets.read(tag);
        heightOffset = tag.method_10574("heightOffset");
        if (!clientPacket) {
            latchedInput = tag.method_10550("latched");
            input = latchedInput;
        }
        class_2499 list = tag.method_10554("legs", 10);
        // Clients reload legs only when the count changes, keeping their animated state; the
        // server always reloads.
        if (list.size() != legs.size() || !clientPacket) {
            legs.clear();
            for (class_2520 t : list)
                legs.add(BuiltWalkerLeg.load((class_2487) t));
            rebuildSupports();
        }
    }

    @Override
    public boolean addToGoggleTooltip(List<class_2561> tooltip, boolean sneaking) {
        // One status line: unassembled, parked, stiff legs, or the top speed for the current
        // kinetic speed.
        tooltip.add(class_2561.method_43470("    ")
                .method_10852(!assembled
                        ? class_2561.method_43471("taltanix_striders.core.unassembled").method_27692(class_124.field_1080)
                        : parked ? class_2561.method_43471("taltanix_striders.core.parked").method_27692(class_124.field_1065)
                        : stiffLegs()
                        ? class_2561.method_43471("taltanix_striders.core.stiff_legs").method_27692(class_124.field_1061)
                        : class_2561.method_43469("taltanix_striders.hip.speed",
                                String.format(Locale.ROOT, "%.1f",
                                        baseSpeed() * WalkerControl.GEAR_SPEED[WalkerControl.maxGear(getSpeed())]))
                                .method_27692(class_124.field_1075)));
        // Lava line shows for walkers that can fly or hold lava.
        if (jets.canFly() || jets.lava() > 0L) {
            tooltip.add(class_2561.method_43470("    ")
                    .method_10852(class_2561.method_43470("Lava: " + jets.lava() + " mB")
                            .method_27692(class_124.field_1065)));
        }
        super.addToGoggleTooltip(tooltip, sneaking);
        return true;
    }
}
