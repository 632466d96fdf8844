/*
 * Checks red nameplates placed as rows on the south face of a three-stone wall. The checks cover
 * how the row takes LEFT, MIDDLE and RIGHT positions, naming through the client's editor on an
 * assembled static ship, and dye, glow ink, ink and wax spreading over the whole row. They also
 * show wax blocking further changes and a new end panel taking the row's colour and wax.
 * Server-side uses go straight to the player's interaction handler, while client clicks and the
 * name packet need a tick before the server's block entities show the result. The tests share one
 * world, so each builds its wall at its own x.
 */
package com.taltanix.striders.liw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltanix.striders.client.NameplateScreen;

import io.netty.buffer.Unpooled;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_1268;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3965;
import net.minecraft.class_7923;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.core.api.ships.ServerShip;
import org.valkyrienskies.core.impl.ShipWorld;
import org.valkyrienskies.mod.common.assembly.ShipAssembler;

class NameplateTest {
    static final Launcher GAME = Launcher.start(Path.of("").toAbsolutePath());
    /**
     * The red plate is taken by the dye colour's ordinal, so NAMEPLATES must be ordered by dye
     * ordinal.
     */
    static final NameplateBlock RED = LiwContent.NAMEPLATES.get(class_1767.field_7964.ordinal());

    /** Floor, a wall of three stones at z, and the player (both sides) standing south of it. */
    static List<class_2338> wallAt(int x0, int z) {
        // For example, wallAt(4000, 10) lays a 7 × 7 floor at y −1, puts stones at x 4000 to 4002,
        // z 10, and stands both players at (4001.5, 0, 13.5), centred and 3.5 blocks south.
        List<class_2338> wall = new ArrayList<>();
        for (int x = x0 - 2; x <= x0 + 4; x++)
            for (int dz = -2; dz <= 4; dz++) GAME.world.method_8652(new class_2338(x, -1, z + dz), class_2246.field_10340.method_9564(), 3);
        for (int x = x0; x < x0 + 3; x++) {
            wall.add(new class_2338(x, 0, z));
            GAME.world.method_8652(wall.get(wall.size() - 1), class_2246.field_10340.method_9564(), 3);
        }
        GAME.player.method_5814(x0 + 1.5, 0, z + 3.5);
        GAME.client.field_1724.method_5814(x0 + 1.5, 0, z + 3.5);
        GAME.player.method_5660(false);
        return wall;
    }

    /** A server-side right click on a block face with the stack in the main hand. */
    static void use(class_1799 held, class_2338 pos, class_2350 side) {
        GAME.player.method_6122(class_1268.field_5808, held);
        // The hit point is the block's centre plus half of the side's normal, which is the centre
        // of that face; the south face of (4000, 0, 10) gives (4000.5, 0.5, 11.0). The held stack
        // itself is used, so callers read its count afterwards.
        GAME.player.field_13974.method_14262(GAME.player, GAME.world, held, class_1268.field_5808,
                new class_3965(class_243.method_24953(pos).method_1019(class_243.method_24954(side.method_10163()).method_1021(0.5)), side, pos, false));
    }

    static NameplateBlockEntity plate(class_2338 pos) {
        return (NameplateBlockEntity) GAME.world.method_8321(pos);
    }

    @Test
    void aRowOnAShipIsNamedThroughTheScreenAndNamesTheShip() {
        List<class_2338> blocks = wallAt(4000, 10);
        class_1799 plates = new class_1799(RED, 3);
        // The loop walks over a copy because it appends to blocks; entries 3 to 5 end up as the
        // three panels south of the wall.
        for (class_2338 w : new ArrayList<>(blocks)) {
            use(plates, w, class_2350.field_11035);
            blocks.add(w.method_10072());
        }
        // Three uses take all three plates (3 → 0), one per panel.
        assertEquals(0, plates.method_7947());
        assertEquals(List.of(NameplateBlock.Position.LEFT, NameplateBlock.Position.MIDDLE, NameplateBlock.Position.RIGHT),
                blocks.subList(3, 6).stream().map(p -> GAME.world.method_8320(p).method_11654(NameplateBlock.POSITION)).toList());

        // The wall and panels become one ship, made static so it stays put; each panel's world
        // centre is mapped into ship space to find the block positions the client clicks on and
        // the block entities read later.
        ServerShip ship = ShipAssembler.assembleToShip(GAME.world, blocks, 1.0);
        ShipWorld.of(GAME.world).getShipById(ship.getId()).setStatic(true);
        List<class_2338> panels = blocks.subList(3, 6).stream().map(p -> {
            Vector3d s = ship.getWorldToShip().transformPosition(new Vector3d(p.method_10263() + .5, .5, p.method_10260() + .5));
            return class_2338.method_49637(s.x, s.y, s.z);
        }).toList();
        GAME.tick();

        // The client's right click on the rightmost panel opens the editor for the whole row.
        GAME.client.field_1724.method_6122(class_1268.field_5808, class_1799.field_8037);
        GAME.client.field_1761.method_2896(GAME.client.field_1724, class_1268.field_5808,
                new class_3965(class_243.method_24953(panels.get(2)), class_2350.field_11035, panels.get(2), false));
        NameplateScreen screen = assertInstanceOf(NameplateScreen.class, GAME.client.field_1755);
        long window = GAME.client.method_22683().method_4490();
        "  Red Rover ".chars().forEach(c -> GAME.client.field_1774.charTyped(window, c, 0));
        double scale = GAME.client.method_22683().method_4495();
        // Done lies at the screen's centre x and 30 GUI pixels below its centre, scaled to window
        // pixels; the press alone closes the screen.
        GAME.client.field_1729.method_1600(window, screen.field_22789 / 2.0 * scale, (screen.field_22790 / 2.0 + 30) * scale);
        GAME.client.field_1729.method_1601(window, 0, 1, 0); // Done
        assertNull(GAME.client.field_1755);
        GAME.tick();

        for (class_2338 p : panels) assertEquals("Red Rover", plate(p).name);
        assertTrue(ship.toString().contains("'Red-Rover'"), ship.toString());
        // The extra tick lets the client's world receive the name on the middle panel.
        GAME.tick();
        assertEquals("Red Rover", ((NameplateBlockEntity) GAME.client.field_1687.method_8321(panels.get(1))).name);
    }

