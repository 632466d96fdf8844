package com.taltanix.striders.liw;

import com.taltanix.striders.FootMotion;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2902;
import net.minecraft.class_3481;

/**
 * Natural-terrain acceptance: the walker drives itself across a generated
 * landscape while the harness samples for trouble and the viewer records it.
 */
final class StridersNatural {
    private StridersNatural() {}

    // ---- terrain probes (natural heightfield only) ----

    static int top(int x, int z) {
        return StridersAccept.level.method_8624(class_2902.class_2903.field_13203, x, z);
    }

    static boolean loaded(int x, int z) {
        // >> 4 divides by 16 rounding down, also for negative coordinates. For example, x=-1 gives
        // chunk -1.
        return StridersAccept.level.method_8393(x >> 4, z >> 4);
    }

    /** Whether the column has land under it: a solid top block, and no fluid. */
    static boolean landAt(int x, int z) {
        int y = top(x, z);
        net.minecraft.class_2680 s = StridersAccept.level.method_8320(new net.minecraft.class_2338(x, y - 1, z));
        return s.method_26227().method_15769()
                && !s.method_26215()
                && StridersAccept.level.method_8316(new net.minecraft.class_2338(x, y, z)).method_15769();
    }

    /** Whether there is a trunk below the leaves and air at the top of this column. */
    static boolean logAt(int x, int z) {
        int y = StridersAccept.level.method_8624(
                class_2902.class_2903.field_13197, x, z);
        // Up to 29 blocks below the top are checked. The first block that is not one of the
        // pass-through kinds ends the search with false.
        for (int k = 1; k < 30; k++) {
            net.minecraft.class_2680 s = StridersAccept.level.method_8320(
                    new net.minecraft.class_2338(x, y - k, z));
            if (s.method_26164(class_3481.field_15475)) return true;
            if (!s.method_26164(class_3481.field_15503)
                    && !s.method_26215() && !s.method_45474()) return false;
        }
        return false;
    }

    /** Whether the top block below here is wood, not the ground itself. */
    static boolean trunkAt(int x, int z) {
        net.minecraft.class_2680 s = StridersAccept.level.method_8320(
                new net.minecraft.class_2338(x, top(x, z) - 1, z));
        return s.method_26164(class_3481.field_15475);
    }

    /** A site candidate, spiralling outward around spawn so order is fixed. */
    static net.minecraft.class_2338 candidate(int n) {
        net.minecraft.class_2338 sp = StridersAccept.level.method_43126();
        // A variant missing from the list gives index -1, which is clamped to 0 and treated like
        // the first variant.
        int vi = Math.max(0, java.util.Arrays.asList(StridersAccept.VARIANTS.split(",")).indexOf(StridersAccept.variant));
        // 2.399 rad is close to the golden angle, so successive tries spread evenly around spawn
        // while the radius grows 90 blocks per try. Each variant is turned 1.3 rad and pushed 500
        // blocks further out, so variants do not share sites. For example, variant 0 with n=0
        // gives r=300 and angle 0, which is 300 blocks along +x.
        double ang = n * 2.399 + vi * 1.3;
        double r = 300 + 500 * vi + 90 * n;
        return new net.minecraft.class_2338(
                sp.method_10263() + (int) (Math.cos(ang) * r), 0,
                sp.method_10260() + (int) (Math.sin(ang) * r));
    }

    static int siteTry = 0;
    static long siteWait = 0;
    static net.minecraft.class_2338 siteCentre = null;

