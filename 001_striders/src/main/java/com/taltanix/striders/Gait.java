package com.taltanix.striders;

/** Every number that controls how a strider walks. No minecraft - tunable in isolation. */
public final class Gait {
    public static final double STRESS_IMPACT = 8.0;
    /** Nominal hip height. */
    public static final double STAND_HEIGHT = 2.6;
    /** Longest leg: terrain further below the hip is treated as a pit. */
    public static final double REACH = 3.9;
    /** What a leg wants below its hip. */
    public static final double MIN_CLEARANCE = 0.9;
    /** Any lower and the ship is dragging its belly. */
    public static final double SQUAT_CLEARANCE = 0.3;
    /** Sideways offset of the leg contacts. */
    public static final double OUTSET = 1.6;
    // Walking: leg RPM in, a few metres per second out.
    public static final double RPM_PER_SPEED = 24.0;
    /**
     * walkSpeed clamps to plus or minus this value in both directions.
     */
    public static final double MAX_SPEED = 6.0;
    public static final double MAX_YAW_RATE = 1.2;
    // How the leg contacts are smoothed out into a ride that works at rest and under way.
    /** Stands up against gravity at rest... */
    public static final double GRAVITY = 10.0;
    /** ...and only this much bump travels up the legs. */
    public static final double SPRING = 7.0;
    public static final double DAMPING = 0.9;
    public static final double TRACTION = 6.0;
    public static final double MAX_TRACTION = 15.0;
    /** Restoring lean, and drift damping. */
    public static final double UPRIGHT = 12.0;
    public static final double UPRIGHT_DAMPING = 7.0;
    // How it walks: half-strides stepped one at a time, across the hip line.
    public static final double BONE = 1.65;
    public static final double STRIDE = 0.8;
    public static final double STEP_LIFT = 0.55;
    public static final int STEP_TICKS = 4;
    /** Gear speed multipliers, index = gear - 1. Gallop multiplies on top. */
    public static final double[] GEARS = { 0.35, 0.65, 1.0 };
    /** Speed multiplier while galloping. */
    public static final double GALLOP = 1.6;
    /** Pilot steering turn rate, gentler than MAX_YAW_RATE. */
    public static final double PILOT_TURN_RATE = 0.8;
    /** Ride height range off the nominal hip, in blocks. */
    public static final double MIN_RIDE_HEIGHT = -1.0;
    public static final double MAX_RIDE_HEIGHT = 0.5;
    /**
     * The seat adds 1/20 per tick. At 20 ticks per second that is 1 block a second, so the full
     * range from -1.0 to 0.5 takes 1.5 s.
     */
    public static final double RIDE_HEIGHT_RATE = 1.0; // blocks/second, held
    /** Jump: charge while held up to 1 s, launch on release for JUMP_TICKS ticks. Charge scales power. */
    public static final int JUMP_CHARGE_TICKS = 20; // full charge time
    /**
     * The launch is active while the time is before release plus 3, which covers the release tick
     * and the next two ticks.
     */
    public static final int JUMP_TICKS = 3;
    /**
     * Scaled by the charge at release. The minimum accepted charge of 0.15 gives 6.75.
     */
    public static final double JUMP_ACCEL = 45.0; // at full charge

    /**
     * For example, 96 RPM gives 4.0 and 240 RPM clamps to 6.0. Negative RPM walks backwards down
     * to -6.0.
     */
    public static double walkSpeed(float legRpm) {
        return Math.max(-MAX_SPEED, Math.min(MAX_SPEED, legRpm / RPM_PER_SPEED));
    }

    private Gait() {
    }
}
