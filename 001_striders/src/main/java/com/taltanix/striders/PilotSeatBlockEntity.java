package com.taltanix.striders;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2383;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3222;

import org.joml.Vector3d;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import org.valkyrienskies.mod.common.entity.ShipMountingEntity;

/**
 * The seat side of pilot control: while a player sits on it, the seat turns their keys into a
 * Pilots order for the ship it is on, and shows them a status line.
 *
 * <p>Gear and ride height are saved with the block entity.
 */
public class PilotSeatBlockEntity extends class_2586 {
    /** 1 .. GEARS.length. Starts at 2. */
    private int gear = 2;
    /** Ride height off the nominal hip (blocks), held-input controlled. */
    private double height;
    /** The current sitter; a new one re-latches the input edges. */
    private UUID rider;
    /**
     * This is the gear press count already consumed. Any difference from the live count is one
     * gear step.
     */
    private int seenGearPresses;
    /** Charge jump: hold jump to charge, release to launch. */
    private boolean jumpHeld;
    private double charge;    // 0..1 while held
    private double jumpPower; // power captured at release, applied for a few ticks
    private long jumpUntil;   // gameTime until which the launch is applied

    public PilotSeatBlockEntity(class_2338 pos, class_2680 state) {
        super(Striders.SEAT_ENTITY, pos, state);
    }

    void serverTick() {
        if (field_11863 == null) {
            return;
        }
        class_3222 pilot = pilot();
        if (pilot == null) {
            rider = null; // the next sit-down starts clean
            return;
        }
        Pilots.Input keys = Pilots.input(pilot.method_5667());
        if (!pilot.method_5667().equals(rider)) {
            rider = pilot.method_5667();
            seenGearPresses = keys.gearPresses(); // count only presses made from now on
            // Jump state is latched from the new sitter's current key, and the charge restarts
            // from zero.
            jumpHeld = keys.jump();
            charge = 0;
        }
        long now = field_11863.method_8510();
        // Several presses between two ticks still advance only one gear.
        if (keys.gearPresses() != seenGearPresses) {
            seenGearPresses = keys.gearPresses();
            // The gears cycle 1, 2, 3, 1.
            gear = gear % Gait.GEARS.length + 1;
            method_5431();
        }
        if (keys.raise() != keys.lower()) { // ride height is a control INPUT, held
            // If both or neither key is held, the height stays put. At 1/20 per tick, going from 0
            // up to 0.5 takes 10 ticks.
            double next = Math.max(Gait.MIN_RIDE_HEIGHT, Math.min(Gait.MAX_RIDE_HEIGHT,
                    height + (keys.raise() ? 1 : -1) / 20.0));
            // The block entity is marked changed only when the value really moves, including not
            // at a clamped end.
            if (next != height) {
                height = next;
                method_5431();
            }
        }
        // Charge jump: charge while jump is held, launch on release.
        if (keys.jump()) {
            charge = Math.min(1.0, charge + 0.05); // ~1 s to full
        } else if (jumpHeld) {
            // Treat 15% and up as a deliberate press; ignore accidental taps.
            if (charge >= 0.15) {
                jumpPower = charge;
                jumpUntil = now + Gait.JUMP_TICKS;
            }
            charge = 0;
        }
        jumpHeld = keys.jump();
        // Off a ship no order is sent, but the status line still shows, with "-" for speed.
        Ship ship = VSGameUtilsKt.getShipManagingPos(field_11863, field_11867);
        // Sprint = gallop, forward only.
        boolean gallop = keys.sprint() && keys.forward() > 0;
        // For example, gear 2 while galloping gives 0.65 × 1.6 = 1.04.
        double scale = Gait.GEARS[gear - 1] * (gallop ? Gait.GALLOP : 1);
        if (ship != null) {
            class_2350 facing = method_11010().method_11654(class_2383.field_11177);
            // A fresh order with the current game time is sent every tick while someone sits.
            Pilots.order(ship.getId(), new Pilots.Order(
                    new Vector3d(facing.method_10148(), 0, facing.method_10165()),
                    keys.forward() * scale, keys.left(), height, now < jumpUntil ? jumpPower : 0.0, now));
        }
        if (now % 5 == 0) { // HUD, quarter second
            // Shown speed is the ship's horizontal velocity.
            String speed = "-";
            if (ship != null) {
                speed = String.format(Locale.ROOT, "%.1f", new Vector3d(
                        ship.getVelocity().x(), 0, ship.getVelocity().z()).length());
            }
            class_2561 status = class_2561.method_43469("taltanix_striders.seat.status",
                    gear, String.format(Locale.ROOT, "%+.1f", height), speed)
                    .method_27692(class_124.field_1075);
            if (gallop) {
                status = status.method_27661().method_10852(class_2561.method_43471("taltanix_striders.seat.gallop")
                        .method_27692(class_124.field_1065));
            }
            // The jump percentage appears only while a charge is building.
            if (charge > 0) {
            	status = status.method_27661().method_10852(class_2561.method_43469("taltanix_striders.seat.jump", Math.round(charge * 100)).method_27692(class_124.field_1054));
            }
            pilot.method_7353(status, true);
        }
    }

    private class_3222 pilot() {
        // The first server player riding any mount entity in this block's box is the pilot.
        for (ShipMountingEntity seat : field_11863.method_18467(ShipMountingEntity.class, new class_238(field_11867))) {
            for (class_1297 passenger : seat.method_5685()) {
                if (passenger instanceof class_3222 player) {
                    return player;
                }
            }
        }
        return null;
    }

    @Override
    protected void method_11007(class_2487 tag) {
        super.method_11007(tag);
        tag.method_10569("Gear", gear);
        tag.method_10549("RideHeight", height);
    }

    @Override
    public void method_11014(class_2487 tag) {
        super.method_11014(tag);
        if (tag.method_10545("Gear")) {
            // A stored gear is clamped to 1..3. Without the key, the gear keeps its current value.
            gear = Math.max(1, Math.min(Gait.GEARS.length, tag.method_10550("Gear")));
        }
        // A missing key reads 0.0: the nominal hip.
        height = Math.max(Gait.MIN_RIDE_HEIGHT, Math.min(Gait.MAX_RIDE_HEIGHT, tag.method_10574("RideHeight")));
    }
}
