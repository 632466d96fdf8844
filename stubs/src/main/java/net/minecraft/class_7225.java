// Stand-in for Minecraft 1.20.1 net.minecraft.registry.RegistryWrapper (intermediary class_7225): read-only view of a registry.
package net.minecraft;

public interface class_7225<T> extends class_7871<T> {
    interface class_7226<T> extends class_7225<T> {}
}
