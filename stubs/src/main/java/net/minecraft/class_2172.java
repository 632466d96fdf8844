// Stand-in for Minecraft 1.20.1 net.minecraft.command.CommandSource (intermediary class_2172): who runs a command.
package net.minecraft;

public interface class_2172 {
    boolean method_9259(int level);
}
