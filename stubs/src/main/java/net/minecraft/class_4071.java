// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.screen.Overlay (intermediary class_4071):
// a full-window overlay such as the resource-reload splash; the stand-in client never shows one.
package net.minecraft;

public abstract class class_4071 implements class_4068 {
}
