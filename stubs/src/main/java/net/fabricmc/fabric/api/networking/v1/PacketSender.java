// Stand-in for Fabric API net.fabricmc.fabric.api.networking.v1.PacketSender: where a receiver can
// send its answer (back to the side the packet came from).
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_2540;
import net.minecraft.class_2960;

@FunctionalInterface
public interface PacketSender {
    void sendPacket(class_2960 channel, class_2540 buf);
}
