// Stand-in for Valkyrien Skies core org.valkyrienskies.core.api.ships.Ship: a ship's id, transform, motion and bounds.
package org.valkyrienskies.core.api.ships;

import org.joml.Matrix4dc;
import org.joml.Vector3dc;
import org.joml.primitives.AABBdc;
import org.joml.primitives.AABBic;
import org.valkyrienskies.core.api.ships.properties.ShipTransform;

public interface Ship {
    long getId();

    ShipTransform getTransform();

    Vector3dc getVelocity();

    Vector3dc getOmega();

    /** Inclusive block bounds of the ship's blocks in the shipyard. */
    AABBic getShipAABB();

    /** The ship's blocks' bounds carried into world space. */
    AABBdc getWorldAABB();

    default Matrix4dc getShipToWorld() {
        return getTransform().getShipToWorld();
    }

    default Matrix4dc getWorldToShip() {
        return getTransform().getWorldToShip();
    }
}
