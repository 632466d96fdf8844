// Stand-in for Valkyrien Skies core org.valkyrienskies.core.api.world.PhysLevel: the physics side of a world, handing out its ships' bodies by id.
package org.valkyrienskies.core.api.world;

import org.valkyrienskies.core.api.ships.PhysShip;

public interface PhysLevel {
    /** The body of ship {@code id} in this level, or null when there is none. */
    PhysShip getShipById(long id);
}
