// Stand-in for Valkyrien Skies core org.valkyrienskies.core.internal.world.VsiPhysLevel: a physics level that also keeps joints by id.
package org.valkyrienskies.core.internal.world;

import org.valkyrienskies.core.api.world.PhysLevel;
import org.valkyrienskies.core.internal.joints.VSJoint;

public interface VsiPhysLevel extends PhysLevel {
    /** Adds the joint and returns its new id. */
    int addJoint(VSJoint joint);

    void removeJoint(int id);

    /** The joint under {@code id}, or null. */
    VSJoint getJointById(int id);

    /** Replaces the joint under {@code id}; an unknown id is ignored. */
    void updateJoint(int id, VSJoint joint);
}
