/*
 * Places a borehead bearing, mounts a contraption whose storage is a single slot of ten items, and
 * turns it with a creative motor set by command. The test reads the speed and the interpolated
 * head angle over ticks, then breaks the motor and checks that the speed drops to zero. Last, it
 * extracts through the bearing's sided item lookup and checks that the count leaves the mounted
 * slot. Slot is a 64-item single-variant storage that the test fills by setting its fields
 * directly.
 */
package com.taltanix.striders.drill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.ControlledContraptionEntity;
import com.taltanix.striders.liw.LiwContent;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.base.CombinedSlottedStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleVariantStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import org.junit.jupiter.api.Test;

class BoreheadBearingTest {
    /**
     * Started once for the class from the working directory; every test here uses its world.
     */
    static final Launcher GAME = Launcher.start(Path.of("").toAbsolutePath());

    static final class Slot extends SingleVariantStorage<ItemVariant> {
        @Override protected ItemVariant getBlankVariant() { return ItemVariant.blank(); }
        @Override protected long getCapacity(ItemVariant variant) { return 64; }
    }

    @Test
    void theBearingTurnsItsHeadAtAQuarterSpeedBackwardsAndExposesItsItems() {
        class_2338 at = new class_2338(4300, 0, 10);
        GAME.world.method_8652(at, LiwContent.BOREHEAD_BEARING.method_9564(), 3);
        BoreheadBearingBlockEntity bearing = (BoreheadBearingBlockEntity) GAME.world.method_8321(at);
        // Before anything is mounted the bearing offers no item storage from above.
        assertNull(ItemStorage.SIDED.find(GAME.world, at, class_2350.field_11036), "nothing mounted yet");

        Slot slot = new Slot();
        slot.variant = ItemVariant.of(class_1802.field_8794);
        slot.amount = 10;
        Contraption head = new Contraption();
        // The slot is wrapped as the contraption's whole item storage, so any extraction through
        // the bearing has to come out of it.
        head.getStorage().setAllItems(new CombinedSlottedStorage<>(List.of(slot)));
        bearing.attach(new ControlledContraptionEntity(head));
        // A creative motor at 8 rpm on the bearing's back (it faces down).
        GAME.command("setblock 4300 1 10 create:creative_motor[facing=down]{ScrollValue:8}");
        GAME.tick();
        assertEquals(8f, bearing.getSpeed());
        // The angle is read at partial tick 0, so the two readings are whole ticks apart.
        float angle = bearing.interpolatedAngle(0);
        GAME.tick(10);
        // 8 rpm turns a bearing 2.4 degrees a tick; the borehead turns -0.6.
        assertEquals(angle - 6f, bearing.interpolatedAngle(0), 1e-4);
        GAME.command("setblock 4300 1 10 minecraft:air"); // the motor broken
        GAME.tick();
        assertEquals(0f, bearing.getSpeed());

        // The extraction only takes effect because the transaction is committed before it closes.
        try (Transaction t = Transaction.openOuter()) {
            assertEquals(4, ItemStorage.SIDED.find(GAME.world, at, class_2350.field_11036).extract(ItemVariant.of(class_1802.field_8794), 4, t));
            t.commit();
        }
        // Four of the ten items left the mounted slot.
        assertEquals(6, slot.amount);
    }
}
