// Stand-in for Valkyrien Skies core ship inertia data: a ship's mass and its moment of inertia about the centre of mass (ship axes).
package org.valkyrienskies.core.api.ships.properties;

import org.joml.Matrix3d;
import org.joml.Matrix3dc;

public final class ShipInertiaData {
    private final double mass;
    private final Matrix3d momentOfInertia;

    public ShipInertiaData(double mass, Matrix3dc momentOfInertia) {
        this.mass = mass;
        this.momentOfInertia = new Matrix3d(momentOfInertia);
    }

    public double getShipMass() {
        return mass;
    }

    public Matrix3dc getMomentOfInertiaTensor() {
        return momentOfInertia;
    }
}
