// Stand-in for Valkyrien Skies core org.valkyrienskies.core.api.ships.PhysShip: a ship's rigid body during a physics tick; forces and torques applied here act in that tick's step.
package org.valkyrienskies.core.api.ships;

import org.joml.Matrix3dc;
import org.joml.Matrix4dc;
import org.joml.Vector3dc;
import org.valkyrienskies.core.api.ships.properties.ShipTransform;

public interface PhysShip {
    long getId();

    ShipTransform getTransform();

    Vector3dc getVelocity();

    Vector3dc getAngularVelocity();

    Vector3dc getOmega();

    double getMass();

    /** Moment of inertia about the centre of mass, in ship axes. */
    Matrix3dc getMomentOfInertia();

    boolean isStatic();

    void setStatic(boolean isStatic);

    boolean isSleeping();

    /** A world-frame force through the centre of mass. */
    void applyInvariantForce(Vector3dc force);

    /** A world-frame force acting at a world position. */
    void applyWorldForce(Vector3dc force, Vector3dc pos);

    /** A world-frame torque. */
    void applyWorldTorque(Vector3dc torque);

    default Matrix4dc getShipToWorld() {
        return getTransform().getShipToWorld();
    }
}
