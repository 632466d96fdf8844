// Stand-in for Minecraft 1.20.1 net.minecraft.entity.Entity (intermediary class_1297): an entity with its type, UUID,
// network id, world, position, velocity, rotation, a bounding box from its type's size, riding, fall distance and removal.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class class_1297 implements class_5568, class_2165 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final class_1299<?> type;
    private int id = NEXT_ID.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private class_1937 world;
    private class_243 pos = class_243.field_1353;
    private class_243 velocity = class_243.field_1353;
    private float yaw, pitch;
    public float field_5982; // prevYaw
    public float field_6004; // prevPitch
    protected float width, height, standingEyeHeight;
    private class_238 boundingBox;
    private class_1297 vehicle;
    private final List<class_1297> passengers = new ArrayList<>();
    public boolean field_6037; // velocityModified
    public float field_6017;   // fallDistance
    public int field_6008;     // timeUntilRegen
    private boolean onGround, sneaking, removed;
    public int age;

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        this.width = type.width;
        this.height = type.height;
        this.standingEyeHeight = height * 0.85F;
        this.boundingBox = calculateBox();
    }

    public class_1299<?> method_5864() { return type; }
    /** The id the server and its clients know the entity by. */
    public int method_5628() { return id; }
    public void method_5838(int id) { this.id = id; }
    @Override public UUID method_5667() { return uuid; }
    public class_1937 method_37908() { return world; }
    public void method_51502(class_1937 world) { this.world = world; }
    public class_8109 method_48923() { return new class_8109(); }

    // ---- position ----
    public class_243 method_19538() { return pos; }
    public double method_23317() { return pos.field_1352; }
    public double method_23318() { return pos.field_1351; }
    public double method_23321() { return pos.field_1350; }
    @Override public class_2338 method_24515() { return class_2338.method_49637(pos.field_1352, pos.field_1351, pos.field_1350); }
    public double method_23320() { return pos.field_1351 + standingEyeHeight; }
    public class_243 method_33571() { return new class_243(pos.field_1352, method_23320(), pos.field_1350); }
    public float method_17681() { return width; }
    public float method_17682() { return height; }
    @Override public class_238 method_5829() { return boundingBox; }

    private class_238 calculateBox() {
        double h = width / 2.0;
        return new class_238(pos.field_1352 - h, pos.field_1351, pos.field_1350 - h,
                pos.field_1352 + h, pos.field_1351 + height, pos.field_1350 + h);
    }

    public void method_5814(double x, double y, double z) {
        pos = new class_243(x, y, z);
        boundingBox = calculateBox();
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
        field_5982 = this.yaw;
        field_6004 = this.pitch;
    }

    public void method_5859(double x, double y, double z) {
        method_5808(x, y, z, yaw, pitch);
    }

    public void method_33567(double x, double y, double z) {
        if (method_5765()) method_5848();
        method_5859(x, y, z);
    }

    public double method_5649(double x, double y, double z) {
        double dx = pos.field_1352 - x, dy = pos.field_1351 - y, dz = pos.field_1350 - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public float method_5739(class_1297 other) {
        return (float) Math.sqrt(method_5649(other.method_23317(), other.method_23318(), other.method_23321()));
    }

    // ---- motion ----
    public class_243 method_18798() { return velocity; }
    public void method_18799(class_243 v) { velocity = v; }
    public void method_18800(double x, double y, double z) { velocity = new class_243(x, y, z); }
    public boolean method_24828() { return onGround; }
    public void method_24830(boolean onGround) { this.onGround = onGround; }
    public void method_38785() { field_6017 = 0; }

    // ---- rotation ----
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    /**
     * Wraps the yaw by 360 on every set; Minecraft's setter stores a finite yaw as given and wraps
     * it only when position and angles are refreshed together.
     */
    public void method_36456(float yaw) { if (Float.isFinite(yaw)) this.yaw = yaw % 360.0F; }
    /**
     * The pitch is clamped to -90..90 on every set here, where Minecraft's setter stores it
     * unclamped.
     */
    public void method_36457(float pitch) { if (Float.isFinite(pitch)) this.pitch = Math.max(-90F, Math.min(90F, pitch % 360.0F)); }
    public void method_5847(float headYaw) { }

    /** The horizontal direction of the yaw: south at 0, west at 90, north at 180, east at 270. */
    public class_2350 method_5735() {
        int index = (int) Math.floor(yaw / 90.0 + 0.5) & 3;
        for (class_2350 d : class_2350.values()) {
            if (d.method_10166().method_10179() && d.method_10161() == index) return d;
        }
        throw new IllegalStateException();
    }

    /** Unit vector the entity looks along, from its pitch and yaw. */
    public class_243 method_5720() {
        double p = Math.toRadians(pitch), y = Math.toRadians(-yaw);
        double cp = Math.cos(p);
        return new class_243(Math.sin(y) * cp, -Math.sin(p), Math.cos(y) * cp);
    }

    // ---- state ----
    public boolean method_5715() { return sneaking; }
    public void method_5660(boolean sneaking) { this.sneaking = sneaking; }
    public boolean method_7325() { return false; }
    public boolean method_31481() { return removed; }
    public boolean method_5805() { return !removed; }
    public void method_31472() {
        removed = true;
        removeAllPassengers();
        method_5848();
    }

    public boolean method_5799() {
        // Looks only at the fluid in the block at the feet; Minecraft reads a flag refreshed each
        // tick from the fluids across the whole bounding box.
        return world.method_8316(method_24515()).method_15767(class_3486.field_15517);
    }

    public boolean method_5643(class_1282 source, float amount) { return false; }

    public void method_5673(class_1304 slot, class_1799 stack) { }

    public void method_5783(class_3414 sound, float volume, float pitch) {
        // Plays even for a silent entity, as this stub keeps no silent flag; Minecraft skips the
        // sound then.
        world.method_43128(null, method_23317(), method_23318(), method_23321(), sound, method_5634(), volume, pitch);
    }

    public class_3419 method_5634() { return class_3419.field_15254; }

    @Override public void method_43496(class_2561 message) { }

    // ---- riding ----
    public boolean method_5765() { return vehicle != null; }
    public class_1297 method_5854() { return vehicle; }
    public List<class_1297> method_5685() { return List.copyOf(passengers); }

    public boolean method_5804(class_1297 entity) {
        if (entity == vehicle || entity == this) return false;
        for (class_1297 v = entity.vehicle; v != null; v = v.vehicle) if (v == this) return false;
        if (method_5765()) method_5848();
        vehicle = entity;
        entity.passengers.add(this);
        // Puts the rider at the vehicle's full height; Minecraft seats it at three quarters of the
        // vehicle's height plus the rider's own offset.
        method_5814(entity.method_23317(), entity.method_23318() + entity.height, entity.method_23321());
        return true;
    }

    public void method_5848() {
        if (vehicle != null) {
            class_1297 old = vehicle;
            vehicle = null;
            old.passengers.remove(this);
        }
    }

    private void removeAllPassengers() {
        for (class_1297 p : List.copyOf(passengers)) p.method_5848();
    }

    // ---- ticking ----
    public void method_5773() {
        age++;
        field_5982 = yaw;
        field_6004 = pitch;
        if (vehicle != null) {
            if (vehicle.method_31481()) method_5848();
            else method_5814(vehicle.method_23317(), vehicle.method_23318() + vehicle.height, vehicle.method_23321());
        } else {
            move();
        }
        touchBlocks();
        if (pos.field_1351 < world.method_31607() - 64) tickInVoid();
    }

    protected void tickInVoid() { method_31472(); }

    protected boolean hasGravity() { return false; }

    /** Plain motion: velocity moves the entity, full blocks with a collision shape stop a fall. */
    protected void move() {
        // Only a fall checks blocks; sideways and upward motion pass through them, while Minecraft
        // collides the bounding box on every axis.
        if (hasGravity()) velocity = velocity.method_1031(0, -0.08, 0);
        if (velocity.method_1027() < 1.0e-12) return;
        double x = pos.field_1352 + velocity.field_1352, z = pos.field_1350 + velocity.field_1350;
        double y = pos.field_1351 + velocity.field_1351;
        boolean landed = false;
        // A fall stops on the first solid block below where the feet were, down to where they go.
        for (int by = (int) Math.ceil(pos.field_1351) - 1; velocity.field_1351 < 0 && !landed && by >= (int) Math.floor(y); by--) {
            if (solid(class_2338.method_49637(x, by, z))) {
                y = by + 1;
                landed = true;
            }
        }
        if (!landed) field_6017 = (float) Math.max(0, field_6017 - velocity.field_1351);
        method_5814(x, y, z);
        onGround = landed;
        double drag = landed ? 0.546 : 0.98;
        velocity = new class_243(velocity.field_1352 * drag, landed ? 0 : velocity.field_1351 * 0.98, velocity.field_1350 * drag);
        // Landing only clears the fall distance; no fall damage follows, unlike Minecraft's living
        // entities, which are hurt when landing from a high fall.
        if (landed) method_38785();
    }

    protected boolean solid(class_2338 p) {
        return !world.method_8320(p).method_26220(world, p).method_1110();
    }

    /** Tells each block the bounding box touches that this entity is inside it. */
    protected void touchBlocks() {
        class_238 b = boundingBox;
        for (class_2338 p : class_2338.method_10097(class_2338.method_49637(b.field_1323 + 1e-7, b.field_1322 + 1e-7, b.field_1321 + 1e-7),
                class_2338.method_49637(b.field_1320 - 1e-7, b.field_1325 - 1e-7, b.field_1324 - 1e-7))) {
            class_2680 state = world.method_8320(p);
            if (!state.method_26215()) state.method_26204().method_9548(state, world, p.method_10062(), this);
            if (removed) return;
        }
    }
}
