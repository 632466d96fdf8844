// Stand-in for Valkyrien Skies core joint force/torque limits: caps on what a joint may apply in one step.
package org.valkyrienskies.core.internal.joints;

public record VSJointMaxForceTorque(double maxForce, double maxTorque) {
}
