/*
 * Lists every vessel block kind with its registry id, the facing family that selects its block
 * shape class, its kinetic stress impact and its mass. The predicates group kinds into fixed sets.
 * kinetic is true for any kind with positive impact and also for the portable engine.
 */
package com.taltanix.striders.vessel;

/**
 * Vessel building block kinds, with their facing family, kinetic stress impact and mass.
 */
public enum VKind {
    STEERING_WHEEL("steering_wheel", Facing.HORIZONTAL, 0, 80),
    THROTTLE_LEVER("throttle_lever", Facing.HORIZONTAL, 0, 40),
    ALTITUDE_SENSOR("altitude_sensor", Facing.NONE, 0, 60),
    VELOCITY_SENSOR("velocity_sensor", Facing.ALL, 0, 60),
    GIMBAL_SENSOR("gimbal_sensor", Facing.HORIZONTAL, 0, 60),
    WOODEN_PROPELLER("wooden_propeller", Facing.ALL, 2, 80),
    ANDESITE_PROPELLER("andesite_propeller", Facing.ALL, 4, 200),
    PITCH_PROPELLER("pitch_propeller", Facing.ALL, 4, 220),
    PROPELLER_BEARING("propeller_bearing", Facing.ALL, 2, 300),
    HOT_AIR_BURNER("hot_air_burner", Facing.NONE, 0, 300),
    ENVELOPE("envelope", Facing.NONE, 0, 20),
    FLOATSTONE("floatstone", Facing.NONE, 0, 100),
    REDSTONE_MAGNET("redstone_magnet", Facing.ALL, 0, 400),
    PORTABLE_ENGINE("portable_engine", Facing.ALL, 0, 500),
    SPUD_TURRET("spud_turret", Facing.ALL, 0, 300);

    /**
     * NONE maps to VesselBlock.Plain, HORIZONTAL to Horizontal and ALL to Directional.
     */
    public enum Facing { NONE, HORIZONTAL, ALL }

    public final String id;
    public final Facing facing;
    public final double impact; // kinetic stress impact
    public final double mass;

    VKind(String id, Facing facing, double impact, double mass) {
        this.id = id;
        this.facing = facing;
        this.impact = impact;
        this.mass = mass;
    }

    public boolean kinetic() {
        // For example, WOODEN_PROPELLER (impact 2) is kinetic and THROTTLE_LEVER (impact 0) is
        // not. PORTABLE_ENGINE has impact 0 but is added explicitly.
        return impact > 0 || this == PORTABLE_ENGINE; // engine generates via its own BE
    }

    public boolean propeller() {
        // PROPELLER_BEARING is kinetic but is not matched here.
        return this == WOODEN_PROPELLER || this == ANDESITE_PROPELLER || this == PITCH_PROPELLER;
    }

    public boolean sensor() {
        return this == ALTITUDE_SENSOR || this == VELOCITY_SENSOR || this == GIMBAL_SENSOR;
    }

    public boolean helm() {
        return this == STEERING_WHEEL || this == THROTTLE_LEVER;
    }
}
