// Stand-in for Create 6 com.simibubi.create.foundation.block.connected.CTSpriteShiftEntry: a texture and the connected sheet that replaces it (plain data).
package com.simibubi.create.foundation.block.connected;

import net.minecraft.class_2960;

public record CTSpriteShiftEntry(CTType type, class_2960 original, class_2960 target) {
}
