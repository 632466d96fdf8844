// Stand-in for Minecraft 1.20.1 net.minecraft.world.gen.GeneratorOptions (intermediary class_5285):
// a new world's seed, structures flag and bonus-chest flag.
package net.minecraft;

public record class_5285(long seed, boolean generateStructures, boolean bonusChest) {}
