package com.taltanix.striders;

import com.taltanix.striders.liw.SupportPolygon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;

import org.joml.Matrix4dc;
import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.valkyrienskies.core.api.ships.Ship;

/**
 * Foot animation for a legged ship: where each foot sits, and when it may lift.
 * <p>
 * Each foot is either <em>planted</em> or <em>swinging</em>. A planted foot asks to step
 * once it falls far enough behind its rest point; whether it may actually lift is decided
 * by the gait cycle and by whether the other feet can hold the hull. A swing lifts, arcs
 * over the ground in between, and settles.</p>
 * <p>
 * All feet of one ship share a {@link Herd}, which keeps the gait clock and decides which
 * feet may swing.</p>
 */
public final class FootMotion {

    private static final int REST_STANDING = 40;
    private static final int REST_WALKING = 3;
    private static final double SETTLE_DISTANCE = 0.6;
    private static final int STUCK_TICKS = 20;
    /**
     * Half of Long.MIN_VALUE, so that now - landedAt cannot overflow and still reads as a very
     * long time since landing; the first step is never held back by the rest delay.
     */
    private long landedAt = Long.MIN_VALUE / 2;
    /** Set once the foot has come to rest while the herd stands still. */
    private boolean settled;
    /**
     * These equal the values the short tick overload passes in, so a leg on the defaults never
     * differs from them; size() is then forced by the maxSwingTicks == 0 check.
     */
    private double reach = 3.3, stand = 2.6;
    /** Size of the leg relative to a reach of 6; slows swings of large legs. */
    private double sizeScale;
    private double stepHeight;
    private double maxHalfStride;
    private int maxSwingTicks;

    private void size(double reach, double stand) {
        this.reach = reach;
        this.stand = stand;
        // Legs up to reach 6 keep a scale of 1; reach 24 gives sqrt(4) = 2.
        sizeScale = Math.sqrt(Math.max(1, reach / 6.0));
        // Stand 2.6 gives 0.35 * 2.6 = 0.91, inside the clamp, plus 0.15 = 1.06.
        stepHeight = clamp(0.35 * stand, 0.4, 3.0) + 0.15;
        // Sixty percent of the horizontal reach left at standing height; reach 3.3 and stand 2.6
        // give 0.6 * sqrt(10.89 - 6.76) ≈ 1.22.
        maxHalfStride = Math.max(0.4, 0.6 * Math.sqrt(Math.max(0, reach * reach - stand * stand)));
        // 14 ticks at scale 1, 28 at scale 2.
        maxSwingTicks = (int) Math.round(14 * sizeScale);
    }
    /** Foot position at the previous and the current tick, for render interpolation. */
    private final Vector3d previous = new Vector3d(), current = new Vector3d();
    /** Start and end of the current swing. */
    private final Vector3d from = new Vector3d(), to = new Vector3d();
    /** Outward offset from the hip to this foot's rest point, in the hull frame. */
    private final Vector3d outset = new Vector3d();
    /** Hip in the hull frame. */
    private final Vector3d hipLocal = new Vector3d();
    /** Hip in the current plant frame, as of the last tick. */
    private final Vector3d hipF = new Vector3d();
    /** How far a swinging foot is pulled in towards the hip at the top of its arc. */
    private static final double TUCK = 0.25;
    /**
     * Rotation from world space into the plant frame. {@link #previous}, {@link #current},
     * {@link #from} and {@link #to} are held in this frame; when it changes they are
     * re-expressed in the new one.
     */
    private final Quaterniond frame = new Quaterniond();
    /**
     * The identity rotation: the plant frame equals world space.
     */
    private static final Quaterniondc WORLD = new Quaterniond();
    private boolean ready, swinging, onGround;
    /** How strongly this foot wants to step; 1 and above asks for a swing. */
    public double need;
    /**
     * Counts ticks a wanted step was refused for a blocked path or no foothold; past STUCK_TICKS
     * the foot accepts its rest point and may look for higher ground.
     */
    public int blockedTicks;
    /** Up direction of the surface this foot stands on; a foot still touching it counts as grounded. */
    public volatile Vector3dc holdUp;
    /** Optional IK reachability test for a foot position as returned by {@link #anchor()}. */
    public Predicate<Vector3d> canReach;
    /** Last swivel use reported by the strider; above 0.75 it forces a step. */
    public double swivelUse;
    /** Gear reported by the strider; 3 and above selects the fast gait. */
    public int gear = 1;
    /** Forward direction in the hull frame, used to sort legs into sides and order. */
    public volatile Vector3dc forward;
    /**
     * Cleared at the start of every tick; set only by the four-legged weight-shift wait.
     */
    public boolean waitingForSupport;
    /** Why this foot is not stepping, for debug output. */
    public String why = "";
    /** Set on the four-legged slow gait for the foot due to step next. */
    public boolean nextUp;
    /** Ticks spent waiting for the weight to shift before a step. */
    private int shiftWait;
    /** The hull's horizontal centre in the plant frame, for the support test. */
    private double comX, comZ;
    /** Tick the current swing started. */
    private long swingStart;
    public long swingAge() { return lastTime - swingStart; }

    private long lastTime;

    /** The swing has ended in the air and the foot is now lowering onto the ground below. */
    private boolean reachingDown;
    private int swingTicks;
    private double swingHeight;
    private double topY;
    /** Tick this leg last reported to its herd; legs silent for more than 5 ticks are dropped. */
    private long seen;
    /** Side of the hull (±1), and how many legs on that side come before this one along the body. */
    private int side, order;
    /** Whether the herd was walking at this foot's last tick. */
    private boolean walkingNow;
    /** This foot's phase offset in the gait cycle. */
    private double slot;
    /** The gait cycle in which this foot last stepped. */
    private long steppedCycle = Long.MIN_VALUE;
    /** Horizontal distance to the stepping target at the last tick. */
    private double lastDist;
    /**
     * Fraction of a cycle a foot stays planted; the swing window is the rest, 0.25 here.
     */
    private static final double DUTY_SLOW = 0.75;
    /**
     * Swing window of 0.4 of the cycle.
     */
    private static final double DUTY_FAST = 0.6;

    void reset() {
        blockedTicks = 0;
        ready = false;
        swinging = false;
    }

    public boolean ready() { return ready; }
    /**
     * A foot that has not touched ground since its swing counts as neither planted nor swinging.
     */
    public boolean planted() { return ready && !swinging && onGround; }

    public boolean swinging() { return ready && swinging; }

    /** Where the foot is now, out of the plant frame. */
    public Vector3d anchor() { return frame.transformInverse(new Vector3d(current)); }

    /** Where the current or last swing ends, out of the plant frame. */
    public Vector3d target() { return frame.transformInverse(new Vector3d(to)); }

    public Vector3dc outset() { return outset; }

