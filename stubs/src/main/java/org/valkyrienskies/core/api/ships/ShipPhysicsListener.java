// Stand-in for Valkyrien Skies core org.valkyrienskies.core.api.ships.ShipPhysicsListener: a ship attachment called every physics tick.
package org.valkyrienskies.core.api.ships;

import org.valkyrienskies.core.api.world.PhysLevel;

public interface ShipPhysicsListener {
    void physTick(PhysShip physShip, PhysLevel physLevel);
}
