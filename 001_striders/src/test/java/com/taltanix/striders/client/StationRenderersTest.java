/*
 * Checks three station renderers. Pilot control levers tilt toward the held keys and ease over
 * real time between frames. A jet mount draws the block it holds along its shown aim, and a row of
 * nameplates draws its text once from the row's left end, outlined and fully bright only when
 * glowing. Each test places blocks in the server world and ticks, then edits and renders the
 * client-side block entities.
 */
package com.taltanix.striders.client;

import static com.taltanix.striders.client.Draw.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.taltanix.striders.liw.JetMountBlockEntity;
import com.taltanix.striders.liw.LiwContent;
import com.taltanix.striders.liw.NameplateBlock;
import com.taltanix.striders.liw.NameplateBlockEntity;
import com.taltanix.striders.liw.PilotControlsBlockEntity;
import com.taltanix.striders.liw.SimpleFacingBlock;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_327;
import net.minecraft.class_776;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class StationRenderersTest {

    /** The lever's tilt in degrees, from its drawn y axis (controls facing north). */
    private static float tilt(Placed lever) {
        // Tilt is the angle of the lever's y axis toward −z; a y axis of (0, 0.707, −0.707) gives
        // atan2(0.707, 0.707) = 45 degrees.
        return (float) Math.toDegrees(Math.atan2(-lever.y().z, lever.y().y));
    }

    @Test
    void pilotControlLeversEaseTowardTheHeldKeys() throws InterruptedException {
        class_2338 at = new class_2338(8100, 0, 10);
        GAME.world.method_8652(at, LiwContent.PILOT_CONTROLS.method_9564().method_11657(SimpleFacingBlock.FACING, class_2350.field_11043), 3);
        ((PilotControlsBlockEntity) GAME.world.method_8321(at)).keys = 4;
        GAME.tick();
        PilotControlsBlockEntity controls = (PilotControlsBlockEntity) MC.field_1687.method_8321(at);
        mark(10, PilotControlsRenderer.PARTS);
        // Steering left: the launcher's first frame set the left lever back and the right one forward.
        List<Placed> levers = levers(controls);
        assertEquals(-45, tilt(levers.get(0)), 1e-3);
        assertEquals(45, tilt(levers.get(1)), 1e-3);
        // Steering right: 50 ms later each lever has moved toward the other end, not reached it.
        controls.keys = 8;
        Thread.sleep(50);
        levers = levers(controls);
        assertTrue(tilt(levers.get(0)) > -45 && tilt(levers.get(0)) < 45, "left " + tilt(levers.get(0)));
        assertTrue(tilt(levers.get(1)) > -45 && tilt(levers.get(1)) < 45, "right " + tilt(levers.get(1)));
        // The levers stay mirror images while easing.
        assertEquals(-tilt(levers.get(0)), tilt(levers.get(1)), 1e-3);
    }

    /**
     * The first placement of parts 10 and 11 are the left and right levers.
     */
    private static List<Placed> levers(PilotControlsBlockEntity controls) {
        var cut = render(controls, 1).vertices(class_1921.method_23581());
        return List.of(placed(cut, 10).get(0), placed(cut, 11).get(0));
    }

    @Test
    void jetMountDrawsWhatItHoldsAlongItsAim() {
        class_2338 at = new class_2338(8110, 0, 10);
        GAME.world.method_8652(at, LiwContent.JET_MOUNT.method_9564(), 3);
        GAME.tick();
        JetMountBlockEntity mount = (JetMountBlockEntity) MC.field_1687.method_8321(at);
        List<class_776.Drawn> drawn = MC.method_1541().drawn;
        // Cleared so only this render's block draws are counted.
        drawn.clear();
        render(mount, 1);
        assertTrue(drawn.isEmpty(), "an empty mount draws nothing");

        use(at, new class_1799(LiwContent.JET_FOOT));
        ((JetMountBlockEntity) GAME.world.method_8321(at)).aim(2, 1);
        // After 60 ticks only 0.7^60, about 5e-10, of the turn is left, far inside the 1e-5
        // tolerance below.
        GAME.tick(60); // the shown aim eases 30% of the way a tick
        drawn.clear();
        render(mount, 1);
        class_2680 state = mount.method_11010();
        assertEquals(LiwContent.JET_FOOT.method_9564(), drawn.get(0).state());
        // aim(2, 1) is expected to show as engineTransform(state, 30, 15).
        assertTrue(drawn.get(0).pose().equals(JetMountBlockEntity.engineTransform(state, 30, 15), 1e-5f), "jet laid along the aim");

        // Sneaking with an empty hand takes the jet out, so the casing can go in next.
        GAME.player.method_5660(true);
        use(at, class_1799.field_8037);
        GAME.player.method_5660(false);
        use(at, new class_1799(LiwContent.KLAXIUM_CASING));
        drawn.clear();
        render(mount, 1);
        assertEquals(LiwContent.KLAXIUM_CASING.method_9564(), drawn.get(0).state());
    }

    @Test
    void nameplateRowDrawsItsTextOnceAcrossTheRowOutlinedWhenGlowing() {
        class_2680 south = LiwContent.NAMEPLATES.get(0).method_9564().method_11657(NameplateBlock.field_11177, class_2350.field_11035);
        List<NameplateBlockEntity> row = new java.util.ArrayList<>();
        // Three south-facing plates side by side at x 8120 to 8122 form one row.
        for (int i = 0; i < 3; i++) GAME.world.method_8652(new class_2338(8120 + i, 1, 10), south, 3);
        GAME.tick();
        for (int i = 0; i < 3; i++) {
            // Name and colour are set on the client entities the renderer reads.
            NameplateBlockEntity plate = (NameplateBlockEntity) MC.field_1687.method_8321(new class_2338(8120 + i, 1, 10));
            plate.name = "HELLO";
            plate.textColor = class_1767.field_7964;
            row.add(plate);
        }
        List<class_327.Drawn> drawn = MC.field_1772.drawn;
        drawn.clear();
        row.forEach(p -> render(p, 1));
        // The other two plates draw nothing, as the text spans the whole row.
        assertEquals(1, drawn.size(), "only the row's left end draws");
        class_327.Drawn text = drawn.get(0);
        assertEquals("HELLO", text.text());
        assertNull(text.outlineColor());
        assertEquals(LIGHT, text.light());
        // Centred on the row's middle panel, on the plate's face, upright and at most 1/18 of a block a pixel.
        float w = 5 * class_327.CHAR_WIDTH;
        // The text's centre maps to x 1.5, the middle of the three-block row measured from the
        // left plate.
        assertEquals(0, text.matrix().transformPosition(new Vector3f(text.x() + w / 2, text.y() + 4, 0)).distance(1.5f, 0.5f, 0.13f), 1e-4);
        // A step of one text pixel right and one down becomes 1/18 of a block right and up, so y
        // is flipped to keep the text upright.
        assertEquals(0, text.matrix().transformDirection(new Vector3f(1, -1, 0)).distance(1 / 18f, 1 / 18f, 0), 1e-5);

        // Glowing: full brightness, outlined in 0.4 of the dye's colour; black gets a pale outline.
        drawn.clear();
        row.get(0).glowing = true;
        render(row.get(0), 1);
        // The second render uses black, the dye that gets the fixed pale outline.
        row.get(0).textColor = class_1767.field_7963;
        render(row.get(0), 1);
        int red = class_1767.field_7964.method_16357();
        // Each colour channel of the dye scaled by 0.4, with full alpha.
        assertEquals(0xFF000000 | (int) ((red >> 16 & 255) * .4) << 16 | (int) ((red >> 8 & 255) * .4) << 8 | (int) ((red & 255) * .4),
                drawn.get(0).outlineColor());
        // 15728880 is 0xF000F0, the same full-bright light the lit wheel lamp uses.
        assertEquals(15728880, drawn.get(0).light());
        assertEquals(0xFFF0EBCC, drawn.get(1).outlineColor());
    }
}