    /** Where the foot should be drawn, interpolated between the last two ticks. */
    public Vector3d position(float partial) {
        // Interpolates in the plant frame, then converts the result to world space.
        return frame.transformInverse(new Vector3d(previous).lerp(current, partial));
    }

    /** Hangs the foot below and slightly out from the hip, off the ground. */
    public void tuck(class_1937 level, Ship ship, Vector3dc hipLocal, Vector3dc outsetLocal, double stand) {
        tuck(level, ship, hipLocal, outsetLocal, stand, new Vector3d());
    }

    /** As {@link #tuck(class_1937, Ship, Vector3dc, Vector3dc, double)}, offset by {@code wiggle}. */
    public void tuck(class_1937 level, Ship ship, Vector3dc hipLocal, Vector3dc outsetLocal, double stand,
                     Vector3dc wiggle) {
        hang(level, ship, hipLocal, outsetLocal, stand, wiggle, 0.55, 0.6);
    }

    /** Hangs the foot further down and closer in than {@link #tuck}. */
    public void push(class_1937 level, Ship ship, Vector3dc hipLocal, Vector3dc outsetLocal, double stand) {
        hang(level, ship, hipLocal, outsetLocal, stand, new Vector3d(), 1.1, 0.45);
    }

    private void hang(class_1937 level, Ship ship, Vector3dc hipLocal, Vector3dc outsetLocal, double stand,
                      Vector3dc wiggle, double drop, double spread) {
        // A hanging foot lives in world space; move stored positions back out of the plant frame.
        if (!frame.equals(WORLD, 1e-9)) {
            // The conjugate of the unit frame rotation is its inverse, so this maps plant-frame
            // positions back to world space.
            Quaterniond delta = new Quaterniond(frame).conjugate();
            delta.transform(previous);
            delta.transform(current);
            delta.transform(from);
            delta.transform(to);
            frame.identity();
        }
        outset.set(outsetLocal);
        this.hipLocal.set(hipLocal);
        Vector3d hip = ship.getShipToWorld().transformPosition(hipLocal, new Vector3d());
        Vector3d rest = ship.getShipToWorld().transformPosition(new Vector3d(hipLocal)
                .add(new Vector3d(outsetLocal).mul(spread)).add(wiggle.x(), 0, wiggle.z()));
        Vector3d aim = new Vector3d(rest.x, hip.y - stand * drop + wiggle.y(), rest.z);
        previous.set(current);
        // The first call snaps to the aim; later calls ease 35% of the way each tick.
        if (!ready) { current.set(aim); previous.set(aim); ready = true; }
        else current.lerp(aim, 0.35);
        swinging = false;
        onGround = false;
    }

    void tick(class_1937 level, Ship ship, Vector3dc hipLocal, Vector3dc outsetLocal, class_2338 pos) {
        tick(level, ship, hipLocal, outsetLocal, 3.3, 2.6);
    }

    public void tick(class_1937 level, Ship ship, Vector3dc hipLocal, Vector3dc outsetLocal,
                     double reach, double stand) {
        tick(level, ship, hipLocal, outsetLocal, reach, stand, WORLD);
    }

