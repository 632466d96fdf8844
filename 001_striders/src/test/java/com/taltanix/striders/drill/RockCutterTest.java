/*
 * Drives rock cutters in the running game. The player places each one with a click, aimed by
 * moving the mouse and holding Shift or not, creative motors set by command turn it, and the test
 * ticks until every position of the cutting face from Drilling.face is empty. rock builds a floor
 * and a casing face, left counts what remains, dropped sums item counts in a box, and zombie puts
 * a target in the cut. One test calls the cutter's movement behaviour directly, as a contraption
 * would, and the last checks which items take digging enchantments.
 */
package com.taltanix.striders.drill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.taltanix.striders.liw.LiwContent;
import com.taltanix.striders.liw.PilotControlsTest;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1542;
import net.minecraft.class_1642;
import net.minecraft.class_1799;
import net.minecraft.class_1893;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3965;
import net.minecraft.class_746;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class RockCutterTest {
    static final Launcher GAME = Launcher.start(Path.of("").toAbsolutePath());
    /**
     * One shared cutter stack carrying Efficiency 2; the static block below writes the enchantment
     * into its tag.
     */
    static final class_1799 EFFICIENCY_2 = new class_1799(LiwContent.ROCK_CUTTER);

    static {
        // The enchantment list has one entry, id and level, stored under Drilling.ENCHANTS in the
        // stack's tag, where the cutter reads its enchantments.
        class_2487 efficiency = new class_2487();
        efficiency.method_10582("id", "minecraft:efficiency");
        efficiency.method_10569("lvl", 2);
        class_2499 list = new class_2499();
        list.add(efficiency);
        EFFICIENCY_2.method_7948().method_10566(Drilling.ENCHANTS, list);
    }

    /** The floor at y -1 and casing blocks (they drop as items) on the cutting face around (x, 0, z). */
    static List<class_2338> rock(int x, int z, class_2350 facing) {
        List<class_2338> face = Drilling.face(new class_2338(x, 0, z), facing);
        // The floor is a 7 by 7 square one block down, centred on (x, z), so the cutter and its
        // drops have ground to rest on.
        for (int dx = -3; dx <= 3; dx++)
            for (int dz = -3; dz <= 3; dz++) GAME.world.method_8652(new class_2338(x + dx, -1, z + dz), class_2246.field_10340.method_9564(), 3);
        for (class_2338 p : face) GAME.world.method_8652(p, LiwContent.KLAXIUM_CASING.method_9564(), 3);
        return face;
    }

    static long left(List<class_2338> face) {
        // Counts the face positions that still hold a block; zero means the whole face has been
        // cut.
        return face.stream().filter(p -> !GAME.world.method_8320(p).method_26215()).count();
    }

    static int dropped(class_238 box) {
        // Sums stack counts rather than counting entities, so one entity holding several items
        // counts each of them.
        return GAME.world.method_8390(class_1542.class, box, null).stream().mapToInt(i -> i.method_6983().method_7947()).sum();
    }

    static class_1642 zombie(double x, double y, double z) {
        class_1642 zombie = new class_1642(class_1299.field_6051, GAME.world);
        zombie.method_5814(x, y, z);
        GAME.world.method_8649(zombie);
        return zombie;
    }

    /** Turns the player by moving the mouse until it looks along yaw and pitch; the default sensitivity turns 0.15 degrees a pixel. */
    static void look(float yaw, float pitch) {
        class_746 me = GAME.client.field_1724;
        // Pixels needed equal the angle difference divided by 0.15: turning from yaw 0 to 90 moves
        // the cursor 600 pixels right.
        double x = GAME.client.field_1729.method_1603() + (yaw - me.method_36454()) / 0.15;
        double y = GAME.client.field_1729.method_1604() + (pitch - me.method_36455()) / 0.15;
        // The cursor move goes through the mouse callback as real input would, and two ticks let
        // the turn apply.
        GAME.client.field_1729.method_1600(GAME.client.method_22683().method_4490(), x, y);
        GAME.tick(2);
    }

    /** A cutter placed by the player's click on top of (x, y, z), turned by the mouse to look along yaw (0 looks south) and pitch, with Shift held or not. */
    static RockCutterBlockEntity place(int x, int y, int z, class_1799 stack, float yaw, float pitch, boolean sneak) {
        class_2338 on = new class_2338(x, y, z);
        GAME.player.method_6122(class_1268.field_5808, stack);
        look(yaw, pitch);
        // Shift is pressed and a tick passes before the click, so the sneak state is in place when
        // the block is placed.
        PilotControlsTest.key(GLFW.GLFW_KEY_LEFT_SHIFT, sneak);
        GAME.tick();
        // The click hits the top face at its centre, so the cutter lands on the block above.
        GAME.client.field_1761.method_2896(GAME.client.field_1724, class_1268.field_5808,
                new class_3965(class_243.method_24953(on).method_1031(0, 0.5, 0), class_2350.field_11036, on, false));
        PilotControlsTest.key(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        GAME.tick();
        // Shift is released afterwards so it does not carry into later input.
        return (RockCutterBlockEntity) GAME.world.method_8321(on.method_10084());
    }

    /** A creative motor at pos turning what it faces at speed rpm, set as a typed command does. */
    static void motor(class_2338 pos, class_2350 facing, int speed) {
        // For example, motor at (4200, 2, 10) facing down at 64 gives setblock 4200 2 10
        // create:creative_motor[facing=down]{ScrollValue:64}.
        GAME.command("setblock " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260()
                + " create:creative_motor[facing=" + facing.method_15434() + "]{ScrollValue:" + speed + "}");
    }

    @Test
    void aTurningCutterBreaksItsFaceWithItsEnchantmentsAndHurtsWhatIsInside() {
        // The two sites are 10 blocks apart on x, far enough for their drops to be counted apart.
        List<class_2338> fast = rock(4200, 10, class_2350.field_11033), slow = rock(4210, 10, class_2350.field_11033);
        // Placed sneaking while looking down, each faces down, into the stone; a motor above turns it.
        RockCutterBlockEntity enchanted = place(4200, 0, 10, EFFICIENCY_2.method_7972(), 0, 90, true), plain = place(4210, 0, 10, new class_1799(LiwContent.ROCK_CUTTER), 0, 90, true);
        assertEquals(class_2350.field_11033, enchanted.method_11010().method_11654(RockCutterBlock.FACING));
        assertTrue(enchanted.enchanted());
        // The zombie stands in the block the fast cutter occupies.
        class_1642 zombie = zombie(4200.5, 1, 10.5);
        motor(new class_2338(4200, 2, 10), class_2350.field_11033, 64);
        motor(new class_2338(4210, 2, 10), class_2350.field_11033, 64);

        int ticks = 0;
        while (left(fast) > 0 && ticks++ < 600) GAME.tick();
        assertEquals(0, left(fast));
        assertTrue(left(slow) > 0, "Efficiency cuts faster");
        // The box spans x 4197 to 4204, so only the fast site's drops are counted.
        assertEquals(9, dropped(new class_238(4197, -1, 7, 4204, 3, 14)));
        assertTrue(zombie.method_6032() < zombie.method_6063(), "the zombie inside the cutter was hurt");
        zombie.method_31472();
    }

    @Test
    void aCutterPlacedLookingWestFacesEastAndItsStoneDropsAsStone() {
        // Two layers of stone floor, so what the cutter drops from the upper one lands on the lower.
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -3; dz <= 2; dz++)
                for (int y = -2; y < 0; y++) GAME.world.method_8652(new class_2338(4250 + dx, y, 10 + dz), class_2246.field_10340.method_9564(), 3);
        look(0, 0);
        // Looking along yaw 90, west, without Shift, the cutter faces east, away from the player's
        // view; it sits on top of (4250, -1, 10).
        RockCutterBlockEntity cutter = place(4250, -1, 10, new class_1799(LiwContent.ROCK_CUTTER), 90, 0, false);
        assertEquals(class_2350.field_11034, cutter.method_11010().method_11654(RockCutterBlock.FACING));
        List<class_2338> face = Drilling.face(new class_2338(4251, 0, 10), class_2350.field_11034);
        for (class_2338 p : face) GAME.world.method_8652(p, class_2246.field_10340.method_9564(), 3);
        // The motor stands west of the cutter, on its back, facing east into it.
        motor(new class_2338(4249, 0, 10), class_2350.field_11034, 64);
        for (int ticks = 0; left(face) > 0 && ticks < 600; ticks++) GAME.tick();
        assertEquals(0, left(face));
        List<class_1542> drops = GAME.world.method_8390(class_1542.class, new class_238(4248, -2, 7, 4255, 3, 14), null);
        // Only the stone items are summed, so the stone face dropped stone.
        assertEquals(9, drops.stream().filter(i -> i.method_6983().method_31574(class_2246.field_10340.method_8389())).mapToInt(i -> i.method_6983().method_7947()).sum());
    }

    @Test
    void aMovingCutterBreaksTheBlockItEntersAndTheRingAround() {
        List<class_2338> face = rock(4231, 10, class_2350.field_11034);
        class_1642 zombie = zombie(4231.5, 0, 10.5);
        class_2487 data = new class_2487();
        data.method_10566(Drilling.ENCHANTS, Drilling.enchantsOf(EFFICIENCY_2));
        // The context sits at the origin with the cutter facing east and the Efficiency list in
        // its data, and a fresh contraption.
        MovementContext cutter = new MovementContext(GAME.world, class_2338.field_10980,
                LiwContent.ROCK_CUTTER.method_9564().method_11657(RockCutterBlock.FACING, class_2350.field_11034), data, new Contraption());
        cutter.position = new class_243(4230.5, 0.5, 10.5);
        // Moving 0.05 east a tick, the cutter at x 4230.5 heads into the face built at 4231.
        cutter.motion = cutter.relativeMotion = new class_243(0.05, 0, 0);
        MovementBehaviour behaviour = MovementBehaviour.REGISTRY.get(LiwContent.ROCK_CUTTER);

        // What the contraption does: the actor enters the block ahead, then ticks while it stalls.
        assertTrue(behaviour.isActive(cutter));
        behaviour.visitNewPosition(cutter, face.get(0));
        // Ticks while the actor stalls or blocks remain, up to 1000.
        for (int tick = 0; tick < 1000 && (cutter.stall || left(face) > 0); tick++) behaviour.tick(cutter);
        assertEquals(0, left(face));
        // Once the face is gone the cutter no longer stalls.
        assertFalse(cutter.stall);
        assertEquals(9, dropped(new class_238(4228, -1, 7, 4235, 3, 14)));
        assertTrue(zombie.method_6032() < zombie.method_6063());
        zombie.method_31472();
    }

    @Test
    void theCutterItemTakesDiggingEnchantmentsAndOtherBlockItemsDoNot() {
        // Both are block items, but only the cutter's stack is accepted by field_9131.
        assertTrue(class_1893.field_9131.method_8192(new class_1799(LiwContent.ROCK_CUTTER)));
        assertFalse(class_1893.field_9131.method_8192(new class_1799(LiwContent.BOREHEAD_BEARING)));
    }
}
