// Stand-in for Create 6 com.simibubi.create.content.schematics.packet.SchematicPlacePacket: asks the server to print
// the given schematic stack; the server reads the owner's uploaded file (schematics/uploaded/<Owner>/<File>, a
// structure file) and places its blocks, with their block data, at the stack's anchor. Rotation and mirror are not
// applied.
package com.simibubi.create.content.schematics.packet;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2507;
import net.minecraft.class_2512;
import net.minecraft.class_2540;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

public record SchematicPlacePacket(class_1799 stack) {

    public SchematicPlacePacket(class_2540 buf) {
        this(buf.method_10819());
    }

    public void write(class_2540 buf) {
        buf.method_10793(stack);
    }

    /** On the server, for the player who sent it. A file that cannot be read prints nothing. */
    public void handle(class_3222 player) {
        class_2487 tag = stack.method_7948();
        Path file = player.field_13995.method_3831().toPath().resolve("schematics/uploaded")
                .resolve(tag.method_10558("Owner")).resolve(tag.method_10558("File"));
        class_2487 schematic;
        try {
            schematic = class_2507.method_30613(file.toFile());
        } catch (IOException e) {
            return;
        }
        class_3218 world = player.method_51469();
        class_2338 anchor = class_2512.method_10691(tag.method_10562("Anchor"));
        class_2499 palette = schematic.method_10554("palette", 10);
        List<class_2680> states = new ArrayList<>();
        for (int i = 0; i < palette.size(); i++) {
            states.add(class_2512.method_10681(class_7923.field_41175.method_46771(), palette.method_10602(i)));
        }
        class_2499 blocks = schematic.method_10554("blocks", 10);
        List<class_2338> placed = new ArrayList<>();
        for (int i = 0; i < blocks.size(); i++) {
            class_2487 block = blocks.method_10602(i);
            class_2499 at = block.method_10554("pos", 3);
            class_2338 pos = anchor.method_10069(at.method_10600(0), at.method_10600(1), at.method_10600(2));
            world.method_8652(pos, states.get(block.method_10550("state")), 2);
            class_2586 be = world.method_8321(pos);
            if (be != null && block.method_10545("nbt")) {
                class_2487 data = be.method_38244();
                class_2487 saved = block.method_10562("nbt");
                for (String key : saved.method_10541()) data.method_10566(key, saved.method_10580(key).method_10707());
                be.method_11014(data);
                be.method_5431();
            }
            placed.add(pos);
        }
        for (class_2338 pos : placed) world.method_8408(pos, world.method_8320(pos).method_26204());
    }
}