    /**
     * Advances this foot by one tick.
     *
     * @param plantFrame rotation from world space into the frame the foot plants in
     */
    public void tick(class_1937 level, Ship ship, Vector3dc hipLocal, Vector3dc outsetLocal,
                     double reach, double stand, Quaterniondc plantFrame) {
        // Re-express stored positions when the plant frame changes.
        if (!frame.equals(plantFrame, 1e-9)) {
            // New frame times the inverse of the old one maps coordinates held in the old frame
            // into the new frame.
            Quaterniond delta = new Quaterniond(plantFrame).mul(new Quaterniond(frame).conjugate());
            delta.transform(previous);
            delta.transform(current);
            delta.transform(from);
            delta.transform(to);
            frame.set(plantFrame);
        }
        // maxSwingTicks is 0 until size() has run once, which covers a leg whose first reach and
        // stand equal the field defaults.
        if (reach != this.reach || stand != this.stand || maxSwingTicks == 0) size(reach, stand);
        long now = level.method_8510();
        lastTime = now;
        waitingForSupport = false;
        this.outset.set(outsetLocal);
        this.hipLocal.set(hipLocal);
        // The boolean picks the client or the server herd map, so both sides keep separate clocks.
        Herd herd = Herd.of(level.field_9236, ship.getId(), now);
        herd.join(this, now);
        Vector3d hip = frame.transform(ship.getShipToWorld().transformPosition(hipLocal, new Vector3d()));
        hipF.set(hip);
        Vector3d rest = frame.transform(ship.getShipToWorld().transformPosition(
                new Vector3d(hipLocal).add(outsetLocal)));
        // Velocity at the foot, not the hub: hull spin moves the foot even with no linear motion.
        Vector3d worldRest = ship.getShipToWorld().transformPosition(new Vector3d(hipLocal).add(outsetLocal));
        // Omega cross the lever arm from the hull position gives the rigid-body velocity of the
        // rest point.
        Vector3d spin = new Vector3d(ship.getOmega()).cross(new Vector3d(worldRest)
                .sub(ship.getTransform().getPositionInWorld()));
        Vector3d vel = frame.transform(new Vector3d(ship.getVelocity()).add(spin));
        vel.y = 0;

        // Blend in the published intent while the hull's real speed lags behind it.
        Vector3d want = intentOf(ship, now);
        if (want != null) {
            want = frame.transform(want);
            want.y = 0;
            Vector3d lin = frame.transform(new Vector3d(ship.getVelocity()));
            lin.y = 0;
            double wl = want.length(), vl = lin.length();
            // Only when the hull is below 80% of the intended speed; at exactly 80% the blend
            // factor is 0, so it fades in without a jump.
            if (wl > 0.05 && vl < 0.8 * wl) {
                // Hull at rest with intent 1 adds 0.8 * (want - lin), so the foot acts as if
                // moving at 0.8.
                vel.add(new Vector3d(want).sub(lin).mul(0.8 * (1.0 - vl / (0.8 * wl))));
            }
        }
        double speed = vel.length();

        // One gait clock for the whole herd; the first leg to tick advances it.
        herd.intentNow = want != null ? Math.hypot(want.x, want.z) : 0;
        // Every leg calls this, but only the first caller in a tick moves the clock, so that leg's
        // stride, size and gear are the ones used.
        herd.advance(now, Math.max(hullSpeed(ship), 0.7 * herd.intentNow),
                Math.min(MAX_STRIDE, Math.max(0.8, 1.8 * maxHalfStride)), gear, sizeScale, this);
        // Speed 1, slow duty 0.75 and a 1 s cycle give 0.5 * 1 * 0.75 * 1 = 0.375, under the 1.22
        // cap.
        double half = herd.walking
                ? Math.min(Math.min(maxHalfStride, 1.6), 0.5 * speed * herd.duty * herd.naturalCycle)
                : 0;
        // While walking, the target leads the rest point by half a stride along the motion.
        Vector3d lead = speed > 0.001 && half > 0
                ? new Vector3d(vel).normalize(half) : new Vector3d();
        // Only x and z of the target are used; heights come from ground probes.
        Vector3d target = new Vector3d(rest.x + lead.x, 0, rest.z + lead.z);

        // First tick, or the foot is far away from the hull: drop it straight onto the target.
        if (!ready || current.distanceSquared(rest) > 64) {
            double g = Ground.height(level, frame, target.x, hip.y, target.z, 0.3, reach + 0.6);
            // NaN means no ground in range; the foot then hangs at standing height and is not
            // grounded.
            current.set(target.x, Double.isNaN(g) ? hip.y - stand : g, target.z);
            previous.set(current);
            swinging = false;
            onGround = !Double.isNaN(g);
            ready = true;
            return;
        }
        previous.set(current);

        if (swinging) {
            need = 1.0;
            long age = now - swingStart;
            // The +1 matches the swing having already advanced one frame in the tick it started.
            double t = Math.min(1.0, (age + 1) / (double) swingTicks);
            curve(t, current);
            // A swing that ended in the air lowers the foot onto the ground below.
            if (t >= 1.0 && !reachingDown) {
                double g = Ground.height(level, frame, current.x, current.y + 0.6, current.z, 0.0,
                        0.6 + Math.min(2.5, 0.5 * stand));
                // Only when the foot is at least 0.6 above the ground found; nearer than that it
                // counts as landed.
                if (!Double.isNaN(g) && current.y - g >= 0.6) {
                    from.set(current);
                    to.set(current.x, g, current.z);
                    swingHeight = 0;
                    swingStart = now;
                    // Lowers about 0.3 per tick; a 1.5 drop takes 5 ticks, never fewer than 2.
                    swingTicks = (int) Math.max(2, Math.ceil((current.y - g) / 0.3));
                    reachingDown = true;
                    // The foot stays swinging; reachingDown keeps the end of this lowering from
                    // starting another.
                    return;
                }
            }
            if (t >= 1.0) {
                reachingDown = false;
                swinging = false;
                landedAt = now;
                if (speed < 0.05) settled = true;
                double g = Ground.height(level, frame, current.x, current.y + 0.6, current.z, 0.0, 3.9);
                // && binds tighter than ||: a touched old surface counts as ground even with no
                // ground below.
                onGround = !Double.isNaN(g) && Math.abs(g - current.y) < 0.6 || onOldSurface(level);
            }
            return;
        }

        // Planted: decide how strongly this foot wants to step.
        double g = Ground.height(level, frame, current.x, current.y + 0.6, current.z, 0.0, 3.9);
        boolean planted = !Double.isNaN(g) && Math.abs(g - current.y) < 0.6;
        // Keeping g at the current height stops the snap-to-ground at the end from moving the
        // foot.
        if (!planted && onOldSurface(level)) { planted = true; g = current.y; }
        onGround = planted;
        double dist = Math.hypot(current.x - target.x, current.z - target.z);
        lastDist = dist;
        double stride = Math.max(0.8, 0.35 * reach);
        // Reach 3.3 gives stride 1.155 and 0.81; with half 0.375, 3 * half = 1.125 is the trigger.
        double trigger = Math.max(stride * 0.7, 3.0 * half);
        double cap = Math.max(0.2, trigger);

        // 2.5 and above is urgent: the rest-time and rhythm caps skip it, and the rhythm checks in
        // decideSwing grant it without a support test.
        double need = planted ? dist / cap : 3.0;
        // A foot the leg can no longer reach must step.
        if (planted && !reaches(new Vector3d(current), hip, Double.NEGATIVE_INFINITY, 0, 0.6))
            need = Math.max(need, 2.5);
        // So must a foot whose swivel is near its limit.
        if (swivelUse > 0.75) need = Math.max(need, 1.0 + 2.0 * (swivelUse - 0.75));

        boolean stillNow = !herd.walking;
        walkingNow = herd.walking;
        if (!stillNow) settled = false;
        // Standing: small drift of the hull is not a reason to step.
        if (stillNow && (settled || dist <= SETTLE_DISTANCE)) {
            settled = true;
            // 0.99 keeps a non-urgent need just below the step threshold of 1.
            if (need < 2.5) need = Math.min(need, 0.99);
        }
        // Rest a little after landing before stepping again, unless the need is urgent.
        if (need < 2.5 && now - landedAt < (stillNow ? REST_STANDING : REST_WALKING))
            need = Math.min(need, 0.99);

        Vector3d com = frame.transform(new Vector3d(ship.getTransform().getPositionInWorld()));
        comX = com.x; comZ = com.z;
        // With fewer than three legs, or a foot off the ground, the cycle does not decide.
        boolean rhythm = walkingNow && planted && herd.legs.size() >= 3;
        double swingLeft = 0;
        long myCycle = Long.MIN_VALUE;
        if (rhythm) {
            // While walking, the gait cycle decides when this foot steps.
            double duty = herd.duty;
            double window = 1.0 - duty;
            // Phase 5.3 and slot 0.75 give rel 4.55: cycle 4, 0.55 into it.
            double rel = herd.phase - slot;
            long cycle = (long) Math.floor(rel);
            double into = rel - cycle;
            // Grouped legs get a window 0.25 wider, at most 0.85; fast duty gives 0.4 + 0.25 =
            // 0.65.
            double open = herd.groups() ? Math.min(0.85, window + 0.25) : window;
            // steppedCycle allows one step per cycle.
            boolean myTurn = into < open && cycle != steppedCycle && dist > 0.1;
            if (myTurn) {
                need = Math.max(need, 1.0);
                // Time left in this foot's swing window, in seconds.
                swingLeft = Math.max(0.75 * window, window - Math.min(into, window)) * herd.cycleSeconds;
            } else if (need < 2.5) need = Math.min(need, 0.99);
            myCycle = cycle;
        }
        if (planted && hipF.lengthSquared() > 0) {
            // Step urgently when this leg comes too close to a planted neighbour on the same side.
            for (FootMotion o : herd.legs) {
                if (o == this || !o.ready || o.swinging || o.side != this.side
                        || Math.abs(o.order - order) != 1 || o.hipF.lengthSquared() == 0) continue;
                double gap = segmentGap(hipF.x, hipF.z, current.x, current.z,
                        o.hipF.x, o.hipF.z, o.current.x, o.current.z);
                double spacing = Math.hypot(o.hipF.x - hipF.x, o.hipF.z - hipF.z);
                // Hip spacing 1 gives a limit of 0.3, spacing 2 or more 0.6.
                if (gap < clamp(0.3 * spacing, 0.25, 0.6) && dist > 0.2)
                    need = Math.max(need, 2.5);
            }
        }

        // The reported need is 0 for a foot off the ground, although the local need of 3.0 still
        // drives the decision below.
        this.need = !planted ? 0.0 : rhythm && need < 2.5 ? Math.min(need, 1.0) : need;
        // A foot left far behind by the walk reports a higher need and holds the cycle back.
        if (planted && rhythm) {
            // Half 0.375 allows 1.25; dist 2 gives excess 0.75 and need 1 + 0.75 / 0.875 ≈ 1.86,
            // never above 2.4.
            double excess = dist - (2.0 * half + 0.5);
            if (excess > 0) {
                this.need = Math.max(this.need, Math.min(2.4, 1.0 + excess / (half + 0.5)));
                herd.laggingAt = now;
            }
        }
        // Built from the local need, not the reported one.
        why = need < 1 ? (rhythm ? "not my turn" : String.format(Locale.ROOT, "no need %.2f", need)) : herd.lastNo;
        if (need < 1.0 || !herd.maySwing(this, need, rhythm)) {
            if (need >= 1) why = herd.lastNo;
            // Raises the reported need to 1.55 while the foot waits for the weight to shift.
            if (waitingForSupport) this.need = Math.max(this.need, 1.55);
            // A held foot sticks to the ground; one in the air drifts halfway to standing height
            // under the target each tick.
            if (planted) current.y = g;
            else current.lerp(new Vector3d(target.x, hip.y - stand, target.z), 0.5);
            return;
        }

        // Swing duration: fast enough that the body does not outrun the foot.
        double legSpeed = Math.max(3.0, speed * 3.0);
        // Below speed 0.3 pace is 0; speed 1 and dist 1 give 0.35 s.
        double pace = speed < 0.3 ? 0.0 : clamp(0.35 * dist / speed, 0.15, 0.4 * sizeScale);
        double pinch = speed > 6.0 ? 0.1 : 0.15;
        double hold = rhythm && swingLeft > 0.0
                ? clamp(swingLeft, pinch, 0.6 * sizeScale)
                : Math.max(Math.max(pinch, dist / legSpeed), pace);
        // Aim ahead by how far the hull moves while the foot is in the air.
        Vector3d aim = new Vector3d(target).add(new Vector3d(vel).mul(hold));
        keepClear(ship, herd, aim);
        // If the path crosses a neighbour, try half the step, then the rest point.
        if (!sweptClear(ship, herd, aim)) {
            // Halfway from the foot to the aim, horizontally.
            Vector3d shorter = new Vector3d(current.x, 0, current.z).lerp(new Vector3d(aim.x, 0, aim.z), 0.5);
            Vector3d home = new Vector3d(rest.x, 0, rest.z);
            if (sweptClear(ship, herd, shorter)) aim.set(shorter.x, aim.y, shorter.z);
            else if (sweptClear(ship, herd, home) || blockedTicks > STUCK_TICKS) {
                aim.set(rest.x, aim.y, rest.z);
                keepClear(ship, herd, aim);
            } else {
                why = "swept path blocked";
                blockedTicks++;
                if (planted) current.y = g;
                return;
            }
        }

        // Only a foot stuck for long may look for ground well above the hip.
        double rise = blockedTicks > STUCK_TICKS ? 1.0 : 0.6;
        double ride = hip.y + (blockedTicks > STUCK_TICKS ? 1.0 : 0.5) * stand;
        double ground = Ground.heightOrAbove(level, frame, aim.x, hip.y, aim.z, 0.3, reach + 0.6, ride);
        // No ground at the shifted aim: retry at the plain target.
        if (Double.isNaN(ground)) {
            aim.set(target);
            keepClear(ship, herd, aim);
            ground = Ground.heightOrAbove(level, frame, aim.x, hip.y, aim.z, 0.3, reach + 0.6, ride);
        }
        // Ground exists further below: step down to standing height and reach for it from there.
        boolean below = Double.isNaN(ground)
                && !Double.isNaN(Ground.height(level, frame, aim.x, hip.y, aim.z, 0.3, stand * 3 + 2.0));
        if (below) {
            // The swing ends in the air at standing height; the reach-down at the end of the swing
            // lowers it onto the ground.
            ground = hip.y - stand;
        }

        boolean noFoothold = Double.isNaN(ground)
                || !reaches(new Vector3d(aim.x, ground, aim.z), hip, hip.y - stand, 0.35 * stand, rise);
        // No usable foothold at the aim: try spots along the line from the rest point through it.
        for (double keep : new double[] { 0.5, 0.0, 1.5, 2.0 }) {
            if (!noFoothold || !planted) break;
            Vector3d step = new Vector3d(rest.x, 0, rest.z).lerp(new Vector3d(aim.x, 0, aim.z), keep);
            double t = Ground.heightOrAbove(level, frame, step.x, hip.y, step.z, 0.3, reach + 0.6, ride);
            if (Double.isNaN(t)) continue;
            if (reaches(new Vector3d(step.x, t, step.z), hip, hip.y - stand, 0.35 * stand, rise)) {
                aim.set(step.x, 0, step.z);
                ground = t;
                noFoothold = false;
            }
        }
        // Still nothing: probe straight ahead along the direction of travel.
        if (noFoothold && planted && speed > 0.05) {
            Vector3d heading = new Vector3d(vel.x, 0, vel.z).normalize();
            for (double probe = 1.0; probe <= 3.0 + 1e-6 && noFoothold; probe += 0.5) {
                double px = current.x + heading.x * probe, pz = current.z + heading.z * probe;
                double t = Ground.heightOrAbove(level, frame, px, hip.y, pz, 0.3, reach + 0.6, ride);
                if (Double.isNaN(t)) continue;
                if (reaches(new Vector3d(px, t, pz), hip, hip.y - stand, 0.35 * stand, rise)) {
                    aim.set(px, 0, pz);
                    ground = t;
                    noFoothold = false;
                }
            }
        }
        // A foot that is not on the ground always swings, at standing height if need be.
        if (noFoothold && !planted) {
            if (Double.isNaN(ground)) ground = hip.y - stand;
            noFoothold = false;
        }
        if (noFoothold) {
            why = "no foothold";
            blockedTicks++;
            if (planted) current.y = g;
            return;
        }
        blockedTicks = 0;
        aim.y = ground;
        from.set(current);
        to.set(aim);
        double stepLength = from.distance(to);
        if (rhythm && swingLeft > 0.0)
            swingTicks = (int) Math.max(3, Math.min(2 * maxSwingTicks, Math.round(hold * 20.0)));
        else
            swingTicks = (int) Math.max(3, Math.min(maxSwingTicks,
                    Math.round(Math.max(stepLength / legSpeed, pace) * 20.0)));
        // Long horizontal swings get at least a minimum number of ticks per block.
        double ticksPerBlock = speed <= 2.3 ? 3.0 : Math.max(0.6, 3.0 * 2.3 / speed);
        // A horizontal move of 2 at 3 ticks per block needs at least 6 ticks.
        swingTicks = Math.max(swingTicks, (int) Math.min(2 * maxSwingTicks,
                Math.ceil(ticksPerBlock * Math.hypot(to.x - from.x, to.z - from.z))));
        // Above speed 6 the swing may not outlast hold, so the foot keeps up with the hull.
        if (speed > 6.0) {
            swingTicks = Math.max(2, Math.min(swingTicks, (int) Math.ceil(hold * 20.0)));
        }
        // Climbs lift at least the rise plus 0.3; long steps up to 0.35 of their length, capped at
        // half a stand.
        swingHeight = Math.max(Math.max(stepHeight, Math.min(0.35 * stepLength, 0.5 * stand)), Math.max(0, to.y - from.y) + 0.3);
        // Sample the ground under the swing path, straight and tucked, so the arc clears it.
        double hi = Math.max(from.y, to.y);
        double peak = hi;
        // Seven points between the ends, each on the straight line and on the path tucked 0.25
        // towards the hip as curve() does.
        for (int i = 1; i < 8; i++) {
            double sAlong = i / 8.0;
            double px = from.x + (to.x - from.x) * sAlong;
            double pz = from.z + (to.z - from.z) * sAlong;
            for (int k = 0; k < 2; k++) {
                double qx = px, qz = pz;
                if (k == 1) {
                    if (hipF.lengthSquared() == 0) continue;
                    double sn = Math.sin(Math.PI * sAlong);
                    qx += (hipF.x - px) * TUCK * sn;
                    qz += (hipF.z - pz) * TUCK * sn;
                }
                // Probes down from a stand above the higher end over 2 * stand + 1.
                double top = Ground.height(level, frame, qx, hi + stand, qz, 0.0, 2.0 * stand + 1.0);
                if (!Double.isNaN(top)) peak = Math.max(peak, top);
            }
        }
        // Clears the highest ground by 0.5 but never rises more than max(swingHeight, 0.9 * stand)
        // above the higher end.
        topY = Math.min(Math.max(0.5 * (from.y + to.y) + swingHeight, peak + 0.5),
                hi + Math.max(swingHeight, 0.9 * stand));
        swingStart = now;
        swinging = true;
        shiftWait = 0;
        reachingDown = false;
        // Marks this cycle as used so the foot does not step twice in it.
        if (rhythm) steppedCycle = myCycle;
        // Shows the first swing frame now; the next tick continues from t = 2 / swingTicks.
        curve(1.0 / swingTicks, current);
    }

