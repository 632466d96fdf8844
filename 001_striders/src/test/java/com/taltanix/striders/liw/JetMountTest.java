/*
 * Runs one scenario in the shared game. It lays a floor, places four jet mounts in a row and
 * checks the plate shape each one takes. It then fits them with jet feet, climbing feet and casing
 * blocks, through server-side Walkers.use calls and through the client's clicks, and takes one
 * foot back off. Two small helpers read a mount's block entity and count the jet feet the player
 * carries, so each assertion reads state after a use or after a tick. The steps depend on their
 * order: each placement needs the row built so far, and the removal compares the foot count before
 * and after.
 */
package com.taltanix.striders.liw;

import static com.taltanix.striders.liw.Walkers.GAME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 5: jet mounts join into plates of up to three, take feet and blocks, and give them back. */
class JetMountTest {
    /**
     * The cast throws ClassCastException if the block entity found at the position is not a jet
     * mount's, so a failed placement shows up here rather than in an assertion.
     */
    static JetMountBlockEntity mount(class_2338 at) {
        return (JetMountBlockEntity) GAME.world.method_8321(at);
    }

    /**
     * Sums the counts of every matching stack in that list, so feet split over several slots count
     * together; the removal check compares this sum before and after.
     */
    static int jetFeet() {
        return GAME.player.method_31548().field_7547.stream().filter(s -> s.method_31574(LiwContent.JET_FOOT.method_8389()))
                .mapToInt(class_1799::method_7947).sum();
    }

    @Test
    void mountsJoinIntoPlatesTakeFeetOrBlocksAndGiveThemBack() {
        Walkers.floor(1130, -5, 10, 10);
        Walkers.stand(1134.5, 0, -3.5);
        GAME.player.method_36456(0);
        // Four mounts placed in a row on the floor, each beside the last along the plate's right.
        class_2338 first = new class_2338(1132, 0, -2);
        // A stack of four is used on the block below the first position, so the first mount sits
        // on the floor; the loop below then places from method_6047, so that stack must still hold
        // mounts.
        Walkers.use(first.method_10074(), new class_1799(LiwContent.JET_MOUNT, 4), false);
        // The direction is read from the placed state, not fixed, so the row follows whatever
        // facing the first mount took from where the player stands.
        class_2350 right = JetMountBlock.right(GAME.world.method_8320(first));
        class_2338[] row = {first, first.method_10093(right), first.method_10079(right, 2), first.method_10079(right, 3)};
        for (int i = 1; i < 4; i++) Walkers.use(row[i].method_10074(), GAME.player.method_6047(), false);
        // Four in a row give LEFT, MIDDLE, RIGHT and then SINGLE, which shows that a plate closes
        // at three mounts and the fourth starts on its own.
        assertEquals(JetMountBlock.Shape.LEFT, GAME.world.method_8320(row[0]).method_11654(JetMountBlock.SHAPE));
        assertEquals(JetMountBlock.Shape.MIDDLE, GAME.world.method_8320(row[1]).method_11654(JetMountBlock.SHAPE));
        assertEquals(JetMountBlock.Shape.RIGHT, GAME.world.method_8320(row[2]).method_11654(JetMountBlock.SHAPE));
        assertEquals(JetMountBlock.Shape.SINGLE, GAME.world.method_8320(row[3]).method_11654(JetMountBlock.SHAPE));

        // Two feet, so that a count of one afterwards shows exactly one was taken (2 → 1) and the
        // stack object is changed in place.
        class_1799 jets = new class_1799(LiwContent.JET_FOOT, 2);
        Walkers.use(row[0], jets, false);
        assertEquals(JetMountBlockEntity.Attachment.JET, mount(row[0]).attachment());
        assertEquals(1, jets.method_7947(), "the jet foot leaves the hand");
        // The client's click with another foot on the taken mount ends there: nothing is set down before it.
        GAME.tick();
        GAME.client.field_1724.method_6122(class_1268.field_5808, new class_1799(LiwContent.JET_FOOT));
        GAME.client.field_1761.method_2896(GAME.client.field_1724, class_1268.field_5808, ShipTools.hit(row[0], class_2350.field_11036));
        GAME.tick();
        // The server-side stack still holds one, and the position above the mount is checked with
        // method_26215, so the client's click neither used up a foot nor set one down as a block.
        assertEquals(1, jets.method_7947());
        assertTrue(GAME.world.method_8320(row[0].method_10084()).method_26215());
        // A climbing foot fits as a SPIKE attachment, while a casing is kept as a held block state
        // rather than as an attachment.
        Walkers.use(row[1], new class_1799(LiwContent.CLIMBING_FOOT), false);
        assertEquals(JetMountBlockEntity.Attachment.SPIKE, mount(row[1]).attachment());
        Walkers.use(row[2], new class_1799(LiwContent.KLAXIUM_CASING), false);
        assertEquals(LiwContent.KLAXIUM_CASING.method_9564(), mount(row[2]).held());
        Walkers.use(row[3], new class_1799(LiwContent.KLAXIUM_CASING), true);
        assertEquals(JetMountBlockEntity.Attachment.NONE, mount(row[3]).attachment(), "sneaking keeps the block in hand");
        // A positioner in the main hand passes the client's click on, so the jet foot in the other hand goes on.
        GAME.player.method_6122(class_1268.field_5808, new class_1799(LiwContent.LEG_POSITIONER));
        GAME.player.method_6122(class_1268.field_5810, new class_1799(LiwContent.JET_FOOT));
        GAME.tick();
        // The client's aim is set directly, so the raw right-button press and release below act on
        // the top face of the fourth mount; the tick after them lets the server apply the use.
        GAME.client.field_1765 = ShipTools.hit(row[3], class_2350.field_11036);
        PilotControlsTest.mouseButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, true);
        PilotControlsTest.mouseButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, false);
        GAME.tick();
        assertEquals(JetMountBlockEntity.Attachment.JET, mount(row[3]).attachment());

        // The count is taken before the removal, because other stacks may already hold jet feet.
        int carried = jetFeet();
        // A sneaking use with an empty hand clears the jet and hands back one foot, and the last
        // message must be the removal key.
        Walkers.use(row[0], class_1799.field_8037, true);
        assertEquals(JetMountBlockEntity.Attachment.NONE, mount(row[0]).attachment());
        assertEquals(carried + 1, jetFeet(), "the jet foot is back in the inventory");
        assertEquals("taltanix_striders.jet_mount.removed", WalkerAssembleTest.lastMessage());
    }
}
