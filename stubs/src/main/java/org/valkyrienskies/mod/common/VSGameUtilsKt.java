// Stand-in for Valkyrien Skies org.valkyrienskies.mod.common.VSGameUtilsKt: world-side ship look-ups, answered from the ship world of the level's dimension.
package org.valkyrienskies.mod.common;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_3218;

import org.joml.Vector3d;
import org.joml.primitives.AABBdc;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.core.api.ships.ServerShip;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.core.impl.ShipObject;
import org.valkyrienskies.core.impl.ShipWorld;

public final class VSGameUtilsKt {
    private VSGameUtilsKt() {}

    /** The ship whose shipyard holds {@code pos}, or null. */
    public static Ship getShipManagingPos(class_1937 level, class_2338 pos) {
        return ShipWorld.of(level).managing(pos.method_10263(), pos.method_10260());
    }

    public static ServerShip getShipManagingPos(class_3218 level, class_2338 pos) {
        return ShipWorld.of(level).managing(pos.method_10263(), pos.method_10260());
    }

    public static LoadedServerShip getShipObjectManagingPos(class_3218 level, class_2338 pos) {
        return ShipWorld.of(level).managing(pos.method_10263(), pos.method_10260());
    }

    public static String getDimensionId(class_1937 level) {
        return ShipWorld.dimensionId(level);
    }

    /** The point in world space: carried out of the shipyard when a ship holds it, else unchanged (a new vector either way). */
    public static Vector3d toWorldCoordinates(class_1937 level, Vector3d pos) {
        ShipObject ship = ShipWorld.of(level).managing(pos.x, pos.z);
        return ship == null ? new Vector3d(pos) : ship.getShipToWorld().transformPosition(pos, new Vector3d());
    }

    /** Squared distance between two points, each taken into world space first. */
    public static double squaredDistanceBetweenInclShips(class_1937 level, double x1, double y1, double z1,
                                                         double x2, double y2, double z2) {
        Vector3d a = toWorldCoordinates(level, new Vector3d(x1, y1, z1));
        Vector3d b = toWorldCoordinates(level, new Vector3d(x2, y2, z2));
        return a.distanceSquared(b);
    }

    /** Ships whose world bounds overlap {@code box}. */
    public static Iterable<Ship> getShipsIntersecting(class_1937 level, class_238 box) {
        List<Ship> out = new ArrayList<>();
        for (ShipObject ship : ShipWorld.of(level).ships()) {
            AABBdc w = ship.getWorldAABB();
            if (w.minX() < box.field_1320 && w.maxX() > box.field_1323 && w.minY() < box.field_1325
                    && w.maxY() > box.field_1322 && w.minZ() < box.field_1324 && w.maxZ() > box.field_1321) {
                out.add(ship);
            }
        }
        return out;
    }
}