    /** Accept a site that is mostly land, has some relief and some trees, and a flat print spot. */
    static boolean siteTick(int t) {
        net.minecraft.class_3222 p = StridersAccept.player();
        if (siteCentre == null) {
            siteCentre = candidate(siteTry);
            p.method_14251(StridersAccept.level, siteCentre.method_10263() + 0.5, 230,
                    siteCentre.method_10260() + 0.5, 0, 90);
            siteWait = t;
            return false;
        }
        int cx = siteCentre.method_10263();
        int cz = siteCentre.method_10260();
        // Chunks near the new position need time to generate, so the survey waits 160 ticks after
        // the teleport before sampling.
        if (t - siteWait < 160) return false;  // let chunks generate under us
        int R = 40;
        int land = 0, all = 0, trees = 0, lo = 999, hi = -999;
        boolean ok = true;
        // The inner break only leaves the dz loop; the `&& ok` test here is what stops the outer
        // loop. The grid steps by 4 over -40..40, which gives 21x21 = 441 sampled columns.
        for (int dx = -R; dx <= R && ok; dx += 4) {
            for (int dz = -R; dz <= R; dz += 4) {
                if (!loaded(cx + dx, cz + dz)) { ok = false; break; }
                all++;
                if (landAt(cx + dx, cz + dz)) {
                    land++;
                    int y = top(cx + dx, cz + dz);
                    lo = Math.min(lo, y);
                    hi = Math.max(hi, y);
                    if (logAt(cx + dx, cz + dz)) trees++;
                }
            }
        }
        if (!ok) {
            if (t - siteWait > 600) return next("chunks not loaded");
            return false;
        }
        String why = String.format(java.util.Locale.ROOT, "land %d/%d relief %d trees %d",
                land, all, hi - lo, trees);
        // Enough land, some relief but not a mountain, and some trees.
        if (land < all * 0.85 || hi - lo < 5 || hi - lo > 70 || trees < 6) return next(why);
        int[] sz = StridersAccept.schemSize(StridersAccept.variant);
        // The footprint is a square of side 2*half+1. For example, a 13-wide print gives half =
        // 6+2 = 8, so a 17x17 square is levelled.
        int half = Math.max(sz[0], sz[2]) / 2 + 2;
        // Find the flattest all-land footprint near the centre.
        net.minecraft.class_2338 best = null;
        int bestRel = 99;
        for (int dx = -16; dx <= 16; dx += 2) {
            for (int dz = -16; dz <= 16; dz += 2) {
                int x0 = cx + dx, z0 = cz + dz;
                int l = 999, h = -999;
                boolean clean = true;
                for (int a = -half; a <= half && clean; a++) {
                    for (int b = -half; b <= half; b++) {
                        if (!landAt(x0 + a, z0 + b)) { clean = false; break; }
                        int y = top(x0 + a, z0 + b);
                        l = Math.min(l, y);
                        h = Math.max(h, y);
                    }
                }
                // The strict < keeps the first of equally flat spots, and the starting value of 99
                // lets any clean spot win.
                if (clean && h - l < bestRel) {
                    bestRel = h - l;
                    // The stored y is the lowest top in the footprint. Every other column there is
                    // at least that high, so clearing from y0 upward and flooring at y0-1 leaves a
                    // flat print at y0.
                    best = new net.minecraft.class_2338(x0, l, z0);
                }
            }
        }
        if (best == null || bestRel > 6) return next(why + ", no clear print spot");
        // Clear everything above the footprint and floor it with grass.
        int y0 = best.method_10264();
        for (int a = -half; a <= half; a++) {
            for (int b = -half; b <= half; b++) {
                int x = best.method_10263() + a, z = best.method_10260() + b;
                for (int y = y0; y < y0 + sz[1] + 6; y++) {
                    StridersAccept.level.method_8652(new net.minecraft.class_2338(x, y, z),
                            net.minecraft.class_2246.field_10124.method_9564(), 2);
                }
                StridersAccept.level.method_8652(new net.minecraft.class_2338(x, y0 - 1, z),
                        net.minecraft.class_2246.field_10219.method_9564(), 2);
            }
        }
        StridersAccept.base = best;
        StridersAccept.log("  natural site " + best.method_23854() + " (" + why + "), print spot levelled "
                + (2 * half + 1) + "x" + (2 * half + 1) + " from relief " + bestRel);
        p.method_14251(StridersAccept.level, best.method_10263() + 0.5, y0 + 10,
                best.method_10260() + 12.5, 180, 40);
        return true;
    }

    static boolean next(String why) {
        // This is only reached while a candidate is set, so siteCentre is non-null here.
        StridersAccept.log("  site " + siteCentre.method_23854() + " rejected: " + why);
        siteTry++;
        siteCentre = null;
        // The spiral allows at most 25 candidates (tries 0..24). The 25th rejection throws.
        if (siteTry > 24) throw new RuntimeException("no natural site found");
        return false;
    }

    // ---- routes ----

    /** A way: a point to reach, or a scripted manoeuvre as key + tick count. */
    record Way(double x, double z, String act) {}

    /**
     * These are shared statics, so only one route runs at a time, and routeReset must clear them
     * between routes.
     */
    static final List<Way> ways = new ArrayList<>();
    static int wi = 0, actT = 0, stallT = 0, stops = 0, recoverT = 0, skipped = 0;
    static double bestD = 1e9;
    static double span = 0;          // walker horizontal footprint radius
    static String routeName;
    // quality counters
    static double maxTilt, maxDrop, minY;
    static int flips, tips, inBlock, snag, falls, hover, crossed0,
            outrun;
    static final List<String> stopLog = new ArrayList<>();
    /** Last known anchor of each foot, to test the path a swing takes. */
    static final java.util.Map<BuiltWalkerLeg, org.joml.Vector3d> lastFoot = new java.util.HashMap<>();

