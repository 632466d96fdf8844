/*
 * Two start-up checks on the shared game. The first checks that every vessel kind has a registered
 * block and item, with the item in the striders tab. The second places a casing east of an
 * up-facing leg hinge and expects the hinge to face east afterwards.
 */
package com.taltanix.striders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.taltanix.striders.liw.LegJointBlock;
import com.taltanix.striders.liw.LiwContent;
import com.taltanix.striders.vessel.VKind;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_1268;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3965;
import net.minecraft.class_481;
import net.minecraft.class_7923;
import org.junit.jupiter.api.Test;

class StartTest {
    static final Launcher GAME = Launcher.start(Path.of("").toAbsolutePath());

    @Test
    void vesselBlocksAreRegisteredAndInTheStridersTab() {
        // Fixing the count at 15 makes any kind added or removed fail here first.
        assertEquals(15, VKind.values().length);
        // The creative screen fills the tab's entries; the list read below depends on it.
        new class_481(GAME.client.field_1724);
        List<class_1792> tab = Striders.TAB.method_47313().stream().map(class_1799::method_7909).toList();
        for (VKind kind : VKind.values()) {
            var block = class_7923.field_41175.method_10223(Striders.id(kind.id));
            var item = class_7923.field_41178.method_10223(Striders.id(kind.id));
            // A kind whose id resolves to class_2246.field_10124, or gives a null default state,
            // fails here.
            assertTrue(block.method_9564() != null && block != net.minecraft.class_2246.field_10124, kind.id);
            assertTrue(tab.contains(item), kind.id + " in the striders tab");
        }
    }

    @Test
    void placingABlockBesideAJointTurnsIt() {
        class_2338 joint = new class_2338(10, 0, 10);
        GAME.world.method_8652(joint, LiwContent.LEG_HINGE.method_9564().method_11657(LegJointBlock.FACING, class_2350.field_11036), 3);
        GAME.player.method_6122(class_1268.field_5808, new class_1799(LiwContent.KLAXIUM_CASING));
        // A right click on the ground's top east of the joint places the casing there.
        class_2338 ground = new class_2338(11, -1, 10);
        // The hit vector is the ground block's centre raised half a block, the middle of its top
        // face.
        GAME.player.field_13974.method_14262(GAME.player, GAME.world, GAME.player.method_6047(), class_1268.field_5808,
                new class_3965(class_243.method_24953(ground).method_1031(0, 0.5, 0), class_2350.field_11036, ground, false));
        assertEquals(LiwContent.KLAXIUM_CASING, GAME.world.method_8320(joint.method_10078()).method_26204());
        assertEquals(class_2350.field_11034, GAME.world.method_8320(joint).method_11654(LegJointBlock.FACING));
    }
}
