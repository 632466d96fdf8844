// Stand-in for Minecraft 1.20.1 net.minecraft.world.WorldAccess (intermediary class_1936): a world that can be read,
// written, notified and that plays sounds, particles and world events.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public interface class_1936 extends class_4538, class_1924, class_1945 {
    void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch);

    void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz);

    void method_20290(int eventId, class_2338 pos, int data);

    void method_8408(class_2338 pos, class_2248 sourceBlock);

    MinecraftServer method_8503();
}
