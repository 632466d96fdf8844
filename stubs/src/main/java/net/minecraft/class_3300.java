// Stand-in for Minecraft 1.20.1 net.minecraft.resource.ResourceManager (intermediary class_3300):
// only passed to reload listeners here; nothing reads resources through it.
package net.minecraft;

public interface class_3300 {
}
