// Stand-in for Valkyrien Skies org.valkyrienskies.mod.common.assembly.ShipAssembler: turns a set of world blocks into a new ship
// (blocks and block entity data moved to the ship's shipyard square, the ship placed where they were) and deletes ships.
package org.valkyrienskies.mod.common.assembly;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.joml.Matrix3d;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.primitives.AABBi;
import org.valkyrienskies.core.api.ships.ServerShip;
import org.valkyrienskies.core.api.ships.properties.ShipInertiaData;
import org.valkyrienskies.core.api.ships.properties.ShipTransform;
import org.valkyrienskies.core.impl.ShipObject;
import org.valkyrienskies.core.impl.ShipWorld;

public final class ShipAssembler {
    public static final ShipAssembler INSTANCE = new ShipAssembler();
    /** Every block weighs the same in this stand-in. */
    public static final double BLOCK_MASS = 500.0;
    // setBlockState flags: 2 send to clients, 16 no neighbour shape updates, 32 no drops.
    private static final int PLACE_FLAGS = 2 | 16;
    private static final int REMOVE_FLAGS = 2 | 16 | 32;

    private ShipAssembler() {}

    /** Air is the one block a ship cannot hold. */
    public boolean isValidShipBlock(class_2680 state) {
        return !state.method_26215();
    }

    public static ServerShip assembleToShip(class_3218 level, Collection<class_2338> blocks, double scale) {
        List<class_2338> from = new ArrayList<>();
        for (class_2338 p : blocks) if (INSTANCE.isValidShipBlock(level.method_8320(p))) from.add(p.method_10062());
        if (from.isEmpty()) throw new IllegalArgumentException("No blocks to assemble");

        long id = ShipWorld.newShipId();
        int centre = ShipWorld.regionOrigin(id) + ShipWorld.SHIPYARD_REGION / 2;
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (class_2338 p : from) {
            minX = Math.min(minX, p.method_10263()); maxX = Math.max(maxX, p.method_10263());
            minY = Math.min(minY, p.method_10264()); maxY = Math.max(maxY, p.method_10264());
            minZ = Math.min(minZ, p.method_10260()); maxZ = Math.max(maxZ, p.method_10260());
        }
        if (maxX - minX >= ShipWorld.SHIPYARD_REGION || maxZ - minZ >= ShipWorld.SHIPYARD_REGION)
            throw new IllegalArgumentException("Structure too wide for a shipyard square");
        // Same height; x and z shifted so the structure's middle lands on the square's middle.
        int dx = centre - Math.floorDiv(minX + maxX, 2), dz = centre - Math.floorDiv(minZ + maxZ, 2);

        // Mass, centre of mass (block centres) and moment of inertia about it.
        double s = scale, blockMass = BLOCK_MASS * s * s * s;
        double mass = blockMass * from.size();
        Vector3d com = new Vector3d();
        for (class_2338 p : from) com.add(p.method_10263() + 0.5, p.method_10264() + 0.5, p.method_10260() + 0.5);
        com.div(from.size());
        Matrix3d inertia = new Matrix3d().scaling(mass * s * s / 6.0); // each block as a solid cube of side s
        for (class_2338 p : from) {
            Vector3d r = new Vector3d(p.method_10263() + 0.5, p.method_10264() + 0.5, p.method_10260() + 0.5).sub(com).mul(s);
            double rr = r.lengthSquared();
            inertia.m00 += blockMass * (rr - r.x * r.x); inertia.m11 += blockMass * (rr - r.y * r.y); inertia.m22 += blockMass * (rr - r.z * r.z);
            inertia.m01 -= blockMass * r.x * r.y; inertia.m10 -= blockMass * r.x * r.y;
            inertia.m02 -= blockMass * r.x * r.z; inertia.m20 -= blockMass * r.x * r.z;
            inertia.m12 -= blockMass * r.y * r.z; inertia.m21 -= blockMass * r.y * r.z;
        }
        Vector3d comInShip = new Vector3d(com).add(dx, 0, dz);
        ShipTransform transform = new ShipTransform(com, comInShip, new Quaterniond(), new Vector3d(s));
        ShipObject ship = new ShipObject(id, "ship-" + id, transform, new ShipInertiaData(mass, inertia),
                new AABBi(minX + dx, minY, minZ + dz, maxX + dx, maxY, maxZ + dz));
        // The ship exists before its blocks arrive, so they are already on it when placed.
        ShipWorld.of(level).add(ship);

        // Read everything first, then write: states and block entity data move to the shipyard.
        List<class_2680> states = new ArrayList<>(from.size());
        List<class_2487> tags = new ArrayList<>(from.size());
        for (class_2338 p : from) {
            states.add(level.method_8320(p));
            class_2586 be = level.method_8321(p);
            tags.add(be == null ? null : be.method_38242());
        }
        for (int i = 0; i < from.size(); i++) level.method_8652(from.get(i).method_10069(dx, 0, dz), states.get(i), PLACE_FLAGS);
        for (int i = 0; i < from.size(); i++) {
            if (tags.get(i) == null) continue;
            class_2338 to = from.get(i).method_10069(dx, 0, dz);
            class_2586 be = level.method_8321(to);
            if (be == null) continue;
            class_2487 tag = tags.get(i).method_10553();
            tag.method_10569("x", to.method_10263());
            tag.method_10569("y", to.method_10264());
            tag.method_10569("z", to.method_10260());
            be.method_11014(tag);
            be.method_5431();
        }
        // The originals go without drops: their block entities first, so nothing spills.
        for (class_2338 p : from) {
            level.method_8544(p);
            level.method_8652(p, class_2246.field_10124.method_9564(), REMOVE_FLAGS);
        }
        return ship;
    }

    /** Removes the ship; with {@code removeBlocks} its blocks are cleared from the shipyard too, dropped as items when {@code dropBlocks}. */
    public void deleteShip(class_3218 level, ServerShip ship, boolean removeBlocks, boolean dropBlocks) {
        if (removeBlocks) {
            var box = ship.getShipAABB();
            for (int x = box.minX(); x <= box.maxX(); x++)
                for (int y = box.minY(); y <= box.maxY(); y++)
                    for (int z = box.minZ(); z <= box.maxZ(); z++) {
                        class_2338 p = new class_2338(x, y, z);
                        if (level.method_8320(p).method_26215()) continue;
                        if (dropBlocks) {
                            level.method_22352(p, true);
                        } else {
                            level.method_8544(p);
                            level.method_8652(p, class_2246.field_10124.method_9564(), REMOVE_FLAGS);
                        }
                    }
        }
        ShipWorld.of(level).remove(ship.getId());
    }
}
