// Stand-in for Minecraft 1.20.1 net.minecraft.particle.ParticleEffect (intermediary class_2394): a particle to spawn.
package net.minecraft;

public interface class_2394 {
    // the particle type id, e.g. "minecraft:flame"
    String method_10293();
}
