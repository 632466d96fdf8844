// Stand-in for Minecraft 1.20.1 net.minecraft.screen.ScreenHandlerType (intermediary class_3917): the kind of a screen
// handler, registered under an id; the kinds the code makes are Fabric's extended types, which carry their factory.
package net.minecraft;

public class class_3917<T extends class_1703> {
}