    /** Moves the aim outward from the body centre and between the same-side neighbours. */
    private void keepClear(Ship ship, Herd herd, Vector3d aim) {
        if (herd.legs.size() < 2) return;
        boolean sx = herd.sidewaysX;
        Vector3d s = ship.getWorldToShip().transformPosition(frame.transformInverse(new Vector3d(aim)));
        // ax is the coordinate along the body, ax2 the one across it, both in ship space.
        double ax = sx ? s.z() : s.x(), ax2 = sx ? s.x() : s.z();
        double ah = sx ? hipLocal.z : hipLocal.x, ah2 = sx ? hipLocal.x : hipLocal.z;
        // The foot stays at least half its hip's distance from the centre line outward, never less
        // than 0.3.
        double outset = Math.max(0.3, 0.5 * Math.abs(ah2 - herd.centreAcross));
        // side is ±1, so this pushes the aim outward on the leg's own side only.
        if ((ax2 - herd.centreAcross) * side < outset) ax2 = herd.centreAcross + side * outset;
        double lo = Double.NEGATIVE_INFINITY, hi = Double.POSITIVE_INFINITY;
        for (FootMotion o : herd.legs) {
            if (o == this || !o.ready || o.side != side || Math.abs(o.order - order) != 1) continue;
            Vector3dc p = ship.getWorldToShip().transformPosition(
                    o.frame.transformInverse(new Vector3d(o.swinging ? o.to : o.current)));
            double oa = sx ? p.z() : p.x();
            double oh = sx ? o.hipLocal.z : o.hipLocal.x;
            double margin = Math.min(0.9, 0.45 * Math.abs(oh - ah));
            // A neighbour further along caps the aim from above, one behind bounds it from below;
            // the margin is 0.45 of the hip gap, at most 0.9.
            if (oh > ah) hi = Math.min(hi, oa - margin);
            else lo = Math.max(lo, oa + margin);
        }
        // When the bounds cross, the aim goes midway between them.
        ax = lo > hi ? 0.5 * (lo + hi) : clamp(ax, lo, hi);
        if (sx) s.set(ax2, s.y(), ax);
        else s.set(ax, s.y(), ax2);
        Vector3d w = frame.transform(ship.getShipToWorld().transformPosition(s));
        aim.x = w.x;
        aim.z = w.z;
    }

