/*
 * Checks the leg positioner against leg hinges placed in the shared world. One test scrolls the
 * client's mouse over an aimed hinge and reads the rest offset back from the server-side block
 * entity. It covers both step sizes, the upper clamp and the reach limit. The other test uses the
 * positioner on a second hinge, changes its scroll option through reflection, and toggles the
 * still pose and the lock. The first test clears the held key, the client's hand and the aim in a
 * finally block, so tests that run later in the same game do not start with them set.
 */
package com.taltanix.striders.liw;

import static com.taltanix.striders.liw.Walkers.GAME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollOptionBehaviour;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3675;
import net.minecraft.class_3965;
import org.junit.jupiter.api.Test;

/** Job 6: the leg positioner poses joints by scrolling; clicks toggle still and lock; the scroll option picks leg or arm. */
class JointPoseTest {
    /**
     * A fixed position for the first test's hinge; joint() is valid only after a hinge has been
     * set there.
     */
    static final class_2338 JOINT = new class_2338(1142, 0, 0);

    static LegJointBlockEntity joint() {
        return (LegJointBlockEntity) GAME.world.method_8321(JOINT);
    }

    /** One wheel step over the aimed joint, as the client's mouse reports it, then the tick that delivers it. */
    static void scroll(double amount) {
        // Feeds the mouse's scroll callback the window handle and a vertical amount of one step;
        // the tick afterwards is what lets the server receive and apply it.
        GAME.client.field_1729.method_1598(GAME.client.method_22683().method_4490(), 0, amount);
        GAME.tick();
    }

    @Test
    void scrollingWithThePositionerPosesTheAimedJointWithinReachAndClamps() {
        Walkers.floor(1140, -5, 10, 10);
        Walkers.set(JOINT, LiwContent.LEG_HINGE.method_9564().method_11657(LegJointBlock.FACING, class_2350.field_11033));
        Walkers.stand(1142.5, 0, 4.5);
        GAME.player.method_6122(class_1268.field_5808, new class_1799(LiwContent.LEG_POSITIONER));
        // Both sides hold the positioner: the client-side player decides whether the scroll is
        // turned into a pose change, and the server-side player is checked when that change
        // arrives.
        GAME.client.field_1724.method_6122(class_1268.field_5808, new class_1799(LiwContent.LEG_POSITIONER));
        GAME.tick();
        // The aim is set by hand on the hinge's centre and south face, so the scroll reaches this
        // joint without the camera moving.
        GAME.client.field_1765 = new class_3965(class_243.method_24953(JOINT), class_2350.field_11035, JOINT, false);

        try {
            scroll(1);
            assertEquals(5, joint().restOffset());
            class_3675.PRESSED.add(341); // left control: steps of one
            // With the key held, one step back moves the offset by one, from 5 to 4, instead of by
            // the plain step.
            scroll(-1);
            class_3675.PRESSED.remove(341);
            assertEquals(4, joint().restOffset());
            // After twenty more plain steps the assertion expects exactly 90, so the offset stops
            // at an upper bound instead of growing with each step.
            for (int i = 0; i < 20; i++) scroll(1);
            assertEquals(90, joint().restOffset());

            Walkers.stand(1142.5, 0, 12.5); // 12 blocks off: the server ignores it
            GAME.client.field_1724.method_6122(class_1268.field_5808, new class_1799(LiwContent.LEG_POSITIONER));
            // The client still holds the positioner and scrolls down, but from 12 blocks away the
            // offset must stay at 90.
            scroll(-1);
            assertEquals(90, joint().restOffset());
        } finally {
            // The key is removed again here so that a failed assertion while it is held does not
            // leave it pressed for later tests.
            class_3675.PRESSED.remove(341);
            GAME.client.field_1724.method_6122(class_1268.field_5808, class_1799.field_8037);
            GAME.client.field_1765 = null;
        }
    }

    @Test
    void clicksToggleStillOnArmJointsAndTheLockSideAndTheScrollOptionPicksLegOrArm() throws ReflectiveOperationException {
        // Four blocks east of JOINT, so this hinge does not meet the first test's hinge in the
        // shared world.
        class_2338 at = JOINT.method_10069(4, 0, 0);
        Walkers.floor(1140, -5, 10, 10);
        Walkers.set(at, LiwContent.LEG_HINGE.method_9564().method_11657(LegJointBlock.FACING, class_2350.field_11034));
        Walkers.stand(1144.5, 0, 4.5);
        LegJointBlockEntity joint = (LegJointBlockEntity) GAME.world.method_8321(at);
        class_1799 positioner = new class_1799(LiwContent.LEG_POSITIONER);

        Walkers.use(at, positioner, false);
        assertFalse(joint.still(), "a leg joint has no still pose");
        // The field is private, so reflection reaches the ScrollOptionBehaviour, and its setValue
        // changes the option the way a scroll on it would.
        var field = LegJointBlockEntity.class.getDeclaredField("limbMode");
        field.setAccessible(true);
        @SuppressWarnings("unchecked") var option = (ScrollOptionBehaviour<LimbMode>) field.get(joint);
        // The edit count is read before the change; the assertion after it shows that switching
        // the limb mode registers an edit with LiwContent.
        int edits = LiwContent.edits();
        option.setValue(LimbMode.ARM.ordinal());
        assertEquals(LimbMode.ARM, joint.limbMode());
        assertTrue(joint.inArm());
        assertTrue(LiwContent.edits() > edits);
        // In arm mode each use with the positioner flips still, to true and then back to false.
        Walkers.use(at, positioner, false);
        assertTrue(joint.still());
        Walkers.use(at, positioner, false);
        assertFalse(joint.still());
        option.setValue(LimbMode.LEG.ordinal());
        assertFalse(joint.inArm());

        // A sneaking use with an empty hand toggles the lock: the first use locks the hinge to the
        // face below it, and the second clears it to null.
        Walkers.use(at, class_1799.field_8037, true);
        assertEquals(class_2350.field_11033, joint.locked(), "a lone hinge locks against the floor it sits on");
        assertEquals("taltanix_striders.joint.locked", WalkerAssembleTest.lastMessage());
        Walkers.use(at, class_1799.field_8037, true);
        assertNull(joint.locked());
    }
}
