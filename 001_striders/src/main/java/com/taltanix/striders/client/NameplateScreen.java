/*
 * Provides the nameplate name editor. register installs a hook on the block that opens this screen
 * for a position, prefilled with the name read from the client world's block entity. Pressing Done
 * or Enter writes the position and the typed text to a buffer, sends it on the nameplate channel,
 * and closes the screen.
 */
package com.taltanix.striders.client;

import com.taltanix.striders.liw.NameplateBlock;
import com.taltanix.striders.liw.NameplateBlockEntity;

import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** Type the name, press Done. */
public class NameplateScreen extends class_437 {
    private final class_2338 pos;
    private final String start;
    private class_342 box;

    private NameplateScreen(class_2338 pos, String start) {
        super(class_2561.method_43471("taltanix_striders.nameplate.edit"));
        this.pos = pos;
        this.start = start;
    }

    public static void register() {
        // register must run on the client before the block's clientEdit hook can open this screen.
        NameplateBlock.clientEdit = pos -> {
            class_310 mc = class_310.method_1551();
            // With no world loaded, or another kind of entity at the position, the box starts
            // empty.
            String now = mc.field_1687 != null && mc.field_1687.method_8321(pos) instanceof NameplateBlockEntity be
                    ? be.name : "";
            mc.method_1507(new NameplateScreen(pos, now));
        };
    }

    @Override
    protected void method_25426() {
        box = new class_342(field_22793, field_22789 / 2 - 110, field_22790 / 2 - 10, 220, 20, field_22785);
        // The box accepts at most 48 characters, which is tighter than the 192 allowed when the
        // text is written below.
        box.method_1880(48);
        box.method_1852(start);
        method_37063(box);
        method_48265(box);
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), b -> done())
                .method_46434(field_22789 / 2 - 50, field_22790 / 2 + 20, 100, 20)
                .method_46431());
    }

    private void done() {
        class_2540 buf = new class_2540(Unpooled.buffer());
        buf.method_10807(pos);
        // The text follows the position with a 192-character limit, so the reader must take the
        // fields in this same order.
        buf.method_10788(box.method_1882(), 192);
        ClientPlayNetworking.send(NameplateBlockEntity.CHANNEL, buf);
        // Closing right after sending means one press sends one packet.
        method_25419();
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // 257 and 335 are the GLFW codes for Enter and keypad Enter, so both confirm exactly like
        // the Done button.
        if (key == 257 || key == 335) { // enter
            done();
            return true;
        }
        return super.method_25404(key, scan, mods);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partial) {
        method_25420(g);
        g.method_27534(field_22793, field_22785, field_22789 / 2, field_22790 / 2 - 30, 0xFFFFFF);
        super.method_25394(g, mouseX, mouseY, partial);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
