// Stand-in for Minecraft 1.20.1 net.minecraft.server.world.EntityTrackingListener (intermediary class_5629): a
// player connection that follows entities.
package net.minecraft;

public interface class_5629 {
    class_3222 method_32311();
}
