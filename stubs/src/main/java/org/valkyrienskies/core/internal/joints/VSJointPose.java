// Stand-in for Valkyrien Skies core org.valkyrienskies.core.internal.joints.VSJointPose: a joint frame on a body (position and rotation, in that body's space).
package org.valkyrienskies.core.internal.joints;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class VSJointPose {
    private final Vector3d pos;
    private final Quaterniond rot;

    public VSJointPose(Vector3dc pos, Quaterniondc rot) {
        this.pos = new Vector3d(pos);
        this.rot = new Quaterniond(rot);
    }

    public Vector3dc getPos() {
        return pos;
    }

    public Quaterniondc getRot() {
        return rot;
    }
}
