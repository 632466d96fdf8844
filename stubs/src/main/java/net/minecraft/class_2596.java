// Stand-in for Minecraft 1.20.1 net.minecraft.network.packet.Packet (intermediary class_2596): a message that writes itself and is applied to a listener.
package net.minecraft;

public interface class_2596<T> {
    void method_11052(class_2540 buf);
    void method_11054(T listener);
}
