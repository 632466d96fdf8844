// Stand-in for Create 6 com.simibubi.create.foundation.block.connected.AllCTTypes: Create's connected-texture layouts.
package com.simibubi.create.foundation.block.connected;

public enum AllCTTypes implements CTType {
    /** Joins with same blocks on all four sides of a face: an 8x8 sheet. */
    OMNIDIRECTIONAL(8);

    private final int sheetSize;

    AllCTTypes(int sheetSize) {
        this.sheetSize = sheetSize;
    }

    @Override
    public int getSheetSize() {
        return sheetSize;
    }
}
