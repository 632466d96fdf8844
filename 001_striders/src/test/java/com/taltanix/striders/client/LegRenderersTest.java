package com.taltanix.striders.client;

import static com.taltanix.striders.client.Draw.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.simibubi.create.AllBlocks;
import com.taltanix.striders.StriderHipBlockEntity;
import com.taltanix.striders.liw.BuiltWalkerLeg;
import com.taltanix.striders.liw.JetFootBlock;
import com.taltanix.striders.liw.LegFootBlock;
import com.taltanix.striders.liw.LegJointBlock;
import com.taltanix.striders.liw.LegJointBlockEntity;
import com.taltanix.striders.liw.LiwContent;
import com.taltanix.striders.liw.WalkerCoreBlockEntity;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_4597;
import org.joml.Vector3d;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

class LegRenderersTest {

    @Test
    void hipDrawsItsShaftAndATwoBoneLegDownToTheFoot() {
        StriderHipBlockEntity hip = hipOnShip(new class_2338(8010, 2, 10));
        class_2338 pos = hip.method_11016();
        AllBlocks.SHAFT.method_9595().method_11662().forEach(s -> MC.method_1541().blockModels.put(s, marker(5)));
        assertTrue(hip.foot().ready());

        class_4597.Recording out = render(hip, 1);
        assertEquals(1, placed(out.vertices(class_1921.method_23577()), 5).size(), "shaft");
        List<class_4597.Vertex> leg = out.vertices(class_1921.method_23581());
        // The foot pad's bottom centre stands on the foot, upright.
        Vector3d foot = VSGameUtilsKt.getShipManagingPos(MC.field_1687, pos).getWorldToShip().transformPosition(hip.foot().position(1)).sub(pos.method_10263(), pos.method_10264(), pos.method_10260());
        Placed pad = placed(leg, 10 + StriderHipRenderer.PARTS.indexOf(StriderHipRenderer.FOOT_PAD)).get(0);
        assertEquals(0, pad.at(.5f, 0, .5f).distance(new Vector3f((float) foot.x, (float) foot.y, (float) foot.z)), 1e-3);
        assertEquals(0.75f, pad.y().y, 1e-4);
        // Hinges at hip and knee, each bone 1.65 long down to the ankle 0.75 above the sole.
        List<Placed> knuckles = placed(leg, 10 + StriderHipRenderer.PARTS.indexOf(StriderHipRenderer.HINGE_KNUCKLE));
        assertEquals(2, knuckles.size());
        Vector3f hipAt = knuckles.get(0).at(.5f, .5f, .5f), knee = knuckles.get(1).at(.5f, .5f, .5f);
        assertEquals(0, hipAt.distance(new Vector3f(0.5f + 1.6f, 0.5f, 0.5f)), 1e-3);
        assertEquals(1.65f, hipAt.distance(knee), 1e-3);
        assertEquals(1.65f, knee.distance(pad.at(.5f, 0, .5f).add(0, 0.75f, 0)), 1e-3);
    }

