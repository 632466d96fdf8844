/*
 * Checks the spud turret on the ground and on a ship. Right clicks load it to a cap of 64, refuse
 * other items and hand its ammo back to an empty hand. A redstone block fires one shot along its
 * facing on each rising edge, breaking it drops what is left, and on a ship each shot pushes the
 * ship back.
 */
package com.taltanix.striders.vessel;

import static com.taltanix.striders.vessel.VesselKit.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.simibubi.create.content.equipment.potatoCannon.PotatoProjectileEntity;
import net.minecraft.class_1269;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.core.api.ships.ServerShip;

class SpudTurretTest {
    @AfterEach
    void sinkShips() { sink(); }

    @Test
    void turretLoadsUpTo64FiresOnARisingEdgeRecoilsAndDropsItsAmmo() {
        floor(5700);
        class_2338 pos = new class_2338(5702, 0, 0), power = pos.method_10067();
        VesselBE t = put(pos, VKind.SPUD_TURRET, class_2350.field_11034);
        class_1799 held = new class_1799(SPUD, 40);
        // A fresh stack of 40 is taken; the second click with held tops the turret up to 64,
        // taking 24 and leaving 16.
        assertEquals(class_1269.field_5812, click(pos, new class_1799(SPUD, 40), false));
        click(pos, held, false);
        assertEquals(text("turret.loaded", 64), lastMessage());
        assertEquals(16, held.method_7947());
        // Coal isn't ammo, so the click passes.
        assertEquals(class_1269.field_5811, click(pos, new class_1799(COAL), false));
        // Clearing the inventory means the main-hand stack checked below can only be the 64 spuds
        // that the empty-hand click returns.
        GAME.player.method_31548().method_5448();
        click(pos, class_1799.field_8037, false);
        assertTrue(t.data.ammo.method_7960());
        assertEquals(64, GAME.player.method_31548().method_7391().method_7947());
        // Clicking the now empty turret again only reports that it is empty.
        click(pos, class_1799.field_8037, false);
        assertEquals(text("turret.empty"), lastMessage());

        click(pos, new class_1799(SPUD, 3), false);
        // A redstone block west of the east-facing turret powers it, and one tick gives exactly
        // one shot.
        W.method_8652(power, class_2246.field_10002.method_9564(), 3);
        GAME.tick();
        List<PotatoProjectileEntity> shots = W.method_8390(PotatoProjectileEntity.class, new class_238(pos).method_1014(16), null);
        assertEquals(1, shots.size());
        // An x velocity above 1.9 shows the shot went east, along the facing.
        assertTrue(shots.get(0).method_18798().field_1352 > 1.9, "shot east: " + shots.get(0).method_18798());
        GAME.tick(2);
        // Two more ticks with the power still on leave 2 of the 3 spuds: a steady signal doesn't
        // fire again.
        assertEquals(2, t.data.ammo.method_7947());
        W.method_8652(power, class_2246.field_10124.method_9564(), 3);
        GAME.tick();
        // Taking the power away and putting it back makes a new rising edge, which fires once
        // more, leaving 1.
        W.method_8652(power, class_2246.field_10002.method_9564(), 3);
        GAME.tick();
        assertEquals(1, t.data.ammo.method_7947());
        shots.forEach(PotatoProjectileEntity::method_31472);

        // Breaking the turret with drops gives its last spud as a single item entity.
        W.method_22352(pos, true);
        List<class_1542> drops = W.method_8390(class_1542.class, new class_238(pos).method_1014(2), e -> e.method_6983().method_7909() == SPUD);
        assertEquals(1, drops.size());
        drops.forEach(class_1542::method_31472);

        // Fired on a ship, it kicks the ship back against its facing.
        class_2338 gun = new class_2338(5710, 20, 0);
        put(gun, VKind.SPUD_TURRET, class_2350.field_11034);
        click(gun, new class_1799(SPUD, 5), false);
        W.method_8652(gun.method_10067(), class_2246.field_10002.method_9564(), 3);
        // The turret and its redstone block become one ship, which the shot pushes west, against
        // the east facing.
        ServerShip ship = ship(gun, gun.method_10067());
        GAME.tick();
        assertTrue(ship.getVelocity().x() < -0.5, "recoil: " + ship.getVelocity());
        // The turret now sits in the shipyard, so it is looked up with onShip; 5 loaded minus one
        // shot leaves 4.
        assertEquals(4, ((VesselBE) W.method_8321(onShip(ship, gun))).data.ammo.method_7947());
    }
}
