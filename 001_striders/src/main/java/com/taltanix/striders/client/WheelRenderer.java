/*
 * Draws a wheel mount. First it draws Create's half shaft spinning with the kinetic speed, then,
 * in a pose rotated into the mount's horizontal facing, two steering lamps, a strut and a spring
 * running from the mount down to a knuckle whose height follows the suspension extension, and
 * finally a tire, but only if the mount holds a TireItem. The pose stack is nested three deep:
 * facing about the block centre, then knuckle position plus steering yaw, then hub offset plus
 * wheel spin. Painter writes every procedural part as textured quads into one buffer. Its light
 * field is shared, so lamp swaps it and then restores it.
 */
package com.taltanix.striders.client;

import com.taltanix.striders.wheel.TireItem;
import com.taltanix.striders.wheel.WheelMountBlock;
import com.taltanix.striders.wheel.WheelMountBlockEntity;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.class_1058;
import net.minecraft.class_1723;
import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_7833;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Procedural wheel: a spinning axle half-shaft (Create's own partial) plus side lamps,
 * a strut and spring down to a steering knuckle, and the tire with tread lugs, rim,
 * hub and bolts. The tire's radius comes from the tire item.
 */
public class WheelRenderer extends SafeBlockEntityRenderer<WheelMountBlockEntity> {

    @Override
    public boolean method_3563(WheelMountBlockEntity be) {
        return true;
    }

    private static final class_2960 RUBBER = new class_2960("taltanix_striders", "block/tire_tread");
    private static final class_2960 SIDEWALL = new class_2960("taltanix_striders", "block/tire_side");
    private static final class_2960 COBALT = new class_2960("taltanix_striders", "block/drill_cobalt");
    private static final class_2960 BRONZE = new class_2960("taltanix_striders", "block/drill_bronze");
    private static final class_2960 STEEL = new class_2960("minecraft", "block/iron_block");
    /**
     * The tire is cut into 16 angular sectors, each spanning 2π/16 ≈ 0.393 rad.
     */
    private static final int SIDES = 16;
    /**
     * The knuckle's z in the rotated frame, used both as the strut's end and as the knuckle
     * translation, so the two line up.
     */
    private static final double KNUCKLE = 0.75;

    public WheelRenderer(class_5614.class_5615 ctx) {
    }

    /**
     * Looks the sprite up in the atlas named by class_1723.field_21668 on every call; nothing is
     * cached.
     */
    private static class_1058 sprite(class_2960 id) {
        return class_310.method_1551().method_1549(class_1723.field_21668).apply(id);
    }

    @Override
    protected void renderSafe(WheelMountBlockEntity be, float partialTicks,
                              class_4587 ps, class_4597 buffer, int light, int overlay) {
        class_2680 state = be.method_11010();
        class_2350 facing = state.method_11654(WheelMountBlock.HORIZONTAL_FACING);

        // the axle: Create's own animated half shaft, spinning from shaft speed
        SuperByteBuffer shaft = CachedBuffers.partialFacing(AllPartialModels.SHAFT_HALF, state,
            facing.method_10153());
        // The shaft uses its own buffer and transform and is finished before the procedural
        // geometry starts.
        KineticBlockEntityRenderer.standardKineticRotationTransform(shaft, be, light)
            .renderInto(ps, buffer.getBuffer(class_1921.method_23577()));

        // All procedural parts below share this single consumer through Painter.
        class_4588 vc = buffer.getBuffer(class_1921.method_23578(class_1723.field_21668));
        Painter paint = new Painter(vc, light);
        double drop = be.extension(partialTicks);    // suspension extension below the mount

        // The outer push is popped last, at the end of the method, so everything below sits in the
        // mount's facing frame centred on the block.
        ps.method_22903();
        // rotate about the block center into the mount's facing
        ps.method_22904(0.5, 0.5, 0.5);
        ps.method_22907(class_7833.field_40716.rotationDegrees(-facing.method_10144()));

        // the steer signal lights the lamp on the side it points to
        int steer = be.steerSignal();
        // A positive steer lights the lamp at x = -0.5 with that strength, a negative one lights x
        // = +0.5 with -steer, and zero leaves both dark.
        lamp(ps, paint, -0.5, steer > 0 ? steer : 0);
        lamp(ps, paint, 0.5, steer < 0 ? -steer : 0);

        // strut and spring from the mount down to the knuckle, which follows the drop
        class_1058 cobalt = sprite(COBALT);
        class_1058 bronze = sprite(BRONZE);
        class_1058 steel = sprite(STEEL);
        // An extension of 0.3 puts the knuckle at y = -0.3, so both the strut end and the spring
        // end move down with it.
        double ky = -drop;
        strut(ps, paint, 0.0, -0.32, 0.5, ky, KNUCKLE, 0.11, 0.075, cobalt, steel);
        // The spring runs from (0.36, 0.5) to (ky + 0.12, 0.73), so it stays just above the
        // strut's lower end as the drop changes.
        spring(ps, paint, 0.0, 0.36, 0.5, ky + 0.12, 0.73, steel, bronze);

        // The inner push is popped just before the outer one; the knuckle, spindle and tire all
        // share this frame.
        ps.method_22903();
        ps.method_22904(0.0, ky, KNUCKLE);
        // steering yaw about the knuckle
        ps.method_22907(class_7833.field_40716.rotation((float) be.yaw(partialTicks)));
        // knuckle block
        paint.box(ps, bronze, -0.14, -0.16, -0.10, 0.14, 0.16, 0.12, 0xFFFFFF);
        // spindle stub out to the hub
        paint.box(ps, steel, -0.06, -0.06, 0.12, 0.06, 0.06, 0.625, 0xFFFFFF);

        // Without a tire item the knuckle and spindle are still drawn, but nothing is drawn at the
        // hub.
        if (be.tire().method_7909() instanceof TireItem tire) {
            ps.method_22904(0.0, 0.0, 0.625);    // hub
            // The spin is about local z, the axis the spindle box extends along, so the tire turns
            // on its spindle.
            ps.method_22907(class_7833.field_40718.rotation((float) be.angle(partialTicks)));
            tire(ps, paint, tire.radius);
        }
        ps.method_22909();
        ps.method_22909();
    }

    /** Side lamp on the redstone-lamp sprite; lit at full brightness while signalled. */
    private static void lamp(class_4587 ps, Painter paint, double x, int signal) {
        class_1058 s = sprite(new class_2960("minecraft", "block/redstone_lamp"));
        // The lamp sticks out 0.04 on the outer side of x, so x = -0.5 gives a box from -0.54 to
        // -0.5; min/max keep the corners ordered for box.
        double out = Math.signum(x) * 0.04;
        // a stronger signal gives a redder lamp
        int light = signal > 0 ? 0xF000F0 : paint.light;
        // The red channel grows 0x0B per signal step, so a signal of 1 gives 0x65 and 15 gives
        // 0xFF.
        int colour = signal > 0 ? (0x5A + signal * 0x0B) << 16 | 0x18 << 8 | 0x10 : 0x502018;
        // Painter's light is used by every later box, so it is saved here and restored after the
        // lamp.
        int keep = paint.light;
        paint.light = light;
        paint.box(ps, s, Math.min(x, x + out), 0.12, -0.32, Math.max(x, x + out), 0.30, -0.06, colour);
        paint.light = keep;
    }

    /** Shock absorber: outer sleeve over a thinner inner rod. */
    private static void strut(class_4587 ps, Painter paint, double x, double ay, double az,
                              double by, double bz, double outer, double inner,
                              class_1058 outerTex, class_1058 innerTex) {
        double dy = by - ay, dz = bz - az;
        double len = Math.sqrt(dy * dy + dz * dz);
        ps.method_22903();
        ps.method_22904(x, ay, az);
        // Rotating about X by atan2(-dy, dz) points local +z from point a to point b. With no
        // drop, a = (-0.32, 0.5) and b = (0, 0.75) give dy = 0.32, dz = 0.25 and len ≈ 0.406.
        ps.method_22907(class_7833.field_40714.rotation((float) Math.atan2(-dy, dz)));
        // The sleeve is capped at 0.45 and the rod fills the rest, so when len is 0.45 or less the
        // rod has zero length.
        double sleeve = Math.min(len, 0.45);
        paint.box(ps, outerTex, -outer, -outer, -0.04, outer, outer, sleeve, 0xFFFFFF);
        paint.box(ps, innerTex, -inner, -inner, sleeve, inner, inner, len, 0xFFFFFF);
        ps.method_22909();
    }

    /** Suspension spring: a core rod and coil turns between two cups. */
    private static void spring(class_4587 ps, Painter paint, double x, double ay, double az,
                               double by, double bz, class_1058 coil, class_1058 cup) {
        double dy = by - ay, dz = bz - az;
        double len = Math.sqrt(dy * dy + dz * dz);
        ps.method_22903();
        ps.method_22904(x, ay, az);
        // The same rotation as in strut aligns local +z with the spring's line.
        ps.method_22907(class_7833.field_40714.rotation((float) Math.atan2(-dy, dz)));
        paint.box(ps, cup, -0.12, -0.12, 0.0, 0.12, 0.12, 0.06, 0xFFFFFF);
        paint.box(ps, cup, -0.12, -0.12, len - 0.06, 0.12, 0.12, len, 0xFFFFFF);
        paint.box(ps, coil, -0.03, -0.03, 0.06, 0.03, 0.03, len - 0.06, 0xB0B0B0);
        // At least three coils; with no drop, len ≈ 0.332 rounds 3.69 to 4 coils, and the loop
        // draws the 3 rings between the two cups.
        int coils = Math.max(3, (int) Math.round(len / 0.09));
        for (int t = 1; t < coils; t++) {
            // The rings are spaced evenly over the stretch between the cup faces at 0.06 and len -
            // 0.06.
            double z = 0.06 + (len - 0.12) * t / coils;
            paint.box(ps, coil, -0.10, -0.10, z - 0.018, 0.10, 0.10, z + 0.018, 0xFFFFFF);
        }
        ps.method_22909();
    }

    private static void tire(class_4587 ps, Painter paint, double r) {
        class_1058 rubber = sprite(RUBBER);
        class_1058 wall = sprite(SIDEWALL);
        class_1058 cobalt = sprite(COBALT);
        class_1058 bronze = sprite(BRONZE);
        // geometry scales with the radius; larger tires are also wider
        double w = 0.45 + 0.22 * r;
        double hw = w / 2;
        double rim = r * 0.62;
        double hub = Math.max(0.12, r * 0.20);
        double lug = 0.06 + 0.025 * r;
        double step = 2 * Math.PI / SIDES;

        for (int i = 0; i < SIDES; i++) {
            double a0 = step * i;
            double a1 = a0 + step;
            // rubber tread band with sidewall-textured sides
            paint.sector(ps, rubber, wall, a0, a1, rim, r, -hw, hw, false);
            // raised lug sector, alternate lanes
            double g = step * 0.12;
            // Even sectors put their lug across z from -0.98hw to 0.25hw and odd ones from -0.25hw
            // to 0.98hw, so the lugs alternate across the tread.
            if (i % 2 == 0)
                paint.sector(ps, rubber, rubber, a0 + g, a1 - g, r - 0.01, r + lug, -hw * 0.98, hw * 0.25, true);
            else
                paint.sector(ps, rubber, rubber, a0 + g, a1 - g, r - 0.01, r + lug, -hw * 0.25, hw * 0.98, true);
            // cobalt rim ring and bronze hub
            paint.sector(ps, cobalt, cobalt, a0, a1, hub, rim, -hw + 0.07, hw - 0.07, false);
            paint.sector(ps, bronze, bronze, a0, a1, 0.0, hub, -hw - 0.04, hw + 0.04, false);
        }
        // five bolts
        for (int b = 0; b < 5; b++) {
            // Five bolts sit 72° apart, midway between the hub and the rim, and one is drawn on
            // each face of the wheel.
            double a = 2 * Math.PI * b / 5;
            double nr = (hub + rim) / 2, bx = Math.cos(a) * nr, by = Math.sin(a) * nr;
            double s = 0.035 + 0.01 * r;
            // The bolts span hw - 0.08 to hw - 0.03, standing 0.04 past the rim face at hw - 0.07
            // (mirrored on the other side).
            paint.box(ps, bronze, bx - s, by - s, hw - 0.08, bx + s, by + s, hw - 0.03, 0xFFFFFF);
            paint.box(ps, bronze, bx - s, by - s, -hw + 0.03, bx + s, by + s, -hw + 0.08, 0xFFFFFF);
        }
    }

    /** Shared quad writer: vertices in the wheel's local space, normals flat per quad. */
    private static final class Painter {
        final class_4588 vc;
        /**
         * This value is not final, because lamp changes it for a moment.
         */
        int light;

        Painter(class_4588 vc, int light) {
            this.vc = vc;
            this.light = light;
        }

        /**
         * a is the min corner and b the max corner; each of the six faces gets one quad with the
         * whole sprite and an axis-aligned normal.
         */
        void box(class_4587 ps, class_1058 s, double ax, double ay, double az,
                 double bx, double by, double bz, int rgb) {
            Matrix4f m = ps.method_23760().method_23761();
            Matrix3f n = ps.method_23760().method_23762();
            float x0 = (float) ax, y0 = (float) ay, z0 = (float) az;
            float x1 = (float) bx, y1 = (float) by, z1 = (float) bz;
            // Texels 0 to 16 cover the sprite's full extent on both axes.
            float u0 = s.method_4580(0), u1 = s.method_4580(16);
            float v0 = s.method_4570(0), v1 = s.method_4570(16);
            quad(m, n, rgb, 0, 0, -1, x1, y1, z0, u0, v0, x1, y0, z0, u0, v1, x0, y0, z0, u1, v1, x0, y1, z0, u1, v0);
            quad(m, n, rgb, 0, 0, 1, x0, y1, z1, u0, v0, x0, y0, z1, u0, v1, x1, y0, z1, u1, v1, x1, y1, z1, u1, v0);
            quad(m, n, rgb, -1, 0, 0, x0, y1, z0, u0, v0, x0, y0, z0, u0, v1, x0, y0, z1, u1, v1, x0, y1, z1, u1, v0);
            quad(m, n, rgb, 1, 0, 0, x1, y1, z1, u0, v0, x1, y0, z1, u0, v1, x1, y0, z0, u1, v1, x1, y1, z0, u1, v0);
            quad(m, n, rgb, 0, 1, 0, x0, y1, z0, u0, v0, x0, y1, z1, u0, v1, x1, y1, z1, u1, v1, x1, y1, z0, u1, v0);
            quad(m, n, rgb, 0, -1, 0, x0, y0, z1, u0, v0, x0, y0, z0, u0, v1, x1, y0, z0, u1, v1, x1, y0, z1, u1, v0);
        }

        /** Annular sector between two radii and two angles, extruded from z0 to z1. */
        void sector(class_4587 ps, class_1058 face, class_1058 side,
                    double a0, double a1, double r0, double r1, double z0, double z1, boolean ends) {
            Matrix4f m = ps.method_23760().method_23761();
            Matrix3f n = ps.method_23760().method_23762();
            float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            // The mid angle gives one flat radial normal for each curved face of the sector.
            float cm = (float) Math.cos((a0 + a1) / 2), sm = (float) Math.sin((a0 + a1) / 2);
            float R0 = (float) r0, R1 = (float) r1, Z0 = (float) z0, Z1 = (float) z1;
            float fu0 = face.method_4580(0), fu1 = face.method_4580(16);
            float fv0 = face.method_4570(0), fv1 = face.method_4570(16);
            // outer cylinder, normal pointing radially through the sector middle
            quad(m, n, 0xFFFFFF, cm, sm, 0, c0 * R1, s0 * R1, Z0, fu0, fv0, c0 * R1, s0 * R1, Z1, fu1, fv0,
                c1 * R1, s1 * R1, Z1, fu1, fv1, c1 * R1, s1 * R1, Z0, fu0, fv1);
            // inner cylinder unless the sector reaches the axle
            if (r0 > 0)
                quad(m, n, 0xFFFFFF, -cm, -sm, 0, c0 * R0, s0 * R0, Z0, fu0, fv0, c1 * R0, s1 * R0, Z0, fu0, fv1,
                    c1 * R0, s1 * R0, Z1, fu1, fv1, c0 * R0, s0 * R0, Z1, fu1, fv0);
            // flat sides, mapped onto the side sprite around its center
            for (int k = 0; k < 2; k++) {
                // On the first pass the face is at Z1 with normal +z, and on the second it is at
                // Z0 with normal -z.
                float z = k == 0 ? Z1 : Z0;
                float nz = k == 0 ? 1 : -1;
                // The side sprite is centred on the axle, so radius r1 reaches its edge: with r1 =
                // 1, a point at angle 0 and radius 1 maps to texel (16, 8). The y value is negated
                // for the second coordinate. The 0.001 floor avoids dividing by zero.
                float scale = (float) (8 / Math.max(r1, 0.001));
                float ia = 8 + c0 * R0 * scale, ib = 8 - s0 * R0 * scale;
                float oa = 8 + c0 * R1 * scale, ob = 8 - s0 * R1 * scale;
                float pa = 8 + c1 * R1 * scale, pb = 8 - s1 * R1 * scale;
                float qa = 8 + c1 * R0 * scale, qb = 8 - s1 * R0 * scale;
                quad(m, n, 0xFFFFFF, 0, 0, nz, c0 * R0, s0 * R0, z, side.method_4580(ia), side.method_4570(ib),
                    c0 * R1, s0 * R1, z, side.method_4580(oa), side.method_4570(ob),
                    c1 * R1, s1 * R1, z, side.method_4580(pa), side.method_4570(pb),
                    c1 * R0, s1 * R0, z, side.method_4580(qa), side.method_4570(qb));
            }
            // radial end faces at both angles
            if (ends) {
                // (s0, -c0) points toward decreasing angle at a0, and (-s1, c1) toward increasing
                // angle at a1.
                quad(m, n, 0xFFFFFF, s0, -c0, 0, c0 * R0, s0 * R0, Z0, fu0, fv0, c0 * R1, s0 * R1, Z0, fu0, fv1,
                    c0 * R1, s0 * R1, Z1, fu1, fv1, c0 * R0, s0 * R0, Z1, fu1, fv0);
                quad(m, n, 0xFFFFFF, -s1, c1, 0, c1 * R0, s1 * R0, Z0, fu0, fv0, c1 * R1, s1 * R1, Z0, fu0, fv1,
                    c1 * R1, s1 * R1, Z1, fu1, fv1, c1 * R0, s1 * R0, Z1, fu1, fv0);
            }
        }

        private void quad(Matrix4f m, Matrix3f n, int rgb, float nx, float ny, float nz,
                          float ax, float ay, float az, float au, float av,
                          float bx, float by, float bz, float bu, float bv,
                          float cx, float cy, float cz, float cu, float cv,
                          float dx, float dy, float dz, float du, float dv) {
            // The packed 0xRRGGBB value is split into bytes; all four vertices share it and the
            // one flat normal.
            int r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, b = rgb & 0xFF;
            vertex(m, n, r, g, b, nx, ny, nz, ax, ay, az, au, av);
            vertex(m, n, r, g, b, nx, ny, nz, bx, by, bz, bu, bv);
            vertex(m, n, r, g, b, nx, ny, nz, cx, cy, cz, cu, cv);
            vertex(m, n, r, g, b, nx, ny, nz, dx, dy, dz, du, dv);
        }

        private void vertex(Matrix4f m, Matrix3f n, int r, int g, int b, float nx, float ny, float nz,
                            float x, float y, float z, float u, float v) {
            // The position is transformed by m and the normal by n, with alpha fixed at 255, the
            // overlay class_4608.field_21444, and whatever light the Painter holds at the moment
            // of the call.
            vc.method_22918(m, x, y, z)
                .method_1336(r, g, b, 255)
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_22916(light)
                .method_23763(n, nx, ny, nz)
                .method_1344();
        }
    }
}
