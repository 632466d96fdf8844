// Stand-in for Valkyrien Skies core org.valkyrienskies.core.api.ships.ServerShip: a ship as the server sees it.
package org.valkyrienskies.core.api.ships;

import org.joml.Vector3dc;
import org.valkyrienskies.core.api.ships.properties.ShipInertiaData;

public interface ServerShip extends Ship {
    ShipInertiaData getInertiaData();

    boolean isStatic();

    default Vector3dc getAngularVelocity() {
        return getOmega();
    }
}
