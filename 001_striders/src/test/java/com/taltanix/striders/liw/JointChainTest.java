package com.taltanix.striders.liw;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class JointChainTest {
    // A hip at y 3, a knee at y 1.5 and the foot at y 0, both hinges turning about -z.
    private static JointChain twoHinges() {
        return JointChain.forLeg(new double[][] {{0, 3, 0}, {0, 1.5, 0}}, new double[][] {{0, 0, -1}, {0, 0, -1}},
                new double[] {0, 0, 0}, new boolean[] {false, false}, new double[] {0, 0});
    }

    @Test
    void footEndsOnAReachableTarget() {
        JointChain chain = twoHinges();
        double[] target = {1.0, 0.5, 0.0};
        double[] angles = chain.preferred();
        chain.solveRobust(target, angles, 6, 0.05);
        double[] foot = chain.forward(angles, null)[2];
        assertArrayEquals(target, foot, 0.05);
    }

    @Test
    void forwardTurnsEveryLaterPointAndAxis() {
        JointChain chain = twoHinges();
        double[][] axes = new double[2][];
        // A quarter turn at the hip about -z swings the leg from straight down to +x.
        double[][] pts = chain.forward(new double[] {Math.PI / 2, 0}, axes);
        assertArrayEquals(new double[] {0, 3, 0}, pts[0], 1e-9);
        assertArrayEquals(new double[] {-1.5, 3, 0}, pts[1], 1e-9);
        assertArrayEquals(new double[] {-3, 3, 0}, pts[2], 1e-9);
        assertArrayEquals(new double[] {0, 0, -1}, axes[1], 1e-9);
        assertEquals(3.0, chain.reach(), 1e-9);
    }

    @Test
    void targetBeyondReachIsNotReachable() {
        JointChain chain = twoHinges();
        int[] budget = {8};
        assertFalse(chain.reachable(new double[] {0, -0.5, 0}, chain.preferred(), 0.1, budget));
        assertEquals(8, budget[0], "a target past the reach takes no solve");
        assertTrue(chain.reachable(new double[] {2, 1, 0}, chain.preferred(), 0.1, budget));
        assertEquals(7, budget[0]);
        // Within the reach but off the plane the hinges turn in: a solve refuses it.
        assertFalse(chain.reachable(new double[] {0, 1, 1}, chain.preferred(), 0.1, budget));
    }

    @Test
    void swivelStaysWithinItsRangeAndReportsItsUse() {
        JointChain chain = JointChain.forLeg(new double[][] {{0, 3, 0}, {0, 2, 0}, {0, 1, 0}},
                new double[][] {{0, 1, 0}, {0, 0, -1}, {0, 0, -1}}, new double[] {0, 0, 0},
                new boolean[] {true, false, false}, new double[] {0, 0, 0});
        double[] angles = chain.preferred();
        assertEquals(0.0, chain.swivelUse(angles));
        // Sideways to -z needs the swivel to turn a quarter turn; it stops at its range.
        chain.solveRobust(new double[] {0, 1, -1.5}, angles, 8, 0.05);
        assertEquals(1.0, chain.swivelUse(angles), 1e-9);
        assertEquals(JointChain.SWIVEL_RANGE, Math.abs(angles[0]), 1e-9);
    }
}