    static double bearing(double dx, double dz) {
        // 0 deg points along +z and 90 deg along -x. For example, dx=-1, dz=0 gives atan2(1,0) =
        // 90.
        return Math.toDegrees(Math.atan2(-dx, dz));
    }

    static double angErr(double a, double b) {
        // This wraps the difference into -180..180, provided a-b is at least -540. For example,
        // a=170 and b=-170 give (880 % 360) - 180 = -20.
        return ((a - b + 540) % 360) - 180;
    }

    static void measureSpan() {
        org.joml.Vector3d c = StridersAccept.w.worldCentre();
        span = 0;
        for (BuiltWalkerLeg l : StridersAccept.w.legs) {
            if (l.arm) continue;
            org.joml.Vector3d a = l.serverMotion.anchor();
            // span is the largest horizontal distance from the centre to any non-arm foot anchor.
            // Plans and reroutes size their margins from it.
            span = Math.max(span, Math.hypot(a.x - c.x, a.z - c.z));
        }
    }

    /** The obstacle classes as one route: up the high ground, around a trunk, down, then manoeuvres. */
    static void planHillTreeDitch() {
        org.joml.Vector3d c = StridersAccept.w.worldCentre();
        int px = (int) Math.floor(c.x), pz = (int) Math.floor(c.z);
        // Highest reachable column nearby: that is the hill the route means to climb.
        int[] hill = extreme(px, pz, 12, 36, true);
        ways.add(new Way(hill[0] + 0.5, hill[1] + 0.5, "go"));
        // A trunk near the hill to walk around.
        int[] tree = nearestTrunk(hill[0], hill[1], 28);
        if (tree != null) {
            // n is the unit vector from the hill to the trunk, and (-nz, nx) is perpendicular to
            // it. The four ways go from one side of the trunk, past its far side at 1.2R, round to
            // the other side.
            double dx = tree[0] - hill[0], dz = tree[1] - hill[1];
            // The floor of 1 keeps the division finite. nearestTrunk only returns trunks more than
            // 4 away from the hill, so L is above 4 here anyway.
            double L = Math.max(1, Math.hypot(dx, dz));
            double nx = dx / L, nz = dz / L;
            double R = span + 2;
            // Circle the trunk at the walker's span plus a margin.
            ways.add(new Way(tree[0] + 0.5 - nz * R - nx * R, tree[1] + 0.5 + nx * R - nz * R, "go"));
            ways.add(new Way(tree[0] + 0.5 - nz * R + nx * R * 0.3, tree[1] + 0.5 + nx * R + nz * R * 0.3, "go"));
            ways.add(new Way(tree[0] + 0.5 + nx * R * 1.2, tree[1] + 0.5 + nz * R * 1.2, "go"));
            ways.add(new Way(tree[0] + 0.5 + nz * R + nx * R * 0.3, tree[1] + 0.5 - nx * R + nz * R * 0.3, "go"));
            // extreme returns {x, z, y}, so hill[2] is logged in the middle to read as x,y,z.
            StridersAccept.log("  route plan: hill " + hill[0] + "," + hill[2] + "," + hill[1]
                    + " then around the trunk at " + tree[0] + "," + tree[1] + " (radius " + StridersAccept.f(R) + ")");
        } else {
            StridersAccept.log("  route plan: hill " + hill[0] + "," + hill[2] + "," + hill[1] + ", no trunk near it");
        }
        // And on to the lowest ground within reach.
        int ox = tree != null ? tree[0] : hill[0], oz = tree != null ? tree[1] : hill[1];
        int[] low = extreme(ox, oz, 8, 26, false);
        ways.add(new Way(low[0] + 0.5, low[1] + 0.5, "go"));
        StridersAccept.log("  route plan: then down to the low ground at " + low[0] + "," + low[2] + "," + low[1]);
        // Scripted manoeuvres: stop, drive, reverse, spin and turn in place.
        ways.add(new Way(0, 0, "stop40"));
        ways.add(new Way(0, 0, "fwd60"));
        ways.add(new Way(0, 0, "stop30"));
        ways.add(new Way(0, 0, "rev60"));
        ways.add(new Way(0, 0, "spinL80"));
        ways.add(new Way(0, 0, "spinR80"));
        ways.add(new Way(0, 0, "fwdL60"));
        ways.add(new Way(0, 0, "stop40"));
    }

