// Stand-in for Minecraft 1.20.1 net.minecraft.resource.ResourceType (intermediary class_3264):
// which kind of resources a reload listener is for.
package net.minecraft;

public enum class_3264 {
    field_14188 // client resources (assets)
}
