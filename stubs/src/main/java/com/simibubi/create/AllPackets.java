// Stand-in for Create 6 com.simibubi.create.AllPackets: Create's packet channel. A packet sent to the server goes
// through the in-process connection (Fabric networking) on one channel, led by its kind, and is handled on the server
// for its player: a schematic place prints the schematic, a clear menu empties the ghost slots of the open menu.
package com.simibubi.create;

import com.simibubi.create.content.schematics.packet.SchematicPlacePacket;
import com.simibubi.create.foundation.gui.menu.ClearMenuPacket;
import com.simibubi.create.foundation.gui.menu.GhostItemMenu;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

public final class AllPackets {
    private static final class_2960 ID = new class_2960("create", "main");
    private static final int SCHEMATIC_PLACE = 0, CLEAR_MENU = 1;
    private static final Channel CHANNEL = new Channel();

    private AllPackets() {}

    public static Channel getChannel() {
        return CHANNEL;
    }

    /** Create's start: the server side of the channel. */
    static void registerPackets() {
        ServerPlayNetworking.registerGlobalReceiver(ID, (server, player, handler, buf, sender) -> {
            if (buf.readByte() == SCHEMATIC_PLACE) new SchematicPlacePacket(buf).handle(player);
            else if (player.field_7512 instanceof GhostItemMenu<?> menu) menu.clearContents();
        });
    }

    /** Stands in for Create's SimpleChannel. */
    public static final class Channel {
        public void sendToServer(Object packet) {
            class_2540 buf = PacketByteBufs.create();
            if (packet instanceof SchematicPlacePacket place) {
                buf.writeByte(SCHEMATIC_PLACE);
                place.write(buf);
            } else if (packet instanceof ClearMenuPacket) {
                buf.writeByte(CLEAR_MENU);
            } else {
                throw new IllegalArgumentException("Not a packet of Create's channel: " + packet);
            }
            ClientPlayNetworking.send(ID, buf);
        }
    }
}