    /** Through the gap between two trunks 3-12 blocks apart. */
    static void planTrunkGap() {
        org.joml.Vector3d c = StridersAccept.w.worldCentre();
        int px = (int) Math.floor(c.x), pz = (int) Math.floor(c.z);
        java.util.List<int[]> trunks = new java.util.ArrayList<>();
        for (int dx = -40; dx <= 40; dx++)
            for (int dz = -40; dz <= 40; dz++)
                if (trunkAt(px + dx, pz + dz) && landAt(px + dx, pz + dz))
                    trunks.add(new int[]{px + dx, pz + dz});
        int[] a = null, b = null;
        double bestScore = 1e9;
        for (int i = 0; i < trunks.size(); i++) {
            for (int j = i + 1; j < trunks.size(); j++) {
                int[] p = trunks.get(i), q = trunks.get(j);
                double d = Math.hypot(p[0] - q[0], p[1] - q[1]);
                // Pairs 3-12 apart whose midpoint is at least 10 away; prefer narrow, near gaps.
                if (d < 3 || d > 12) continue;
                // The midpoint must be at least 10 from the walker. The score favours narrow gaps
                // first and distance second; for example, d=5 with far=20 scores 5 + 3 = 8.
                double far = Math.hypot((p[0] + q[0]) / 2.0 - px, (p[1] + q[1]) / 2.0 - pz);
                if (far < 10) continue;
                double score = d + far * 0.15;
                if (score < bestScore) { bestScore = score; a = p; b = q; }
            }
        }
        if (a == null) {
            // No two trunks near enough to thread: state that and do a long traverse instead.
            StridersAccept.log("  route plan: no trunk pair 3-12 apart within 40; long traverse instead");
            planTraverse();
            return;
        }
        double mx = (a[0] + b[0]) / 2.0 + 0.5, mz = (a[1] + b[1]) / 2.0 + 0.5;
        // Approach, gap centre and beyond, from the walker's side of the gap.
        double ex = b[0] - a[0], ez = b[1] - a[1];
        double L = Math.hypot(ex, ez), nx = -ez / L, nz = ex / L;
        // The normal is flipped so that it points from the walker through the gap. That puts the
        // approach way on the walker's side.
        if ((mx - c.x) * nx + (mz - c.z) * nz < 0) { nx = -nx; nz = -nz; }
        ways.add(new Way(mx - nx * 9, mz - nz * 9, "go"));
        ways.add(new Way(mx, mz, "go"));
        ways.add(new Way(mx + nx * 12, mz + nz * 12, "go"));
        StridersAccept.log("  route plan: through the gap between trunks " + a[0] + "," + a[1] + " and "
                + b[0] + "," + b[1] + " ("
                + StridersAccept.f(L - 1)
                + " blocks clear; walker span " + StridersAccept.f(2 * span) + ")");
    }

    /** 50 blocks out along the mostly dry direction with most vertical movement, and back. */
    static void planTraverse() {
        org.joml.Vector3d c = StridersAccept.w.worldCentre();
        double bestVariation = -1, bx = 0, bz = 0;
        // This checks 16 headings 22.5 deg apart, sampling every 2 blocks out to 50. variation sums
        // the absolute height steps. An unloaded column, or more than 2 wet ones, sets -1, and -1
        // never beats the starting -1.
        for (int k = 0; k < 16; k++) {
            double ang = k * Math.PI / 8.0;
            double variation = 0;
            int prev = top((int) c.x, (int) c.z);
            int water = 0;
            for (int s = 2; s <= 50; s += 2) {
                int x = (int) Math.floor(c.x + Math.cos(ang) * s);
                int z = (int) Math.floor(c.z + Math.sin(ang) * s);
                if (!loaded(x, z)) { variation = -1; break; }
                if (!landAt(x, z)) water++;
                int y = top(x, z);
                variation += Math.abs(y - prev);
                prev = y;
            }
            if (water > 2) variation = -1;
            if (variation > bestVariation) { bestVariation = variation; bx = Math.cos(ang); bz = Math.sin(ang); }
        }
        // Out, sidestep, and back.
        ways.add(new Way(c.x + bx * 25, c.z + bz * 25, "go"));
        ways.add(new Way(c.x + bx * 50, c.z + bz * 50, "go"));
        ways.add(new Way(c.x + bx * 30 - bz * 6, c.z + bz * 30 + bx * 6, "go"));
        ways.add(new Way(c.x + bx * 12, c.z + bz * 12, "go"));
        StridersAccept.log("  route plan: traverse " + StridersAccept.f(bestVariation) + " blocks of rise and fall over 50 along "
                + StridersAccept.f(Math.toDegrees(Math.atan2(bz, bx))) + " deg, turn and back");
    }

