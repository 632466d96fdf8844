// Stand-in for Create 6 com.simibubi.create.foundation.block.connected.CTSpriteShifter: makes connected-texture shift entries, one per texture pair.
package com.simibubi.create.foundation.block.connected;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

public final class CTSpriteShifter {
    private static final Map<List<Object>, CTSpriteShiftEntry> ENTRIES = new HashMap<>();

    private CTSpriteShifter() {}

    public static CTSpriteShiftEntry getCT(CTType type, class_2960 blockTexture, class_2960 connectedTexture) {
        // Only the texture ids are kept here and no sprites are ever resolved, whereas Create's
        // entry looks up its sprites when the atlas is stitched.
        return ENTRIES.computeIfAbsent(List.of(type, blockTexture, connectedTexture),
                k -> new CTSpriteShiftEntry(type, blockTexture, connectedTexture));
    }
}
