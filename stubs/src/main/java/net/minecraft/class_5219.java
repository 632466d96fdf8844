// Stand-in for Minecraft 1.20.1 net.minecraft.world.SaveProperties (intermediary class_5219): the saved level's
// properties; only its name is read.
package net.minecraft;

@FunctionalInterface
public interface class_5219 {
    String method_150();
}
