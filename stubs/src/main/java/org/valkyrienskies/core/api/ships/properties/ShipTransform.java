// Stand-in for Valkyrien Skies core org.valkyrienskies.core.api.ships.properties.ShipTransform: where a ship is (position in world and ship, rotation, scaling) and the matrices derived from that.
package org.valkyrienskies.core.api.ships.properties;

import org.joml.Matrix4d;
import org.joml.Matrix4dc;
import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class ShipTransform {
    private final Vector3d positionInWorld;
    private final Vector3d positionInShip;
    private final Quaterniond rotation;
    private final Vector3d scaling;
    private final Matrix4d shipToWorld;
    private final Matrix4d worldToShip;

    public ShipTransform(Vector3dc positionInWorld, Vector3dc positionInShip, Quaterniondc rotation, Vector3dc scaling) {
        this.positionInWorld = new Vector3d(positionInWorld);
        this.positionInShip = new Vector3d(positionInShip);
        this.rotation = new Quaterniond(rotation).normalize();
        this.scaling = new Vector3d(scaling);
        // ship point -> minus the ship-space centre -> scaled -> rotated -> plus the world centre
        this.shipToWorld = new Matrix4d().translation(this.positionInWorld).rotate(this.rotation)
                .scale(this.scaling).translate(-positionInShip.x(), -positionInShip.y(), -positionInShip.z());
        this.worldToShip = new Matrix4d(shipToWorld).invertAffine();
    }

    public Vector3dc getPositionInWorld() {
        return positionInWorld;
    }

    public Vector3dc getPositionInShip() {
        return positionInShip;
    }

    public Quaterniondc getShipToWorldRotation() {
        return rotation;
    }

    public Vector3dc getShipToWorldScaling() {
        return scaling;
    }

    public Matrix4dc getShipToWorld() {
        return shipToWorld;
    }

    public Matrix4dc getWorldToShip() {
        return worldToShip;
    }
}