    /** Whether the path from here to the aim stays clear of the same-side neighbours' feet and swings. */
    private boolean sweptClear(Ship ship, Herd herd, Vector3d aim) {
        if (herd.legs.size() < 2) return true;
        Matrix4dc toShip = ship.getWorldToShip();
        Vector3dc a = toShip.transformPosition(frame.transformInverse(new Vector3d(current)));
        // Both ends at the current height, so only the horizontal path is tested.
        Vector3dc b = toShip.transformPosition(frame.transformInverse(new Vector3d(aim.x, current.y, aim.z)));
        for (FootMotion o : herd.legs) {
            if (o == this || !o.ready || o.side != side || Math.abs(o.order - order) != 1) continue;
            double spacing = Math.hypot(o.hipLocal.x - hipLocal.x, o.hipLocal.z - hipLocal.z);
            double gap = clamp(0.35 * spacing, 0.3, 0.7);
            Vector3dc c = toShip.transformPosition(
                    o.frame.transformInverse(new Vector3d(o.swinging ? o.from : o.current)));
            // A planted neighbour is a single point, its segment of zero length.
            Vector3dc d = o.swinging
                    ? toShip.transformPosition(o.frame.transformInverse(new Vector3d(o.to)))
                    : c;
            if (segmentGap(a.x(), a.z(), b.x(), b.z(), c.x(), c.z(), d.x(), d.z()) < gap) return false;
        }
        return true;
    }

