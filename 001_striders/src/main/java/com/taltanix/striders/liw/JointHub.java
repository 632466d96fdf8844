package com.taltanix.striders.liw;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;
import org.valkyrienskies.core.api.world.PhysLevel;
import org.valkyrienskies.core.internal.joints.VSJoint;
import org.valkyrienskies.core.internal.world.VsiPhysLevel;

/**
 * Keeps VS joints in step with what callers ask for. Requests are queued with
 * {@link #set} and applied in {@link #drain} on the physics level: the old joint
 * under a key is removed and the new one added.
 */
public final class JointHub {
    /** The joint wanted under a key; {@code null} asks for the existing one to be removed. */
    private record Want(@Nullable VSJoint joint) {
    }
    /** The joint made under a key, with its id in the physics level. */
    private record Made(int id, VSJoint joint) {
    }

    /**
     * set can run while drain iterates. The concurrent maps and remove(key, value) allow that.
     */
    private static final Map<Object, Want> WANTED = new ConcurrentHashMap<>();
    private static final Map<Object, Made> MADE = new ConcurrentHashMap<>();

    private JointHub() {
    }

    /**
     * @param joint null to ask the joint under {@code key} to go away. Joints made here
     *              are not serialized.
     */
    public static void set(Object key, @Nullable VSJoint joint) {
        if (joint != null) {
            joint.setShouldBeSerialized(false);
        }
        WANTED.put(key, new Want(joint));
    }

    static void drain(PhysLevel world) {
        // A level of another type leaves every request queued.
        if (WANTED.isEmpty() || !(world instanceof VsiPhysLevel level)) {
            return;
        }

        for (Map.Entry<Object, Want> e : WANTED.entrySet()) {
            VSJoint joint = e.getValue().joint;
            // wait until one of the joint's ships is in the physics level
            if (joint != null && !inWorld(world, joint)) {
                continue;
            }
            // a removal also waits for the old joint's ships
            Made old = MADE.get(e.getKey());
            if (joint == null && old != null && !inWorld(world, old.joint)) continue;

            // skip if the request was replaced since it was read
            if (!WANTED.remove(e.getKey(), e.getValue())) continue;
            if (old != null) {
                MADE.remove(e.getKey());
                // only remove the id if it still holds the joint made here
                if (level.getJointById(old.id) == old.joint) {
                    level.removeJoint(old.id);
                }
            }
            if (joint != null) {
                try {
                    // If adding fails, the old joint is already gone and nothing is recorded, so
                    // the key ends with no joint.
                    MADE.put(e.getKey(), new Made(level.addJoint(joint), joint));
                } catch (RuntimeException ex) {
                    PhysicalLegs.LOG.warn("Couldn't make a joint", ex);
                }
            }
        }
    }

    /**
     * Either ship being present is enough. A null id counts as absent.
     */
    private static boolean inWorld(PhysLevel world, VSJoint joint) {
        Long a = joint.getShipId0();
        Long b = joint.getShipId1();
        return (a != null && world.getShipById(a) != null)
                || (b != null && world.getShipById(b) != null);
    }
}
