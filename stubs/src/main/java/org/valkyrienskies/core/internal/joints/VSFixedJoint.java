// Stand-in for Valkyrien Skies core org.valkyrienskies.core.internal.joints.VSFixedJoint: holds both frames together in position and rotation; compliance is 1 / stiffness.
package org.valkyrienskies.core.internal.joints;

public final class VSFixedJoint extends VSJoint {
    private final double compliance;

    public VSFixedJoint(Long shipId0, VSJointPose pose0, Long shipId1, VSJointPose pose1,
                        VSJointMaxForceTorque maxForceTorque, double compliance) {
        super(shipId0, pose0, shipId1, pose1, maxForceTorque);
        this.compliance = compliance;
    }

    public double getCompliance() {
        return compliance;
    }
}