    /** Highest (or lowest) land column without a tree, in the ring rMin..rMax and within 12 of the start height. */
    static int[] extreme(int x, int z, int rMin, int rMax, boolean high) {
        // If no column in the ring qualifies, this starting point at rMin along +x is returned.
        // Its height is also the bar a column must strictly beat to replace it.
        int[] best = {x + rMin, z, top(x + rMin, z)};
        int y0 = top(x, z);
        for (int dx = -rMax; dx <= rMax; dx += 2) {
            for (int dz = -rMax; dz <= rMax; dz += 2) {
                double d = Math.hypot(dx, dz);
                if (d < rMin || d > rMax) continue;
                if (!loaded(x + dx, z + dz)) continue;
                if (!landAt(x + dx, z + dz)) continue;
                if (logAt(x + dx, z + dz)) continue;   // not the canopy
                int y = top(x + dx, z + dz);
                if (Math.abs(y - y0) > 12) continue;  // no cliffs in the plan
                if (high ? y > best[2] : y < best[2]) best = new int[]{x + dx, z + dz, y};
            }
        }
        return best;
    }

    /** The nearest trunk column more than 4 blocks away. */
    static int[] nearestTrunk(int x, int z, int r) {
        int[] best = null;
        double bd = 1e9;
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                if (!trunkAt(x + dx, z + dz)) continue;
                double d = Math.hypot(dx, dz);
                if (d > 4 && d < bd) { bd = d; best = new int[]{x + dx, z + dz}; }
            }
        }
        return best;
    }

    static void routeReset(String name) {
        routeName = name;
        ways.clear();
        wi = 0;
        actT = stallT = stops = skipped = recoverT = 0;
        bestD = 1e9;
        tipping = 0;
        flips = tips = inBlock = snag = falls = hover = outrun = 0;
        maxTilt = 0;
        maxOverSlope = 0;
        maxDrop = 0;
        minY = 1e9;
        stopLog.clear();
        lastFoot.clear();
        measureSpan();
    }

    /** Whether a point lies inside any block's real collision, not its highlight shape. */
    static boolean solidAt(org.joml.Vector3d p) {
        net.minecraft.class_2338 b = net.minecraft.class_2338.method_49637(p.x, p.y, p.z);
        net.minecraft.class_265 sh = StridersAccept.level.method_8320(b).method_26220(StridersAccept.level, b);
        if (sh.method_1110()) return false;
        double lx = p.x - b.method_10263(), ly = p.y - b.method_10264(), lz = p.z - b.method_10260();
        for (net.minecraft.class_238 box : sh.method_1090()) {
            // Coordinates are local to the block. The 0.02 inset stops a point lying on a face
            // from counting as inside.
            if (lx > box.field_1323 + 0.02 && lx < box.field_1320 - 0.02
                    && ly > box.field_1322 + 0.02 && ly < box.field_1325 - 0.02
                    && lz > box.field_1321 + 0.02 && lz < box.field_1324 - 0.02) return true;
        }
        return false;
    }

    /** What is directly ahead, as numbers for the log: rising ground, canopy, water. */
    static String ahead() {
        org.joml.Vector3d c = StridersAccept.w.worldCentre();
        org.joml.Vector3d f = StridersAccept.fwd();
        int base0 = top((int) Math.floor(c.x), (int) Math.floor(c.z));
        int rise = -99, logs = 0, water = 0;
        // span is never negative, so at least 4 columns ahead are checked. rise starts at -99 so
        // that the first sample always sets it.
        for (double s = 1; s <= span + 4; s += 1) {
            int x = (int) Math.floor(c.x + f.x * s), z = (int) Math.floor(c.z + f.z * s);
            rise = Math.max(rise, top(x, z) - base0);
            if (logAt(x, z)) logs++;
            if (!landAt(x, z)) water++;
        }
        return "ahead: rise " + rise + ", trunk columns " + logs + ", water columns " + water;
    }

    static boolean routeTick(int t) {
        org.joml.Vector3d c = StridersAccept.w.worldCentre();
        double sp = StridersAccept.speed();
        quality(c, sp);
        if (wi >= ways.size()) return true;
        Way wy = ways.get(wi);
        if (recoverT > 0) {
            recoverT--;
            // Recovery backs up, then idles before driving on.
            String k = recoverT > 30 ? "S" : "";
            StridersAccept.keys(k);
            if (recoverT == 0) { bestD = 1e9; stallT = 0; }
            return false;
        }
        if (!wy.act().equals("go")) {
            // A manoeuvre: the numeric suffix is its duration in ticks.
            String a = wy.act();
            // Only the digits are kept, so "spinL80" lasts 80 ticks. An act with no digits would
            // throw here.
            int n = Integer.parseInt(a.replaceAll("\\D", ""));
            // Any prefix not matched above falls through to "D", which is how spinR turns right.
            String k = a.startsWith("stop") ? ""
                    : a.startsWith("fwdL") ? "WA"
                    : a.startsWith("fwd") ? "W"
                    : a.startsWith("rev") ? "S"
                    : a.startsWith("spinL") ? "A" : "D";
            StridersAccept.keys(k);
            if (++actT >= n) {
                actT = 0;
                wi++;
                StridersAccept.log("    " + routeName + " t" + t + " did " + a + " | " + StridersAccept.holds());
            }
            return false;
        }
        double dx = wy.x() - c.x, dz = wy.z() - c.z;
        double d = Math.hypot(dx, dz);
        if (d < 2.5) {
            StridersAccept.log("    " + routeName + " t" + t + " reached way " + wi + " | " + StridersAccept.holds());
            wi++;
            bestD = 1e9;
            stallT = 0;
            return false;
        }
        double err = angErr(StridersAccept.yawDeg(), bearing(dx, dz));
        String k;
        // Beyond 55 deg the walker pivots in place, between 8 and 55 deg it turns while driving,
        // and inside 8 deg it drives straight. A positive err steers with "A".
        if (Math.abs(err) > 55) {
            // Pivot on the spot when far off heading.
            k = err > 0 ? "A" : "D";
        } else if (err > 8) k = "WA";
        else if (err < -8) k = "WD";
        else k = "W";
        StridersAccept.keys(k);
        // The distance must fall by more than 0.5 to count as progress. 240 ticks without progress
        // count as a stop.
        if (d < bestD - 0.5) {
            bestD = d;
            stallT = 0;
        } else if (++stallT > 240) {
            // Stuck. Record exactly where and why instead of silently wedging.
            stops++;
            String note = "    " + routeName + " t" + t + " STOP for way " + wi
                    + " (" + StridersAccept.f(d) + " away), speed " + StridersAccept.f(sp)
                    + ", tilt " + StridersAccept.f(maxTiltNow()) + ", " + ahead() + " | " + StridersAccept.holds();
            StridersAccept.log(note);
            stopLog.add(note.trim());
            // Too many stops end the route.
            if (stops > 6 || stallT > 9999) return true;
            // Reroute: sidestep the way, alternating sides, past the walker's own width.
            double side = (stops % 2 == 0 ? 1 : -1) * Math.max(4, span + 2);
            org.joml.Vector3d f = StridersAccept.fwd();
            // The new way is shifted at right angles to the current forward direction, along
            // (-f.z, f.x).
            ways.set(wi, new Way(wy.x() - f.z * side, wy.z() + f.x * side, "go"));
            // Every third stop, give up on this way.
            if (stops >= 3 && stops % 3 == 0) {
                wi++;
                skipped++;
            }
            recoverT = 70;
        }
        if (t % 100 == 0) {
            StridersAccept.log(String.format(java.util.Locale.ROOT,
                    "    %s t%d way %d d %.1f err %.0f keys %s h %.1f | %s",
                    routeName, t, wi, d, err, k, c.y, StridersAccept.holds()));
        }
        // The route is capped at 5000 ticks, inside the 5200-tick step limit set in route.
        return t > 5000;
    }

    static double maxTiltNow() {
        org.valkyrienskies.core.api.ships.Ship s = StridersAccept.ship();
        if (s == null) return 0;
        org.joml.Vector3d up3 = s.getTransform().getShipToWorldRotation()
                .transform(new org.joml.Vector3d(0, 1, 0));
        // Rounding can leave up3.y slightly above 1, which would make acos return NaN; the clamp
        // prevents that.
        return Math.toDegrees(Math.acos(Math.min(1, up3.y)));
    }

    /** Consecutive ticks the hull has been tipping. */
    static int tipping = 0;

    static void quality(org.joml.Vector3d c, double sp) {
        double tilt = maxTiltNow();
        maxTilt = Math.max(maxTilt, tilt);
        // The tilt that matters is the one no slope explains: the angle over
        // the plane through the planted feet.
        double slope = feetSlope();
        maxOverSlope = Math.max(maxOverSlope, tilt - slope);
        // A tip is tilt well past the feet's plane, or well past level.
        boolean tip = StridersAccept.w.upright() && (tilt - slope > 15 || tilt > 35);
        // A tip episode is counted once when it starts; tipping then holds its length in ticks.
        if (tip && tipping == 0) {
            tips++;
            StridersAccept.log("    " + routeName + " TIP " + StridersAccept.f(tilt) + " deg at "
                    + StridersAccept.f(c.x) + "," + StridersAccept.f(c.y) + "," + StridersAccept.f(c.z)
                    + " | " + StridersAccept.holds());
        }
        tipping = tip ? tipping + 1 : 0;
        // This counts ticks above 60 deg, not separate events.
        if (tilt > 60) flips++;

        int planted = 0;
        int legs = 0;
        for (BuiltWalkerLeg l : StridersAccept.w.legs) {
            if (l.arm) continue;
            legs++;
            FootMotion fm = l.serverMotion;
            if (!fm.ready()) continue;
            org.joml.Vector3d a = fm.anchor();
            // put returns the previous anchor, so prev is the last tick's position while the map
            // already holds this tick's. Only feet reporting ready are tracked.
            org.joml.Vector3d prev = lastFoot.put(l, new org.joml.Vector3d(a));
            if (fm.planted()) {
                planted++;
                // The probe sits 0.06 above the sole. The post-increment logs the 1st, 26th,
                // 51st... occurrence while still counting every one.
                if (solidAt(new org.joml.Vector3d(a.x, a.y + 0.06, a.z)) && inBlock++ % 25 == 0) {
                    event("sole in block #" + inBlock, l, a);
                }
                double g = StridersAccept.groundBelow(a.x, a.y + 0.4, a.z);
                // A planted foot more than 0.35 above the ground found below it counts as hover.
                // NaN, meaning no ground was found, is ignored.
                if (!Double.isNaN(g) && a.y - g > 0.35 && StridersAccept.w.upright()) hover++;
            } else if (fm.swinging() && prev != null) {
                // Sample the swept path: an endpoint above the kerb says nothing
                // about the arc that reaches it.
                for (int s = 1; s <= 4; s++) {
                    // The swing is sampled at quarter steps from last tick's anchor, lifted 0.12.
                    // The break records at most one snag per foot per tick.
                    org.joml.Vector3d q = new org.joml.Vector3d(prev)
                            .lerp(a, s / 4.0).add(0, 0.12, 0);
                    if (solidAt(q)) {
                        if (snag++ % 10 == 0)
                            event("SWING FOOT THROUGH BLOCK #" + snag, l, q);
                        break;
                    }
                }
            }
        }
        // Too few feet planted while moving: the hull outrunning its legs.
        int need = legs <= 4 ? 2 : legs / 2;
        if (sp > 0.3 && planted < need) outrun++;
        // A fall is a drop of more than 2.5 blocks within one second.
        if (StridersAccept.m.ticks % 20 == 0) {
            if (fallRef != null && fallRef - c.y > 2.5 && StridersAccept.w.upright()) {
                falls++;
                StridersAccept.log("    " + routeName + " FALL " + StridersAccept.f(fallRef - c.y)
                        + " m in 1 s at " + StridersAccept.f(c.x) + "," + StridersAccept.f(c.y) + "," + StridersAccept.f(c.z));
            }
            fallRef = c.y;
        }
    }

    static Double fallRef = null;
    /** The worst margin of hull tilt beyond the slope under the feet. */
    static double maxOverSlope = 0;

    /** The tilt of the plane through the planted feet: the ground's own attitude, not the hull's. */
    static double feetSlope() {
        java.util.List<org.joml.Vector3d> p = new java.util.ArrayList<>();
        for (BuiltWalkerLeg l : StridersAccept.w.legs) {
            if (!l.arm && l.serverMotion.planted()) p.add(l.serverMotion.anchor());
        }
        if (p.size() < 3) return 0;
        double mx = 0, my = 0, mz = 0;
        for (org.joml.Vector3d v : p) { mx += v.x; my += v.y; mz += v.z; }
        mx /= p.size(); my /= p.size(); mz /= p.size();
        double sxx = 0, sxz = 0, szz = 0, sxy = 0, szy = 0;
        for (org.joml.Vector3d v : p) {
            double x = v.x - mx, y = v.y - my, z = v.z - mz;
            sxx += x * x; sxz += x * z; szz += z * z; sxy += x * y; szy += z * y;
        }
        // This is a least-squares fit of y = a*x + b*z through the centred feet, with the 2x2
        // normal equations solved by Cramer's rule. Collinear or coincident feet make det close to
        // 0, and fewer than 3 feet give no plane; both return 0.
        double det = sxx * szz - sxz * sxz;
        if (Math.abs(det) < 1e-6) return 0;
        double a = (sxy * szz - szy * sxz) / det;
        double b = (szy * sxx - sxy * sxz) / det;
        // The angle comes from the gradient magnitude; a rise of 1 per block along x gives a=1,
        // b=0 and 45 deg.
        return Math.toDegrees(Math.atan(Math.hypot(a, b)));
    }

    static void event(String what, BuiltWalkerLeg l, org.joml.Vector3d p) {
        net.minecraft.class_2338 b = net.minecraft.class_2338.method_49637(p.x, p.y, p.z);
        StridersAccept.log(String.format(java.util.Locale.ROOT,
                "    %s %s: %s at %.2f,%.2f,%.2f in %s (ground %.2f) way %d",
                routeName, what, StridersAccept.m.names.get(l), p.x, p.y, p.z,
                StridersAccept.level.method_8320(b).method_26204().method_9518().getString(),
                StridersAccept.groundBelow(p.x, p.y + 0.5, p.z), wi));
    }

    static String quality() {
        return String.format(java.util.Locale.ROOT,
                "tilt max %.1f (over feet plane %.1f), tips %d, flips %d, soles in blocks %d, swing-foot through blocks %d, hover %d, too-few-down-while-moving %d, falls %d, stops %d, skipped %d, %s",
                maxTilt, maxOverSlope, tips, flips, inBlock, snag, hover, outrun, falls, stops, skipped, StridersAccept.metrics());
    }

    // ---- steps ----

    static void route(String v, String name, Runnable plan, int n) {
        int[] t = {0};
        StridersAccept.step("route " + name + " " + v, 5200, () -> {
            // The reset must come before plan.run: it clears ways, which the plan then fills, and
            // it measures the span the plan relies on.
            routeReset(name);
            StridersAccept.mark();
            // This is cleared per route so that the first fall sample is not compared with the
            // previous route's height.
            fallRef = null;
            plan.run();
            StridersAccept.clip("nat_" + v + "_" + n);
            StridersAccept.camera("chase");
            t[0] = 0;
            StridersAccept.log("  route " + name + ": " + ways.size() + " waypoints, walker span "
                    + StridersAccept.f(2 * span));
        }, () -> {
            t[0]++;
            // Sweep the camera angles across the route, changing every 120 ticks.
            int ph = t[0] / 120 % 4;
            StridersAccept.camera(ph == 0 ? "chase" : ph == 1 ? "side" : ph == 2 ? "rear" : "front");
            return routeTick(t[0]);
        }, () -> {
            StridersAccept.keys("");
            StridersAccept.clip("");
            StridersAccept.camera("chase");
            String q = quality();
            StridersAccept.log("  route " + name + " done at way " + wi + "/" + ways.size() + " in "
                    + t[0] + " ticks: " + q);
            // Up to 9 soles in blocks and 39 hover ticks are allowed; every other counter here
            // must be zero. The check also needs every way reached.
            boolean clean = tips == 0 && flips == 0 && falls == 0 && inBlock < 10
                    && snag == 0 && hover < 40 && outrun == 0
                    && StridersAccept.m.drift < 0.1 && StridersAccept.m.crossed == 0
                    && StridersAccept.m.legGap > 0.3;
            StridersAccept.check("N" + n, "natural route " + name,
                    clean && wi >= ways.size(),
                    "reached " + wi + "/" + ways.size() + "; " + q);
        });
    }

    static void defineSite(String v) {
        int[] t = {0};
        StridersAccept.step("site " + v, 6000, () -> {
            // Each variant restarts its spiral from try 0. siteTick then receives ++t, so its
            // clock starts at 1.
            siteTry = 0;
            siteCentre = null;
            t[0] = 0;
            net.minecraft.class_3222 p = StridersAccept.player();
            if (p.method_5765()) p.method_5848();
            p.method_7336(net.minecraft.class_1934.field_9220);
            p.method_31549().field_7479 = true;
            p.method_7355();
            StridersAccept.server.method_3734().method_44252(StridersAccept.server.method_3739().method_9217(),
                    "gamerule doDaylightCycle false");
            StridersAccept.server.method_3734().method_44252(StridersAccept.server.method_3739().method_9217(),
                    "gamerule doMobSpawning false");
            StridersAccept.server.method_3734().method_44252(StridersAccept.server.method_3739().method_9217(),
                    "gamerule doWeatherCycle false");
            StridersAccept.server.method_3734().method_44252(StridersAccept.server.method_3739().method_9217(),
                    "time set 6000");
            StridersAccept.server.method_3734().method_44252(StridersAccept.server.method_3739().method_9217(),
                    "weather clear");
        }, () -> siteTick(++t[0]), () -> {});
    }

    static void defineRoutes(String v) {
        StridersAccept.step("settle " + v, 60, () -> {
            StridersAccept.keys("");
            StridersAccept.mark();
        }, () -> false, () -> StridersAccept.log("  settle: feet " + StridersAccept.holds()));
        route(v, "hill-tree-ditch", StridersNatural::planHillTreeDitch, 1);
        route(v, "trunk-gap", StridersNatural::planTrunkGap, 2);
        route(v, "traverse", StridersNatural::planTraverse, 3);
    }
}
