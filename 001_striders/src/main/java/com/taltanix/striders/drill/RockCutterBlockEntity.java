/*
 * Block entity that mines one block at a time from the 3×3 face in front of a rock cutter, using
 * the inherited breaking progress. It keeps the enchant list set by RockCutterBlock, saves and
 * syncs it, and uses it for break speed and for drops. When the block sits on a Valkyrien Skies
 * ship, the target face is worked out in world coordinates from the ship transform.
 */
package com.taltanix.striders.drill;

import com.taltanix.striders.liw.LiwContent;
import com.simibubi.create.content.kinetics.base.BlockBreakingKineticBlockEntity;
import com.simibubi.create.content.kinetics.base.IRotate;

import java.util.List;

import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1928;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.joml.Vector3d;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

public class RockCutterBlockEntity extends BlockBreakingKineticBlockEntity {

    /**
     * Never null: setEnchants and read both replace it with a non-null list.
     */
    private class_2499 enchants = new class_2499();

    public RockCutterBlockEntity(class_2338 pos, class_2680 state) {
        super(LiwContent.ROCK_CUTTER_BE, pos, state);
    }

    public class_2499 enchants() {
        return enchants;
    }

    void setEnchants(class_2499 list) {
        enchants = list == null ? new class_2499() : list;
        // Marks the entity for saving and pushes the new list to clients.
        method_5431();
        sendData();
    }

    public boolean enchanted() {
        return !enchants.isEmpty();
    }

    @Override
    protected class_2338 getBreakingPos() {
        class_2350 facing = method_11010().method_11654(RockCutterBlock.FACING);
        class_2338 ahead = field_11867.method_10093(facing);
        class_2350 worldFacing = facing;
        // On a ship, the front block's centre (pos + 0.5 + facing) is transformed to world space
        // and floored. The turned facing is snapped to the nearest axis direction.
        Ship ship = field_11863 == null ? null : VSGameUtilsKt.getShipManagingPos(field_11863, field_11867);
        if (ship != null) {
            Vector3d at = ship.getShipToWorld().transformPosition(new Vector3d(
                field_11867.method_10263() + .5 + facing.method_10148(),
                field_11867.method_10264() + .5 + facing.method_10164(),
                field_11867.method_10260() + .5 + facing.method_10165()
            ));
            Vector3d dir = ship.getShipToWorld().transformDirection(new Vector3d(facing.method_10148(), facing.method_10164(), facing.method_10165()));
            ahead = class_2338.method_49637(at.x, at.y, at.z);
            worldFacing = Drilling.nearest(new class_243(dir.x, dir.y, dir.z));
        }

        // Candidates are the front block first, then its ring of eight. The first breakable one
        // wins, and the front block is returned when none qualify. Example, facing north from
        // (0,64,0): the front is (0,64,-1), and the ring spreads up, down, east and west around
        // it.
        List<class_2338> face = Drilling.face(ahead, worldFacing);
        for (int i = 0; i < face.size(); i++) {
            class_2338 p = face.get(i);
            class_2680 s = field_11863.method_8320(p);
            // kinetic blocks beside the front one are left alone
            if (i > 0 && s.method_26204() instanceof IRotate) {
                continue;
            }
            if (canBreak(s, s.method_26214(field_11863, p))) {
                return p;
            }
        }
        return ahead;
    }

    @Override
    protected float getBreakSpeed() {
        // Example: Efficiency III gives a factor of 1 + 0.5 × 3 = 2.5, and × 0.8 that is 2.0,
        // twice the inherited speed.
        return super.getBreakSpeed() * .8F * Drilling.speedFactor(enchants);
    }

    @Override
    public void onBlockBroken(class_2680 state) {
        if (field_11863 instanceof class_3218 sl) {
            // Drops are computed before removal because the loot lookup takes the block entity
            // still at that position.
            List<class_1799> drops = Drilling.drops(sl, breakingPos, state, enchants);
            field_11863.method_22352(breakingPos, false);

            // With this game rule off, the block is still removed but nothing drops.
            if (!field_11863.method_8450().method_8355(class_1928.field_19392)) {
                return;
            }

            class_243 at = class_243.method_24953(breakingPos);
            for (class_1799 stack : drops) {
                if (stack.method_7960()) {
                    continue;
                }
                class_1542 item = new class_1542(field_11863, at.field_1352, at.field_1351, at.field_1350, stack);
                // Items spawn motionless at the block centre with the default pickup delay.
                item.method_6988();
                item.method_18799(class_243.field_1353);
                field_11863.method_8649(item);
            }
        }
    }

    @Override
    public void write(class_2487 tag, boolean clientPacket) {
        // Stored under Drilling.ENCHANTS, the key RockCutterMovement reads back from the
        // contraption's block entity data.
        tag.method_10566(Drilling.ENCHANTS, enchants.method_10612());
        super.write(tag, clientPacket);
    }

    @Override
    protected void read(class_2487 tag, boolean clientPacket) {
        enchants = Drilling.enchantsOf(tag).method_10612();
        super.read(tag, clientPacket);
    }
}