    /** Shortest distance between segments AB and CD in the plane. */
    public static double segmentGap(double ax, double ay, double bx, double by,
                                    double cx, double cy, double dx, double dy) {
        // Crossing is strict, so touching or collinear segments fall through to the point
        // distances, which then give 0.
        if (segmentsCross(ax, ay, bx, by, cx, cy, dx, dy)) return 0;
        return Math.min(Math.min(pointGap(ax, ay, cx, cy, dx, dy), pointGap(bx, by, cx, cy, dx, dy)),
                Math.min(pointGap(cx, cy, ax, ay, bx, by), pointGap(dx, dy, ax, ay, bx, by)));
    }

    private static double pointGap(double px, double py, double ax, double ay, double bx, double by) {
        double vx = bx - ax, vy = by - ay;
        double len = vx * vx + vy * vy;
        // A segment shorter than 1e-6 is treated as its start point.
        double t = len < 1e-12 ? 0 : clamp(((px - ax) * vx + (py - ay) * vy) / len, 0, 1);
        return Math.hypot(px - ax - t * vx, py - ay - t * vy);
    }

    private static boolean segmentsCross(double ax, double ay, double bx, double by,
                                         double cx, double cy, double dx, double dy) {
        double o1 = (bx - ax) * (cy - ay) - (by - ay) * (cx - ax);
        double o2 = (bx - ax) * (dy - ay) - (by - ay) * (dx - ax);
        double o3 = (dx - cx) * (ay - cy) - (dy - cy) * (ax - cx);
        double o4 = (dx - cx) * (by - cy) - (dy - cy) * (bx - cx);
        return o1 * o2 < 0 && o3 * o4 < 0;
    }

    /** Whether a short ray along {@link #holdUp} through the foot still hits a surface. */
    private boolean onOldSurface(class_1937 level) {
        Vector3dc up = holdUp;
        if (up == null) return false;
        Vector3d w = frame.transformInverse(new Vector3d(current));
        class_243 top = new class_243(
                w.x + up.x() * 0.6, w.y + up.y() * 0.6, w.z + up.z() * 0.6);
        class_243 bottom = new class_243(
                w.x - up.x() * 0.6, w.y - up.y() * 0.6, w.z - up.z() * 0.6);
        return Ground.clip(level, top, bottom) != null;
    }

    /**
     * Could the leg reach this point? Without {@link #canReach} this is a plain distance test.
     * A point below {@code neutralY} may also pass when the spot {@code sink} higher is reachable,
     * a point above it when the spot up to {@code riseShare * stand} lower is.
     */
    private boolean reaches(Vector3d target, Vector3dc hip, double neutralY, double sink, double riseShare) {
        // Without canReach the neutral height, sink and rise are ignored: reach + 0.25 from the
        // hip.
        if (canReach == null) return target.distance(hip) <= reach + 0.25;
        if (canReach.test(frame.transformInverse(new Vector3d(target)))) return true;
        if (target.y < neutralY)
            return canReach.test(frame.transformInverse(new Vector3d(target.x, target.y + sink, target.z)));
        // Reached only with an infinite neutral height; no lowered spot is tried then.
        if (!Double.isFinite(neutralY)) return false;
        // The lowered spot is at most riseShare * stand below the point and never below neutral
        // height.
        double rise = Math.min(target.y - neutralY, riseShare * stand);
        return rise > 0 && canReach.test(frame.transformInverse(new Vector3d(target.x, target.y - rise, target.z)));
    }

    /** Foot position at fraction {@code t} of the current swing. */
    private void curve(double t, Vector3d out) {
        t = clamp(t, 0, 1);
        if (swingHeight <= 0) {
            // Flat move: plain smoothstep from start to end.
            double u = t * t * (3 - 2 * t);
            from.lerp(to, u, out);
            return;
        }
        // Horizontal motion waits for the lift and finishes before touchdown.
        double u = clamp((t - 0.14) / 0.72, 0, 1);
        u = u * u * (3 - 2 * u);
        from.lerp(to, u, out);
        // The lift completes at t = 0.34 and the descent starts at 0.66; in between the foot is at
        // topY.
        double rise = clamp(t / 0.34, 0, 1);
        double fall = clamp((1 - t) / 0.34, 0, 1);
        rise = rise * rise * (3 - 2 * rise);
        fall = fall * fall * (3 - 2 * fall);
        out.y = t < 0.5 ? from.y + (topY - from.y) * rise : to.y + (topY - to.y) * fall;
        // Tuck the foot in towards the hip in mid-swing.
        if (swingHeight > 0 && this.hipF.lengthSquared() > 0) {
            // Zero at both ends, so start and landing points are not moved by the tuck.
            double w0 = Math.sin(Math.PI * t);
            out.x += (this.hipF.x - out.x) * TUCK * w0;
            out.z += (this.hipF.z - out.z) * TUCK * w0;
        }
    }

    /** Reused scratch vector for {@link #hullSpeed}. */
    private Vector3d hullVel = new Vector3d();
    private static final int SHIFT_PATIENCE = 5;
    private static final double STAGGER = 0.07;
    private static final double MAX_STRIDE = 3.2;

    /** Horizontal hull speed plus the speed the hull's yaw adds at this foot's outset. */
    private double hullSpeed(Ship ship) {
        hullVel.set(frame.transform((new Vector3d(ship.getVelocity()))));
        // Yaw rate times the lever arm of the outset, with the arm never under 1.
        double turn = Math.abs(ship.getOmega().y()) * Math.max(1, Math.hypot(outset.x, outset.z));
        return Math.hypot(hullVel.x, hullVel.z) + turn;
    }

    private static double clamp(double v, double lo, double hi) { return Math.max(lo, Math.min(hi, v)); }

    /** Debug summary of the server herd of a ship: clock state and what each leg last measured. */
    public static String debugHerd(long ship) {
        // Reads the server map only.
        Herd h = Herd.SERVER.get(ship);
        if (h == null) return "noherd";
        StringBuilder sb = new StringBuilder(String.format(Locale.ROOT,
                "ph=%.3f cyc=%.2f duty=%.2f wk=%s sp=%.2f wt=%d",
                h.phase, h.cycleSeconds, h.duty, h.walking, h.speed, h.advanced - h.waitedAt));
        for (FootMotion l : h.legs)
            sb.append(String.format(Locale.ROOT, " [%.2f %s d%.2f n%.2f]",
                    l.slot, l.why, l.lastDist, l.need));
        return sb.toString();
    }

    /** Movement intent per ship id: {x, z, tick}. */
    private static final Map<Long, double[]> INTENT = new ConcurrentHashMap<>();

    /** Publishes the intended horizontal movement of a ship at the given tick. */
    public static void intent(long ship, double x, double z, long time) {
        // The tick is held as a double, exact for any tick below 2^53.
        INTENT.put(ship, new double[] { x, z, time });
    }

    public static double intentSpeed(long ship) {
        double[] i = INTENT.get(ship);
        return i == null ? 0 : Math.hypot(i[0], i[1]);
    }

