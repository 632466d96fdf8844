// Stand-in for Valkyrien Skies core org.valkyrienskies.core.internal.joints.VSJoint: a joint between two bodies (a null ship id is the world), with a frame on each.
package org.valkyrienskies.core.internal.joints;

public abstract class VSJoint {
    private final Long shipId0;
    private final VSJointPose pose0;
    private final Long shipId1;
    private final VSJointPose pose1;
    private final VSJointMaxForceTorque maxForceTorque;
    private boolean shouldBeSerialized = true;

    protected VSJoint(Long shipId0, VSJointPose pose0, Long shipId1, VSJointPose pose1, VSJointMaxForceTorque maxForceTorque) {
        this.shipId0 = shipId0;
        this.pose0 = pose0;
        this.shipId1 = shipId1;
        this.pose1 = pose1;
        this.maxForceTorque = maxForceTorque;
    }

    public Long getShipId0() {
        return shipId0;
    }

    public VSJointPose getPose0() {
        return pose0;
    }

    public Long getShipId1() {
        return shipId1;
    }

    public VSJointPose getPose1() {
        return pose1;
    }

    public VSJointMaxForceTorque getMaxForceTorque() {
        return maxForceTorque;
    }

    public boolean getShouldBeSerialized() {
        return shouldBeSerialized;
    }

    public void setShouldBeSerialized(boolean shouldBeSerialized) {
        this.shouldBeSerialized = shouldBeSerialized;
    }
}
