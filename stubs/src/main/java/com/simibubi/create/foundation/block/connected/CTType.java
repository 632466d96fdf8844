// Stand-in for Create 6 com.simibubi.create.foundation.block.connected.CTType: a connected-texture layout.
package com.simibubi.create.foundation.block.connected;

public interface CTType {
    /** Size of the connected sheet in tiles per side. */
    int getSheetSize();
}