    /** The published intent, if it is at most 3 ticks old. */
    private static Vector3d intentOf(Ship ship, long now) {
        double[] i = INTENT.get(ship.getId());
        // Abs accepts intents stamped up to 3 ticks ahead as well as behind.
        return i != null && Math.abs(now - (long) i[2]) <= 3 ? new Vector3d(i[0], 0, i[1]) : null;
    }

    /** The legs of one ship, sharing a gait clock. */
    private static final class Herd {
        private static final Map<Long, Herd> CLIENT = new HashMap<>();
        private static final Map<Long, Herd> SERVER = new HashMap<>();
        private final List<FootMotion> legs = new ArrayList<>();
        private boolean dirty;
        private long touched;

        /** Whether the hull's sideways axis is ship X. */
        boolean sidewaysX = true;
        /** Mean hip position on the sideways axis. */
        double centreAcross;

        /** Gait clock, in cycles. */
        double phase;
        double cycleSeconds = 1.0, duty = DUTY_SLOW;
        /** Cycle length that matches the current speed and stride. */
        double naturalCycle = 1.0;
        double intentNow;
        boolean walking;
        private double speed;
        private long advanced = Long.MIN_VALUE;
        /** Tick a foot last fell too far behind the walk. */
        private long laggingAt = -1000, waitedAt = -1000;

        /** Even leg counts of six or more walk in groups. */
        boolean groups() { int n = legs.size(); return n >= 6 && n % 2 == 0; }

        /** Advances the gait clock, once per tick. */
        void advance(long now, double rawSpeed, double stride, int gear, double sizeScale,
                     FootMotion caller) {
            // Later legs calling in the same tick leave the clock unchanged.
            if (now == advanced) return;
            advanced = now;
            // Eases speed 25% of the way to the raw value each tick.
            speed += (rawSpeed - speed) * 0.25;
            boolean was = walking;
            // Start and stop thresholds differ, so the state does not flicker.
            walking = was ? speed > 0.06 || intentNow > 0.1
                          : speed > 0.14 || intentNow > 0.1;
            // Fast gait with hysteresis on speed.
            boolean fast = duty == DUTY_FAST ? gear >= 3 || speed > 2.6 : gear >= 3 || speed > 3.2;
            // Four legs always use the slow gait, grouped legs always the fast one.
            if (legs.size() == 4) fast = false;
            else if (groups()) fast = true;
            double wantDuty = fast ? DUTY_FAST : DUTY_SLOW;
            if (wantDuty != duty) {
                duty = wantDuty;
                // Slots depend on duty, so a gait change lays them out again.
                arrangeSlots();
            }
            if (!walking) {
                // The clock does not move while standing.
                for (FootMotion l : legs) l.nextUp = false;
                return;
            }

            // Stride 2.19, speed 1 and duty 0.75 give 2.92, clamped to 2.4; speed 2 gives 1.46.
            double want = naturalCycle = clamp(
                    stride / (Math.max(speed, 0.05) * duty), (speed > 4.0 ? 0.2 : 0.32) * sizeScale,
                    2.4 * sizeScale);
            // Shorten the cycle while a foot lags behind.
            if (now - laggingAt <= 2) want = Math.min(want, 1.4 * sizeScale);
            // Eases 15% per tick while walking, but snaps on the tick walking starts.
            cycleSeconds += (want - cycleSeconds) * (was ? 0.15 : 1.0);
            if (!was) {
                // Starting to walk: the foot furthest from its target steps first.
                FootMotion first = caller;
                for (FootMotion l : legs) { l.steppedCycle = Long.MIN_VALUE; if (l.lastDist > first.lastDist) first = l; }
                // Puts the chosen foot exactly at the start of its window, and lets every foot
                // step again.
                phase = Math.floor(phase) + first.slot;
            }
            // The clock pauses while a foot waits for the weight to shift.
            if (now - waitedAt > 1) phase += 0.05 / cycleSeconds;

            // On four legs at the slow gait, mark the foot that steps next.
            FootMotion next = null; double soonest = 2.0;
            for (FootMotion l : legs) {
                l.nextUp = false;
                if (legs.size() == 4 && duty == DUTY_SLOW && !l.swinging) {
                    double rel = phase - l.slot;
                    long cycle = (long) Math.floor(rel);
                    // In its window a foot waits 0; one that already stepped this cycle gets an
                    // extra cycle, so it ranks behind feet still due.
                    double wait = cycle == l.steppedCycle ? 1 + cycle + 1 - rel
                            : rel - cycle < 1.0 - duty ? 0 : cycle + 1 - rel;
                    // soonest starts at 2, so a foot waiting 2 or more cycles is never marked.
                    if (wait < soonest) { soonest = wait; next = l; }
                }
            }
            if (next != null) next.nextUp = true;
        }

        /** Gives each leg its phase offset in the cycle from its side and position along the body. */
        private void arrangeSlots() {
            for (FootMotion l : legs) {
                int sz = 0; for (FootMotion m : legs) if (m.side == l.side) sz++;
                int rank = sz - 1 - l.order;
                // Works out to the leg's order.
                int fromFront = sz - 1 - rank;
                // Four legs give 0, 0.25, 0.5, 0.75; the fast gait alternates by order parity,
                // opposite on the other side; six slow legs at duty 0.75 get 0, 0.25, 0.5 and 0.5,
                // 0.75, 0.
                double raw = legs.size() == 4 ? 0.25 * rank + (l.side > 0 ? 0.5 : 0.0)
                        : duty == DUTY_FAST ? 0.5 * (fromFront % 2) + (l.side > 0 ? 0.5 : 0.0)
                        // Grouped legs get a small stagger so a group does not land all at once.
                        + (groups() ? STAGGER * rank : 0.0)
                        : rank * (1.0 - duty) + (l.side > 0 ? 0.5 : 0.0);
                // Wraps the slot into [0, 1).
                l.slot = raw - Math.floor(raw);
            }
        }

        static Herd of(boolean client, long ship, long now) {
            Map<Long, Herd> herds = client ? CLIENT : SERVER;
            // Drop herds not used for a while once there are many.
            if (herds.size() > 64)
                herds.values().removeIf(h -> now - h.touched > 200);
            Herd herd = herds.computeIfAbsent(ship, k -> new Herd());
            herd.touched = now;
            return herd;
        }

        /** Registers a leg for this tick and drops legs that stopped reporting. */
        void join(FootMotion leg, long now) {
            if (!legs.contains(leg)) { legs.add(leg); dirty = true; }
            leg.seen = now;
            // A leg silent for more than 5 ticks leaves, and side, order and slots are worked out
            // again.
            if (legs.removeIf(l -> now - l.seen > 5)) dirty = true;
            if (dirty) arrange();
        }

