// Stand-in for Minecraft 1.20.1 net.minecraft.command.CommandRegistryAccess (intermediary class_7157): registry
// access handed to command registration; the stand-in's commands read the static registries directly.
package net.minecraft;

public interface class_7157 {
}
