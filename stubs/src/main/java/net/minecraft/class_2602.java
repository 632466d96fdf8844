// Stand-in for Minecraft 1.20.1 net.minecraft.network.listener.ClientPlayPacketListener (intermediary class_2602): the client side that applies play packets.
package net.minecraft;

public interface class_2602 {
    void method_11094(class_2622 packet);
}