        /** Works out each leg's side and order from the hips and outsets, then the slots. */
        private void arrange() {
            dirty = false;
            double ax = 0, az = 0;
            for (FootMotion l : legs) { ax += Math.abs(l.outset.x); az += Math.abs(l.outset.z); }
            Vector3dc f = null;
            for (FootMotion l : legs) if (l.forward != null) f = l.forward;
            // With a forward direction, the sideways axis is X when forward lies mostly along Z;
            // without one, the axis with the larger summed outsets.
            boolean sidewaysX = f != null ? Math.abs(f.z()) >= Math.abs(f.x()) : ax >= az;
            this.sidewaysX = sidewaysX;
            double mid = 0;
            for (FootMotion l : legs) mid += sidewaysX ? l.hipLocal.x : l.hipLocal.z;
            centreAcross = mid / Math.max(1, legs.size());
            if (f != null) {
                // Forward turned a quarter turn in the horizontal plane.
                double rx = -f.z(), rz = f.x();
                double midR = 0;
                for (FootMotion l : legs) midR += l.hipLocal.x * rx + l.hipLocal.z * rz;
                midR /= Math.max(1, legs.size());
                for (FootMotion l : legs) {
                    double rel = l.hipLocal.x * rx + l.hipLocal.z * rz - midR;
                    // Side comes from where the foot lands across the body, hip offset plus
                    // outset.
                    double out = rel + l.outset.x * rx + l.outset.z * rz;
                    // A foot exactly on the centre line counts as the positive side.
                    l.side = out >= 0 ? 1 : -1;
                }
                for (FootMotion l : legs) {
                    double along = l.hipLocal.x * f.x() + l.hipLocal.z * f.z();
                    int o = 0;
                    for (FootMotion m : legs)
                        if (m != l && m.side == l.side
                                && m.hipLocal.x * f.x() + m.hipLocal.z * f.z() > along + 0.25)
                            o++;
                    l.order = o;
                }
            } else {
                for (FootMotion l : legs) l.side = (sidewaysX ? l.outset.x : l.outset.z) >= 0 ? 1 : -1;
                for (FootMotion l : legs) {
                    double along = sidewaysX ? l.hipLocal.z : l.hipLocal.x;
                    int o = 0;
                    for (FootMotion m : legs)
                        if (m != l && m.side == l.side
                                && (sidewaysX ? m.hipLocal.z : m.hipLocal.x) < along - 0.25)
                            o++;
                    l.order = o;
                }
            }
            arrangeSlots();
        }

        /** My turn in the cycle, and have I not had it already? */
        boolean myTurn(FootMotion leg) {
            double rel = phase - leg.slot;
            long cycle = (long) Math.floor(rel);
            // The same window as in tick: grouped legs get window + 0.25, at most 0.85.
            return rel - cycle < (groups() ? Math.min(0.85, 1.25 - duty) : 1.0 - duty) && cycle != leg.steppedCycle;
        }

        /** Why the last foot asking was refused, for debug output. */
        String lastNo = "";

        /** May this foot leave the ground this tick? */
        boolean maySwing(FootMotion leg, double need, boolean rhythm) {
            lastNo = "";
            boolean ok = decideSwing(leg, need, rhythm);
            if (!ok && lastNo.isEmpty()) lastNo = rhythm ? "rhythm hold" : "idle hold";
            return ok;
        }

        private boolean decideSwing(FootMotion leg, double need, boolean rhythm) {
            int n = legs.size();
            if (rhythm) {
                // Four legs keep strict turns unless the need is 3 or more.
                if (n == 4 && need < 3.0 && !myTurn(leg)) { lastNo = "out of turn"; return false; }
                if (groups()) {
                    // Grouped: no neighbour may be up, and at most half the legs.
                    int upNow = 0;
                    for (FootMotion o : legs) {
                        if (o == leg || !o.swinging) continue;
                        upNow++;
                        boolean beside = o.side == leg.side && Math.abs(o.order - leg.order) == 1;
                        boolean across = o.side != leg.side && o.order == leg.order;
                        if (beside || across) { lastNo = "neighbour up"; return false; }
                    }
                    if (upNow + 1 > n / 2) { lastNo = "half up"; return false; }
                } else for (FootMotion o : legs)
                    if (o != leg && o.swinging && Math.abs(o.slot - leg.slot) > 0.001) {
                        lastNo = "other group up";
                        return false;
                    }
                // Urgent steps skip the support tests.
                if (need >= 2.5) return true;
                // Support test on the feet that are down.
                int down = 0;
                List<double[]> rest = new ArrayList<>();
                for (FootMotion o : legs) if (o != leg && !o.swinging && o.onGround && o.ready) {
                    down++;
                    rest.add(new double[] { o.current.x, o.current.z });
                }
                // Three legs need both others down; more need at least two.
                if (down < Math.min(2, n - 1)) { lastNo = "too few down"; return false; }
                if (groups() && (down < n / 2
                        || SupportPolygon.margin(rest, leg.comX, leg.comZ) < 0.05)) {
                    lastNo = "support";
                    return false;
                }
                // Four legs at the slow gait: wait a few ticks for the weight to shift over the others.
                if (n == 4 && duty == DUTY_SLOW && leg.shiftWait < SHIFT_PATIENCE
                        && SupportPolygon.margin(rest, leg.comX, leg.comZ) < 0.02) {
                    leg.shiftWait++;
                    leg.waitingForSupport = true;
                    lastNo = "weight shift";
                    // seen is this tick, so this pauses the gait clock.
                    waitedAt = leg.seen;
                    return false;
                }
                return true;
            }
            boolean walking = false;
            for (FootMotion o : legs) walking |= o.walkingNow;
            // Up to four legs swing one at a time, more legs up to half of them.
            int maxSwing = n <= 4 ? 1 : n / 2;
            int swinging = 0;
            for (FootMotion o : legs) {
                if (o == leg || !o.swinging) continue;
                swinging++;
                boolean sameSideAdjacent = o.side == leg.side && Math.abs(o.order - leg.order) == 1;
                boolean opposite = o.side != leg.side && o.order == leg.order;
                // With three legs or fewer, any other swinging foot blocks.
                if (sameSideAdjacent || opposite || n <= 3) return false;
            }
            if (swinging >= maxSwing) return false;

            // A foot may leave the ground only if the rest can hold the hull.
            if (n >= 3 && need < 2.0) {
                // Fewer than six legs accept a margin down to -0.35; six and more require 0.05.
                double minMargin = n >= 6 ? 0.05 : -0.35;
                List<double[]> rest = new ArrayList<>();
                for (FootMotion o : legs)
                    if (o != leg && !o.swinging && o.onGround && o.ready) rest.add(new double[] { o.current.x, o.current.z });
                if (SupportPolygon.margin(rest, leg.comX, leg.comZ) < minMargin)
                    return false;
            }

            return true;
        }
    }
}
