// Stand-in for Valkyrien Skies org.valkyrienskies.mod.api.BlockEntityPhysicsListener: a block entity called every physics tick (with the ship holding it, or null) once added through ValkyrienSkiesMod.addBlockEntityPhysTicker.
package org.valkyrienskies.mod.api;

import org.valkyrienskies.core.api.ships.PhysShip;
import org.valkyrienskies.core.api.world.PhysLevel;

public interface BlockEntityPhysicsListener {
    void physTick(PhysShip physShip, PhysLevel physLevel);

    String getDimension();

    void setDimension(String dimension);
}