    @Test
    void walkerCoreDrawsEachLegAsAChainTurnedAtItsJoints() {
        class_2338 at = new class_2338(8050, 4, 10);
        GAME.world.method_8652(at, LiwContent.WALKER_CORE.method_9564(), 3);
        WalkerCoreBlockEntity core = (WalkerCoreBlockEntity) MC.field_1687.method_8321(onShip(ship(at), at));
        // One leg under the core: a hinge turned a quarter turn about x, then a jet foot and a spiked foot.
        class_2680 hinge = LiwContent.LEG_HINGE.method_9564().method_11657(LegJointBlock.FACING, class_2350.field_11033);
        BuiltWalkerLeg leg = new BuiltWalkerLeg(new double[][] {{.5, -.5, .5}}, new double[][] {{1, 0, 0}}, new boolean[] {false},
                new double[] {0}, new double[] {.5, -3, .5}, LegFootBlock.Kind.JET, false, 1, 0, List.of(List.of(
                        new BuiltWalkerLeg.Piece(new class_2338(0, -1, 0), hinge),
                        new BuiltWalkerLeg.Piece(new class_2338(0, -2, 0), LiwContent.JET_FOOT.method_9564()),
                        new BuiltWalkerLeg.Piece(new class_2338(0, -3, 0), LiwContent.CLIMBING_FOOT.method_9564()))));
        leg.angles = new double[] {Math.PI / 2};
        leg.prevAngles = null;
        core.legs.add(leg);
        core.jets.lit = true;
        core.spikeTime = core.spikeTimeOld = 0.5f;
        mark(10, LegJointRenderer.PARTS);
        mark(30, SpikeModel.PARTS);
        MC.method_1541().drawn.clear();

        List<class_4597.Vertex> cut = render(core, 1).vertices(class_1921.method_23581());
        // The jet foot is drawn lit, turned with the hinge about its pivot: (0, -2, 0) comes to (0, 0, -1).
        var jet = MC.method_1541().drawn.stream().filter(d -> d.state().method_26204() == LiwContent.JET_FOOT).toList();
        assertEquals(1, jet.size());
        assertTrue(jet.get(0).state().method_11654(JetFootBlock.LIT));
        assertEquals(0, jet.get(0).pose().getTranslation(new Vector3f()).distance(0, 0, -1), 1e-4);
        // The hinge: its knuckle turned half and its tip all of the joint's quarter turn from its base.
        Placed base = placed(cut, 10).get(0), knuckle = placed(cut, 11).get(0), tip = placed(cut, 12).get(0);
        assertEquals(Math.cos(Math.PI / 4), base.y().dot(knuckle.y()), 1e-4);
        assertEquals(0, base.y().dot(tip.y()), 1e-4);
        // The spiked foot: static and pad once, each spike piece on four sides, the last dropped 7 px at the end of the cycle.
        assertEquals(1, placed(cut, 30).size());
        assertEquals(1, placed(cut, 31).size());
        List<Placed> spike2 = placed(cut, 34), spike3 = placed(cut, 35);
        assertEquals(4, spike3.size());
        for (int side = 0; side < 4; side++) {
            Placed two = spike2.get(side), three = spike3.get(side);
            assertEquals(0, three.origin().distance(new Vector3f(two.origin()).fma(-7 / 16f, two.y())), 1e-4);
        }
    }

    @Test
    void legJointDrawsItsRestOffsetUnlessItsWalkerPublishedAFreshBend() {
        floor(8070, 5, 8075, 15);
        class_2338 at = new class_2338(8072, 0, 10);
        GAME.world.method_8652(at, LiwContent.LEG_HINGE.method_9564().method_11657(LegJointBlock.FACING, class_2350.field_11036), 3);
        ((LegJointBlockEntity) GAME.world.method_8321(at)).setRestOffset(90);
        GAME.tick();
        LegJointBlockEntity joint = (LegJointBlockEntity) MC.field_1687.method_8321(at);
        mark(10, LegJointRenderer.PARTS);
        // Rest offset 90: the tip turned a quarter turn about the joint's axis (the base's x), the knuckle half that.
        List<class_4597.Vertex> cut = render(joint, 1).vertices(class_1921.method_23581());
        Placed base = placed(cut, 10).get(0), knuckle = placed(cut, 11).get(0), tip = placed(cut, 12).get(0);
        assertEquals(0, tip.x().distance(base.x()), 1e-4);
        assertEquals(0, base.y().dot(tip.y()), 1e-4);
        assertEquals(Math.cos(Math.PI / 4), base.y().dot(knuckle.y()), 1e-4);
        // A bend its walker published this tick wins; ten ticks on it has gone stale.
        LegJointRenderer.publishRoot(at, 0.3f, new Vector3f(base.x()), MC.field_1687.method_8510());
        tip = placed(render(joint, 1).vertices(class_1921.method_23581()), 12).get(0);
        assertEquals(Math.cos(0.3), base.y().dot(tip.y()), 1e-4);
        GAME.tick(10);
        tip = placed(render(joint, 1).vertices(class_1921.method_23581()), 12).get(0);
        assertEquals(0, base.y().dot(tip.y()), 1e-4);
    }

    @Test
    void aSkinnedHipDrawsItsLegInTheSkinsTexture() {
        StriderHipBlockEntity hip = hipOnShip(new class_2338(8030, 2, 10));
        class_2680 casing = LiwContent.KLAXIUM_CASING.method_9564();
        MC.method_1541().blockModels.put(casing, marker(7));
        // The player dresses the hip in casing with a right click.
        class_2338 pos = hip.method_11016();
        use(pos, new class_1799(LiwContent.KLAXIUM_CASING));
        assertEquals(casing, hip.skin());

        List<class_4597.Vertex> leg = render(hip, 1).vertices(class_1921.method_23581());
        assertFalse(leg.isEmpty());
        // Every part's u is moved from its own sprite onto the casing sprite's (7 .. 7.5).
        assertTrue(leg.stream().allMatch(v -> v.u() >= 7 && v.u() <= 7.5f), "skin texture");
    }
}
