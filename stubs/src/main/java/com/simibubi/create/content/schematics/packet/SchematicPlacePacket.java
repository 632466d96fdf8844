// Stand-in for Create 6 com.simibubi.create.content.schematics.packet.SchematicPlacePacket: asks the server to print the given schematic stack (plain data).
package com.simibubi.create.content.schematics.packet;

import net.minecraft.class_1799;

public record SchematicPlacePacket(class_1799 stack) {
}
