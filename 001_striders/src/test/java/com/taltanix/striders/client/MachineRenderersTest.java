/*
 * Checks the drill, borehead, moving cutter and wheel mount renderers by recording what they draw
 * and finding each model part through its marker index. Blocks are placed in the server world,
 * driven by creative motors or redstone, and ticked so that the client world holds synced block
 * entities before they are rendered. Each check then compares a placed part's axes or position
 * with the rotation the block's speed, facing or steering should give, and counts glint vertices
 * for enchanted heads.
 */
package com.taltanix.striders.client;

import static com.taltanix.striders.client.Draw.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.simibubi.create.AllPartialModels;
import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.simibubi.create.content.contraptions.render.ContraptionMatrices;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;
import com.simibubi.create.foundation.virtualWorld.VirtualRenderWorld;
import com.taltanix.striders.drill.BoreheadBearingBlockEntity;
import com.taltanix.striders.drill.RockCutterBlock;
import com.taltanix.striders.drill.RockCutterBlockEntity;
import com.taltanix.striders.liw.LiwContent;
import com.taltanix.striders.wheel.WheelMountBlock;
import net.createmod.catnip.animation.AnimationTickHolder;
import net.minecraft.class_1058;
import net.minecraft.class_1723;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2741;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class MachineRenderersTest {
    /**
     * Always copied before use, because JOML's transform and rotate calls change the vector they
     * are called on.
     */
    private static final Vector3f X = new Vector3f(1, 0, 0);

    /**
     * Swaps the half shaft for marker 5 and numbers the drill parts from 10, so placed(…, 10)
     * finds the cutter head and placed(…, 11) the borehead top.
     */
    private static class_4597.Recording drillRender(com.simibubi.create.content.kinetics.base.KineticBlockEntity be) {
        MC.method_1554().models.put(AllPartialModels.SHAFT_HALF, marker(5));
        mark(10, DrillRenderers.PARTS);
        return render(be, 1);
    }

    /**
     * Vertices from the glint buffer only; an empty list means the part was drawn without
     * enchantment.
     */
    private static List<class_4597.Vertex> glint(class_4597.Recording out) {
        return out.buffers.entrySet().stream().filter(e -> e.getKey().toString().equals("direct_glint"))
                .flatMap(e -> e.getValue().vertices.stream()).toList();
    }

    @Test
    void cutterHeadsTurnWithTheShaftWhicheverWayTheyFace() {
        AnimationTickHolder.getRenderTime();
        // Both opposite facings are checked, so a sign error in the spin would fail one of them.
        for (class_2350 facing : List.of(class_2350.field_11043, class_2350.field_11035)) {
            class_2338 at = new class_2338(facing == class_2350.field_11043 ? 8200 : 8202, 1, 10);
            GAME.world.method_8652(at, LiwContent.ROCK_CUTTER.method_9564().method_11657(RockCutterBlock.FACING, facing), 3);
            // A creative motor at its back turns it at 64 RPM.
            GAME.command("setblock " + at.method_10263() + " 1 " + (10 - facing.method_10165())
                    + " create:creative_motor[facing=" + facing.method_15434() + "]{ScrollValue:64}");
            // Gives the motor time to turn the cutter and the client time to receive its speed.
            GAME.tick(4);
            RockCutterBlockEntity cutter = (RockCutterBlockEntity) MC.field_1687.method_8321(at);
            class_4597.Recording out = drillRender(cutter);
            List<class_4597.Vertex> solid = out.vertices(class_1921.method_23577());
            assertEquals(1, placed(solid, 5).size(), "half shaft");
            // The head points along the facing, turned by the shaft's angle about +z.
            float a = KineticBlockEntityRenderer.getAngleForBe(cutter, at, class_2350.class_2351.field_11051);
            // A nonzero sine means the turn is not a multiple of half a turn, which would leave
            // the x axis check unable to tell it from no turn.
            assertNotEquals(0, Math.sin(a), 1e-3);
            Placed head = placed(solid, 10).get(0);
            // The head's local y axis must point along the facing.
            assertEquals(0, head.y().distance(facing.method_10148(), facing.method_10164(), facing.method_10165()), 1e-4);
            // The expected x axis is the facing's rotation applied to +x, then turned by the shaft
            // angle about +z.
            assertEquals(0, head.x().distance(facing.method_23224().transform(new Vector3f(X)).rotateZ(a)), 1e-4);
            assertTrue(glint(out).isEmpty());
        }
        // An enchanted head is drawn with the glint as well.
        RockCutterBlockEntity cutter = (RockCutterBlockEntity) MC.field_1687.method_8321(new class_2338(8200, 1, 10));
        // Enchantments are written into the cutter's saved data and loaded back, the way a placed
        // enchanted item would carry them.
        class_2487 tag = cutter.method_38244();
        tag.method_10566("Enchantments", enchantments());
        cutter.method_11014(tag);
        // With enchantments the same render now also fills the glint buffer.
        assertEquals(4, glint(drillRender(cutter)).size());
    }

    /**
     * One Efficiency II entry in the tag list form the cutter loads.
     */
    private static class_2499 enchantments() {
        class_2499 list = new class_2499();
        class_2487 e = new class_2487();
        e.method_10582("id", "minecraft:efficiency");
        e.method_10569("lvl", 2);
        list.add(e);
        return list;
    }

    @Test
    void boreheadTopTurnsWithTheBearingsAngle() {
        class_2338 at = new class_2338(8204, 3, 10);
        GAME.world.method_8652(at, LiwContent.BOREHEAD_BEARING.method_9564().method_11657(class_2741.field_12525, class_2350.field_11033), 3);
        GAME.command("setblock 8204 4 10 create:creative_motor[facing=down]{ScrollValue:64}"); // on its back
        // As in the cutter test, ticks let the motor turn the bearing before rendering.
        GAME.tick(4);
        BoreheadBearingBlockEntity bearing = (BoreheadBearingBlockEntity) MC.field_1687.method_8321(at);
        List<class_4597.Vertex> solid = drillRender(bearing).vertices(class_1921.method_23577());
        assertEquals(1, placed(solid, 5).size(), "half shaft");
        // Facing down, the top is flipped over and turned by the bearing's angle about +y.
        float deg = bearing.interpolatedAngle(0);
        // Checked modulo 360 so that a whole number of turns does not count as turned.
        assertNotEquals(0, deg % 360, 1e-3);
        Placed top = placed(solid, 11).get(0);
        // Flipped over: the top's y axis points straight down.
        assertEquals(0, top.y().distance(0, -1, 0), 1e-4);
        assertEquals(0, top.x().distance(new Vector3f(X).rotateY((float) Math.toRadians(deg))), 1e-4);
    }

    @Test
    void cutterHeadOnAMovingContraptionSpinsUnlessBackingAway() {
        mark(10, DrillRenderers.PARTS);
        // Reads the animation clock before the ticks below, the same way the first cutter test
        // does.
        AnimationTickHolder.getRenderTime();
        GAME.tick(3);
        // The cutter's movement behaviour is called directly, without assembling a contraption in
        // the world.
        MovementBehaviour cutter = MovementBehaviour.REGISTRY.get(LiwContent.ROCK_CUTTER);
        // The block's position inside the contraption, so the head should be drawn at its centre,
        // (2.5, 0.5, 1.5).
        class_2338 local = new class_2338(2, 0, 1);
        class_2487 data = new class_2487();
        data.method_10566("Enchantments", enchantments());
        MovementContext context = new MovementContext(MC.field_1687, local,
                LiwContent.ROCK_CUTTER.method_9564().method_11657(RockCutterBlock.FACING, class_2350.field_11043), data, new Contraption());
        // Moving toward −z, which is the north facing given to the cutter, so it counts as cutting
        // forward.
        context.motion = context.relativeMotion = new class_243(0, 0, -0.1);
        // Moving the way it faces at 0.1 a tick: speed 100, the head at the contraption's block, with the glint.
        class_4597.Recording out = new class_4597.Recording();
        cutter.renderInContraption(context, new VirtualRenderWorld(MC.field_1687), new ContraptionMatrices(new class_4587()), out);
        Placed head = placed(out.vertices(class_1921.method_23577()), 10).get(0);
        // The expected spin is 100 degrees per second of render time; at 40 ticks, for example, 40
        // / 20 × 100 = 200 degrees.
        float angle = (float) Math.toRadians(AnimationTickHolder.getRenderTime() / 20f * 100 % 360);
        assertNotEquals(0, angle, 1e-3);
        assertEquals(0, head.at(.5f, .5f, .5f).distance(2.5f, 0.5f, 1.5f), 1e-4);
        // The moving head turns the opposite way to the block entity case, hence the negated
        // angle.
        assertEquals(0, head.x().distance(class_2350.field_11043.method_23224().transform(new Vector3f(X)).rotateZ(-angle)), 1e-4);
        assertEquals(4, glint(out).size());
        // Backing away it stands still.
        context.motion = context.relativeMotion = new class_243(0, 0, 0.1);
        out = new class_4597.Recording();
        cutter.renderInContraption(context, new VirtualRenderWorld(MC.field_1687), new ContraptionMatrices(new class_4587()), out);
        head = placed(out.vertices(class_1921.method_23577()), 10).get(0);
        assertEquals(0, head.x().distance(class_2350.field_11043.method_23224().transform(new Vector3f(X))), 1e-4);
    }

    /** Wheel textures, each its own sprite in the block atlas with u from its index. */
    private static final List<String> SPRITES = List.of("taltanix_striders:block/tire_tread", "taltanix_striders:block/tire_side",
            "taltanix_striders:block/drill_cobalt", "taltanix_striders:block/drill_bronze", "minecraft:block/iron_block", "minecraft:block/redstone_lamp");

    /**
     * Sprite i is registered with u starting at 20 + i, so vertices with u in [20 + i, 20 + i +
     * 0.5] belong to it; the lamp, index 5, covers 25 to 25.5.
     */
    private static List<class_4597.Vertex> in(List<class_4597.Vertex> vs, String sprite) {
        float u = 20 + SPRITES.indexOf(sprite);
        return vs.stream().filter(v -> v.u() >= u && v.u() <= u + .5f).toList();
    }

    @Test
    void wheelDrawsLampsByItsSteeringAndItsTireAtTheTiresRadius() {
        // Creates the block atlas map when no earlier test has made one.
        Map<class_2960, class_1058> atlas = MC.atlases.computeIfAbsent(class_1723.field_21668, k -> new HashMap<>());
        for (int i = 0; i < SPRITES.size(); i++) atlas.put(new class_2960(SPRITES.get(i)), sprite("w" + i, 20 + i));
        class_2338 at = new class_2338(8220, 2, 10);
        GAME.world.method_8652(at, LiwContent.WHEEL_MOUNT.method_9564().method_11657(WheelMountBlock.HORIZONTAL_FACING, class_2350.field_11043), 3);
        // Power on the mount's left (east when it faces north) steers it: steer 15.
        GAME.world.method_8652(at.method_10078(), class_2246.field_10002.method_9564(), 3);
        // Fitting a tire by using the mount with a tire item.
        use(at, class_2350.field_11043, new class_1799(LiwContent.TIRE));
        GAME.tick(2);
        var wheel = (com.taltanix.striders.wheel.WheelMountBlockEntity) MC.field_1687.method_8321(at);
        // The redstone block beside the mount gives the full steer signal.
        assertEquals(15, wheel.steerSignal());
        List<class_4597.Vertex> vs = render(wheel, 1).vertices(class_1921.method_23578(class_1723.field_21668));
        // Left lamp lit full bright and red 0x5A + 15 * 0x0B; the right one dull at the block's light.
        List<class_4597.Vertex> lamps = in(vs, "minecraft:block/redstone_lamp");
        // 48 lamp vertices: the first 24 are the left lamp and the last 24 the right.
        assertEquals(48, lamps.size());
        // The left lamp's red comes from the steer: 0x5A + 15 × 0x0B = 0x5A + 0xA5 = 0xFF.
        assertTrue(lamps.subList(0, 24).stream().allMatch(v -> v.light() == 0xF000F0 && v.red() == 0xFF && v.green() == 0x18));
        // The unlit lamp keeps the block's recorded light and fixed dull colours.
        assertTrue(lamps.subList(24, 48).stream().allMatch(v -> v.light() == LIGHT && v.red() == 0x50 && v.green() == 0x20));
        // The tread's sidewalls reach out to the tire's radius from the hub's axis (their normal).
        List<class_4597.Vertex> walls = in(vs, "taltanix_striders:block/tire_side");
        // The sidewall normal gives the hub axis the radius is measured around.
        Vector3f axis = new Vector3f(walls.get(0).normalX(), walls.get(0).normalY(), walls.get(0).normalZ()).normalize();
        // The hub centre is taken as the mean of all sidewall vertex positions.
        Vector3f hub = new Vector3f();
        walls.forEach(v -> hub.add(p(v)));
        hub.div(walls.size());
        // Each vertex's distance from the axis line: its offset from the hub with the part along
        // the axis removed; the largest is the tire's radius.
        double reach = walls.stream().mapToDouble(v -> {
            Vector3f r = p(v).sub(hub);
            return r.sub(new Vector3f(axis).mul(r.dot(axis))).length();
        }).max().orElse(0);
        assertEquals(0.96875, reach, 1e-4);
        assertFalse(in(vs, "taltanix_striders:block/drill_cobalt").isEmpty(), "strut");

        // Taken off, the tire is gone and the knuckle is still drawn.
        use(at, class_2350.field_11043, class_1799.field_8037);
        vs = render(wheel, 1).vertices(class_1921.method_23578(class_1723.field_21668));
        assertTrue(in(vs, "taltanix_striders:block/tire_tread").isEmpty());
        // The bronze sprite marks the steering knuckle, which is drawn with or without a tire.
        assertFalse(in(vs, "taltanix_striders:block/drill_bronze").isEmpty(), "knuckle");
    }
}
