/*
 * Places rope connectors or spring blocks, links them by using the item on both ends, and renders
 * the resulting tube from one block entity into a recording buffer. line reduces the recorded
 * quads to a centre line. Each segment is 16 vertices, four sides of four corners, and averaging
 * one corner across the four sides gives a point on the axis. drawn counts vertices across all
 * buffers, which shows that the end that does not own the tube draws nothing. The tests compare
 * points on the line, relative to the drawing block, with the expected straight run, sag, ship
 * frame or coil.
 */
package com.taltanix.striders.client;

import static com.taltanix.striders.client.Draw.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import com.taltanix.striders.liw.LiwContent;
import com.taltanix.striders.liw.RopeConnectorBlock;
import com.taltanix.striders.liw.RopeConnectorBlockEntity;
import com.taltanix.striders.liw.SpringBlock;
import com.taltanix.striders.liw.SpringBlockEntity;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_4597;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class TubeRenderersTest {

    /** The centre line of a drawn tube: each segment's start (the middle of its four sides' first corners), then the last end. */
    private static List<Vector3f> line(class_4597.Recording out) {
        // Only the first buffer's vertices are read, so the tube is expected to draw into a single
        // buffer.
        List<class_4597.Vertex> vs = out.buffers.values().iterator().next().vertices;
        List<Vector3f> line = new ArrayList<>();
        // Corner 0 of each segment is its start, so a rope of 20 segments gives 20 points here.
        for (int i = 0; i < vs.size(); i += 16) line.add(mid(vs, i, 0));
        // Corner 2 of the last segment is its far end, which makes the count one more than the
        // segments: 21 for the rope.
        line.add(mid(vs, vs.size() - 16, 2));
        return line;
    }

    private static int drawn(class_4597.Recording out) {
        return out.buffers.values().stream().mapToInt(r -> r.vertices.size()).sum();
    }

    private static Vector3f mid(List<class_4597.Vertex> vs, int segment, int corner) {
        Vector3f m = new Vector3f();
        // Vertex segment + 4k + corner is that corner on side k. Averaging the four sides cancels
        // the tube's radius and leaves the point on its axis.
        for (int k = 0; k < 4; k++) m.add(p(vs.get(segment + 4 * k + corner)));
        return m.div(4);
    }

    @Test
    void ropeSagsBetweenItsKnotsDrawnByTheOwnerEndOnly() {
        // The knots are 6 blocks apart on x, so relative to a the line runs from x 0.5 to 6.5.
        class_2338 a = new class_2338(8140, 0, 10), b = new class_2338(8146, 0, 10);
        floor(8138, 8, 8148, 12);
        for (class_2338 p : List.of(a, b)) GAME.world.method_8652(p, LiwContent.ROPE_CONNECTOR.method_9564().method_11657(RopeConnectorBlock.FACING, class_2350.field_11036), 3);
        class_1799 rope = new class_1799(LiwContent.ROPE, 64);
        use(a, rope);
        use(b, rope);
        RopeConnectorBlockEntity owner = (RopeConnectorBlockEntity) MC.field_1687.method_8321(a);
        // The first rope recorded on a owns the tube, and only that end draws it.
        assertTrue(owner.ropes.get(0).owner);
        assertEquals(0, drawn(render(MC.field_1687.method_8321(b), 1)), "the other end draws nothing");
        // Tied taut at 6 blocks it is straight; let out to 7 it hangs sqrt(3 * 6 * 1 / 8) = 1.5 at the middle.
        List<Vector3f> line = line(render(owner, 1));
        assertEquals(21, line.size());
        // Index 10 of 21 is the middle, halfway at x 3.5, and it stays at the knot height 0.3
        // while the rope is taut.
        assertEquals(0, line.get(10).distance(3.5f, 0.3f, 0.5f), 1e-4);
        // Lengthening the rope past the 6-block span is what makes it hang; the ends stay on the
        // knots.
        owner.ropes.get(0).length = 7;
        line = line(render(owner, 1));
        assertEquals(0, line.get(0).distance(0.5f, 0.3f, 0.5f), 1e-4);
        assertEquals(0, line.get(10).distance(3.5f, 0.3f - 1.5f, 0.5f), 1e-4);
        assertEquals(0, line.get(20).distance(6.5f, 0.3f, 0.5f), 1e-4);
    }

    @Test
    void ropeFromAShipRunsToTheGroundKnotInTheShipsFrame() {
        class_2338 a = new class_2338(8180, 0, 10), b = new class_2338(8186, 0, 10);
        floor(8178, 8, 8188, 12);
        for (class_2338 p : List.of(a, b)) GAME.world.method_8652(p, LiwContent.ROPE_CONNECTOR.method_9564().method_11657(RopeConnectorBlock.FACING, class_2350.field_11036), 3);
        class_1799 rope = new class_1799(LiwContent.ROPE, 64);
        use(a, rope);
        use(b, rope);
        // The owner end is carried off into a ship's shipyard, where it is drawn from.
        RopeConnectorBlockEntity owner = (RopeConnectorBlockEntity) MC.field_1687.method_8321(onShip(ship(a), a));
        // Drawn from the shipyard copy, the points still match the ground case, so the ground knot
        // is mapped into the ship's frame.
        List<Vector3f> line = line(render(owner, 1));
        assertEquals(0, line.get(0).distance(0.5f, 0.3f, 0.5f), 1e-4);
        assertEquals(0, line.get(20).distance(6.5f, 0.3f, 0.5f), 1e-4);
    }

    @Test
    void springCoilsBetweenItsTipsDrawnByTheControllerOnly() {
        class_2338 ground = new class_2338(8160, -1, 10), roof = new class_2338(8160, 4, 10);
        floor(8158, 8, 8162, 12);
        GAME.world.method_8652(roof, class_2246.field_10340.method_9564(), 3);
        class_1799 spring = new class_1799(LiwContent.SPRING);
        // One spring is used on the top of the ground block and one on the bottom of the roof, so
        // the two tips face each other.
        use(ground, class_2350.field_11036, spring);
        use(roof, class_2350.field_11033, spring);
        // The controller is the block above the ground block; the follower hangs below the roof.
        SpringBlockEntity controller = (SpringBlockEntity) MC.field_1687.method_8321(ground.method_10084());
        assertTrue(controller.controller);
        assertEquals(0, drawn(render(MC.field_1687.method_8321(roof.method_10074()), 1)), "the follower draws nothing");
        // Tips 3.6 apart: rest length 3.5, so round(3.5 * 2.5) = 9 turns of 12 points, the swell fading in at the ends.
        assertEquals(3.5, controller.length);
        List<Vector3f> line = line(render(controller, 1));
        // Each of the 9 turns adds 12 points, and the final end adds one more.
        assertEquals(9 * 12 + 1, line.size());
        // The tips sit 0.2 above the lower block and 3.8 up, 3.6 apart, on the axis at x and z
        // 0.5.
        assertEquals(0, line.get(0).distance(0.5f, 0.2f, 0.5f), 1e-4);
        assertEquals(0, line.get(line.size() - 1).distance(0.5f, 3.8f, 0.5f), 1e-4);
        // The largest horizontal distance from the axis is the full swell. It must equal the
        // medium radius, which the swell reaches away from the faded ends.
        double radius = line.stream().mapToDouble(p -> Math.hypot(p.x - .5, p.z - .5)).max().orElse(0);
        assertEquals(SpringBlock.Size.MEDIUM.radius, radius, 1e-4);
    }
}
