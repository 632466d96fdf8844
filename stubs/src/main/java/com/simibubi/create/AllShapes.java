// Stand-in for Create 6 com.simibubi.create.AllShapes: shared block shapes.
package com.simibubi.create;

import com.simibubi.create.foundation.utility.VoxelShaper;

public final class AllShapes {
    /** A casing 12 pixels deep against the face opposite its facing, 4 pixels short of the facing side. */
    public static final VoxelShaper CASING_12PX = VoxelShaper.forDirectional(0, 0, 0, 16, 12, 16);

    private AllShapes() {}
}
