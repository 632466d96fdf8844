// Stand-in for Minecraft 1.20.1 net.minecraft.util.Hand (intermediary class_1268): main or off hand.
package net.minecraft;

public enum class_1268 { field_5808, field_5810 }