    @Test
    void dyeGlowAndWaxChangeTheWholeRowAndWaxLocksIt() {
        List<class_2338> wall = wallAt(4010, 10);
        for (class_2338 w : wall) use(new class_1799(RED), w, class_2350.field_11035);
        class_2338 first = wall.get(0).method_10072(), last = wall.get(2).method_10072();

        class_1799 blue = new class_1799(class_7923.field_41178.method_10223(new class_2960("blue_dye")), 2);
        // Blue dye used on the right end recolours the whole row; the second use on the left end
        // finds blue already set, so only one of the two dyes is used (2 → 1).
        use(blue, last, class_2350.field_11035);
        use(blue, first, class_2350.field_11035); // the same colour again is kept
        assertEquals(1, blue.method_7947());
        assertEquals(class_1767.field_7966, plate(first).textColor);

        class_1799 glow = new class_1799(class_1802.field_28410, 2), ink = new class_1799(class_1802.field_8794);
        // Glow ink works the same way: one of the two is used, both ends glow, and ink then clears
        // the glow row-wide and is used up (1 → 0).
        use(glow, last, class_2350.field_11035);
        use(glow, first, class_2350.field_11035); // already glowing: kept
        assertEquals(1, glow.method_7947());
        assertTrue(plate(first).glowing && plate(last).glowing);
        use(ink, first, class_2350.field_11035);
        assertFalse(plate(last).glowing);
        assertEquals(0, ink.method_7947());

        // A packet for the right end renames the left end too; leading spaces are stripped and 60
        // characters are cut to 48.
        name(last, "  " + "x".repeat(60));
        assertEquals("x".repeat(48), plate(first).name); // stripped, then cut to 48

        class_1799 wax = new class_1799(class_1802.field_20414);
        use(wax, last, class_2350.field_11035);
        // After wax, glow ink on the left end and a rename both leave the row as it was, so wax
        // blocks later changes.
        assertTrue(plate(first).waxed && plate(last).waxed);
        use(new class_1799(class_1802.field_28410), first, class_2350.field_11035);
        name(first, "Other");
        assertFalse(plate(last).glowing);
        assertEquals("x".repeat(48), plate(last).name);
    }

    @Test
    void aPanelSetAtTheLeftEndOfADyedWaxedRowTakesItsColourAndWax() {
        List<class_2338> wall = wallAt(4020, 10);
        // Only the two eastern stones get plates, and that row is dyed blue and waxed before the
        // client places a third plate.
        for (class_2338 w : wall.subList(1, 3)) use(new class_1799(RED), w, class_2350.field_11035);
        use(new class_1799(class_7923.field_41178.method_10223(new class_2960("blue_dye"))), wall.get(1).method_10072(), class_2350.field_11035);
        use(new class_1799(class_1802.field_20414), wall.get(1).method_10072(), class_2350.field_11035);
        GAME.tick();

        // The client's click sets a panel on the wall west of the row, its left end.
        GAME.player.method_6122(class_1268.field_5808, new class_1799(RED));
        GAME.client.field_1724.method_6122(class_1268.field_5808, new class_1799(RED));
        // The client aims at the centre of the south face of the western stone, so the new plate
        // becomes the row's left end.
        GAME.client.field_1761.method_2896(GAME.client.field_1724, class_1268.field_5808,
                new class_3965(class_243.method_24953(wall.get(0)).method_1031(0, 0, 0.5), class_2350.field_11035, wall.get(0), false));
        GAME.tick();
        NameplateBlockEntity added = plate(wall.get(0).method_10072());
        assertEquals(class_1767.field_7966, added.textColor);
        assertTrue(added.waxed);
    }

    /** The name packet as the editor sends it. */
    static void name(class_2338 pos, String name) {
        // The buffer holds the panel's position and then the name, in the order the server reads
        // it; the tick delivers the packet before the caller's assertions.
        class_2540 buf = new class_2540(Unpooled.buffer());
        buf.method_10807(pos);
        buf.method_10788(name, 192);
        ClientPlayNetworking.send(NameplateBlockEntity.CHANNEL, buf);
        GAME.tick();
    }
}
