package com.taltanix.striders.liw;

import java.util.Locale;
import java.util.Random;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2482;
import net.minecraft.class_2680;
import net.minecraft.class_2771;

import org.joml.Vector3d;

// Obstacle course built ahead of the walker: slabs, a ledge, stairs, a
// steep hill, uneven blocks, a gap, posts and a wall with a plateau behind
// it. tick() steers the walker through and records the milestones that
// define() checks.
final class StridersCourse {
  private StridersCourse() {
  }

  // Obstacle positions along the course from the first obstacle, the wall
  // height and the plateau length, in blocks.
  static final int SLAB = 0, LEDGE = 10, LEDGE_END = 20, STAIRS = 28,
      HILL = 50, UNEVEN = 78, UNEVEN_END = 88, GAP = 94, POST = 102,
      WALL = 112, WALL_H = 7, PLATEAU = 14, LEN = 127;

  static class_2338 origin;   // course origin at floor level below the hull centre
  static class_2350 dir;      // forward along the course
  static class_2350 right;    // the walker's right
  static int floorY;

  /**
   * Distance of v along the course from the origin block's centre. For example, with dir +x and
   * v.x = origin x + 3.5, the result is 3.0.
   */
  static double along(final Vector3d v) {
    return (v.x - origin.method_10263() - 0.5) * dir.method_10148()
        + (v.z - origin.method_10260() - 0.5) * dir.method_10165();
  }

  static double lateral(final Vector3d v) {
    return (v.x - origin.method_10263() - 0.5) * right.method_10148()
        + (v.z - origin.method_10260() - 0.5) * right.method_10165();
  }

  // Geometry positions: x along the course (0 = the first obstacle),
  // y lateral, h height above the floor.
  static class_2338 at(final int x, final int y, final int h) {
    // x is offset by S0, so 0 is the first obstacle, not the origin.
    return origin.method_10079(dir, S0 + x).method_10079(right, y)
        .method_10086(h);
  }

  static int S0;

  static void set(final int x, final int y, final int h,
      final class_2680 s) {
    StridersAccept.level.method_8652(at(x, y, h), s, 2);
  }

  static void build() {
    final Vector3d f = StridersAccept.fwd();
    dir = class_2350.method_10142(f.x, 0.0, f.z);
    right = dir.method_10170();
    final Vector3d c = StridersAccept.w.worldCentre();
    floorY = StridersAccept.base.method_10264();
    origin = new class_2338((int) Math.floor(c.x), floorY,
        (int) Math.floor(c.z));
    double front = 0.0;
    for (final BuiltWalkerLeg leg : StridersAccept.w.legs) {
      front = Math.max(front, along(leg.serverMotion.anchor()));
    }
    // The first obstacle is always at least 5 blocks past the furthest foot anchor. front starts
    // at 0, so S0 is never below 5.
    S0 = (int) Math.ceil(front) + 5;
    // The cleared area runs 12 blocks behind the origin and 20 past the course end. It is 14
    // blocks to each side, wider than the obstacles' 12.
    final int x0 = -12, x1 = S0 + LEN + 20, half = 14;
    final class_2680 air = class_2246.field_10124.method_9564();
    final class_2680 stone = class_2246.field_10340.method_9564();
    final class_2680 floor = class_2246.field_10360.method_9564();
    for (int x = x0; x <= x1; x++) {
      for (int y = -half; y <= half; y++) {
        StridersAccept.level.method_8652(
            origin.method_10079(dir, x).method_10079(right, y).method_10074(),
            floor, 2);
        for (int h = 0; h < 16; h++) {
          final class_2338 p = origin.method_10079(dir, x)
              .method_10079(right, y).method_10086(h);
          if (!StridersAccept.level.method_8320(p).method_26215()) {
            StridersAccept.level.method_8652(p, air, 2);
          }
        }
      }
    }
    // Slabs, ledge, stairs, the 1:1 hill, the gap and the wall with its
    // plateau, across the full width.
    for (int y = -12; y <= 12; y++) {
      for (int x = SLAB; x < SLAB + 4; x++) {
        set(x, y, 0, class_2246.field_10136.method_9564()
            .method_11657(class_2482.field_11501, class_2771.field_12681));
      }
      for (int x = LEDGE; x < LEDGE_END; x++) {
        set(x, y, 0, stone);
      }
      // Stairs rise 1 to 4 high at STAIRS..STAIRS+3. A 4-high top at 32..37 and a descent of 3, 2,
      // 1 at 38..40 follow. The stairs check needs every foot past 42.
      for (int i = 0; i < 4; i++) {
        for (int h = 0; h <= i; h++) {
          set(STAIRS + i, y, h, stone);
        }
      }
      for (int x = 32; x < 38; x++) {
        for (int h = 0; h < 4; h++) {
          set(x, y, h, stone);
        }
      }
      for (int i = 0; i < 4; i++) {
        for (int h = 0; h < 3 - i; h++) {
          set(38 + i, y, h, stone);
        }
      }
      // Hill rises one block per block, 1 to 5 high at 50..54, with a 5-high top at 55..62. The
      // descent at 63..66 steps down 4, 3, 2, 1.
      for (int i = 0; i < 5; i++) {
        for (int h = 0; h <= i; h++) {
          set(HILL + i, y, h, stone);
        }
      }
      for (int x = 55; x < 63; x++) {
        for (int h = 0; h < 5; h++) {
          set(x, y, h, stone);
        }
      }
      for (int i = 0; i < 5; i++) {
        for (int h = 0; h < 4 - i; h++) {
          set(63 + i, y, h, stone);
        }
      }
      // Two blocks of floor disappear at the gap.
      for (int x = GAP; x < GAP + 2; x++) {
        // The floor layer sits at height -1, so the gap and the drop behind the plateau remove it
        // rather than adding air above it.
        StridersAccept.level.method_8652(at(x, y, -1), air, 2);
      }
      // Wall face and flat plateau behind the top edge.
      for (int x = WALL; x < WALL + PLATEAU; x++) {
        for (int h = 0; h < WALL_H; h++) {
          set(x, y, h, stone);
        }
      }
      // The floor drops away past the plateau.
      for (int x = WALL + PLATEAU; x < WALL + PLATEAU + 20; x++) {
        StridersAccept.level.method_8652(at(x, y, -1), air, 2);
      }
    }
    // Uneven field: a fixed seed places the same random blocks every run.
    final Random random = new Random(7L);
    for (int x = UNEVEN; x < UNEVEN_END; x++) {
      for (int y = -12; y <= 12; y++) {
        // About one cell in three gets a block.
        if (random.nextInt(3) == 0) {
          set(x, y, 0, stone);
        }
      }
    }
    // Two short posts to walk between.
    for (int h = 0; h < 2; h++) {
      set(POST, 4, h, stone);
      set(POST, -4, h, stone);
    }
    startAlong = along(c);
    StridersAccept.log("  course along " + dir + " from "
        + origin.method_23854() + ", first obstacle " + S0
        + " blocks ahead");
  }

  // Progress high-water mark, the stop-and-restart state machine, and
  // the turn-rate sampler.
  static double startAlong, bestAlong;
  static int sinceProgress, phase, wallStopTicks;
  static double wallStopY, wallMaxY;
  static double maxTurnRate;
  static double lastYaw = Double.NaN;

  static void reset() {
    // Very low so the first tick always counts as progress.
    bestAlong = -1e9;
    sinceProgress = 0;
    phase = 0;
    wallStopTicks = 0;
    maxTurnRate = 0.0;
    lastYaw = Double.NaN;
    wallRestart = cliffStop = crest = onWall = gap = uneven = hillDown =
        hillUp = stairs = ledgeDown = ledgeUp = slab = false;
    wallHover = hillLost = postHits = gapDrops = inBlock = hover = 0;
    wallSlide = highestOnWall = 0.0;
    wallMaxY = 0.0;
  }

  static boolean slab, ledgeUp, ledgeDown, stairs, hillUp, hillDown,
      uneven, gap, onWall, crest;
  static boolean cliffStop, wallRestart;
  static int hover, inBlock, gapDrops, postHits, hillLost, wallHover;
  static double wallSlide, highestOnWall;
  static boolean tiltLogged;

  /**
   * Lowest value over the non-arm feet. With alongAxis it is position past the first obstacle,
   * otherwise height above the floor. Returns 1e9 when there are no such feet.
   */
  static double feetMin(final boolean alongAxis) {
    double m = 1e9;
    for (final BuiltWalkerLeg leg : StridersAccept.w.legs) {
      if (leg.arm) {
        continue;
      }
      m = Math.min(m, alongAxis
          ? along(leg.serverMotion.anchor()) - S0
          : leg.serverMotion.anchor().y - floorY);
    }
    return m;
  }

  static boolean allPlantedAbove(final double h) {
    for (final BuiltWalkerLeg leg : StridersAccept.w.legs) {
      if (!leg.arm && (!leg.serverMotion.planted()
          || leg.serverMotion.anchor().y - floorY < h - 0.15)) {
        return false;
      }
    }
    return true;
  }

  // Steers toward the course axis, correcting lateral drift, and records
  // the milestones; returns true to end the run.
  static boolean tick(final int t) {
    final Vector3d c = StridersAccept.w.worldCentre();
    final double ac = along(c) - S0;
    final double lt = lateral(c);
    final double yaw = StridersAccept.yawDeg();
    if (!Double.isNaN(lastYaw)) {
      // Wraps the yaw change into -180..180 before taking its size. For example, 179 after -179
      // gives (358 + 540) % 360 - 180 = -2, so 2 degrees. Times 20 ticks gives degrees per second.
      final double dy = Math.abs(((yaw - lastYaw + 540) % 360) - 180);
      maxTurnRate = Math.max(maxTurnRate, dy * 20); // degrees per second
    }
    lastYaw = yaw;
    // Log once when the hull tilts past 15 degrees; rearm below 8.
    final double tilt = StridersNatural.maxTiltNow();
    if (tilt > 15 && !tiltLogged) {
      tiltLogged = true;
      StridersAccept.log(String.format(Locale.ROOT,
          "    TILT %.1f at along %.1f h %.2f climbing %s | %s",
          tilt, ac, c.y - floorY, !StridersAccept.w.upright(),
          StridersAccept.holds()));
    }
    if (tilt < 8) {
      tiltLogged = false;
    }
    // Minecraft yaw for the course direction: 0 faces +z and -90 faces +x. For a course running +x
    // this gives atan2(-1, 0) = -90.
    final double want = Math.toDegrees(Math.atan2(-dir.method_10148(),
        dir.method_10165()));
    double err = ((yaw - want + 540) % 360) - 180;
    // Lateral drift adds to the yaw error when choosing the turn keys.
    final double steer = err + lt * 6.0;
    String keys = "W";
    if (phase == 1) {
      keys = "";
    } else if (steer > 6.0) {
      keys = "WA";
    } else if (steer < -6.0) {
      keys = "WD";
    }
    StridersAccept.keys(keys);
    // Per planted foot: hovering, soles inside blocks, drops into the gap
    // and post hits.
    for (final BuiltWalkerLeg leg : StridersAccept.w.legs) {
      if (leg.arm || !leg.serverMotion.planted()) {
        continue;
      }
      final Vector3d a = leg.serverMotion.anchor();
      final double floor = StridersAccept.groundBelow(a.x, a.y + 0.4, a.z);
      // Counts only while upright, so feet on the wall face do not count as hovering. The ground
      // probe starts 0.4 above the foot.
      if (!Double.isNaN(floor) && a.y - floor > 0.3
          && StridersAccept.w.upright()) {
        hover++;
      }
      final class_2338 sole = class_2338.method_49637(a.x, a.y + 0.05, a.z);
      if (StridersNatural.solidAt(new Vector3d(a.x, a.y + 0.06, a.z))
          && inBlock++ % 25 == 0) {
        StridersAccept.log(String.format(Locale.ROOT,
            "    sole in block #%d: %s at along %.2f h %.2f in %s"
                + " (y %.2f in block %d)",
            inBlock, StridersAccept.m.names.get(leg),
            along(a) - S0, a.y - floorY,
            StridersAccept.level.method_8320(sole).method_26204()
                .method_9518().getString(), a.y, sole.method_10264()));
      }
      // The gap: within the uncovered two blocks. along is measured from the origin block's
      // centre, so the removed blocks span GAP - 0.5 to GAP + 1.5.
      final double ag = along(a) - S0;
      // Only a foot below floor level inside the two removed blocks counts as a drop.
      if (ag >= GAP - 0.5 && ag < GAP + 1.5 && a.y < floorY - 0.5) {
        gapDrops++;
      }
      // Climbing, a planted foot above the floor and below the top edge that stands more than 0.3
      // off the wall face (the face of the wall blocks, at along WALL - 0.5) hovers on the wall.
      if (!StridersAccept.w.upright() && a.y - floorY > 0.3 && a.y < floorY + WALL_H
          && WALL - 0.5 - ag > 0.3) {
        wallHover++;
      }
      // The posts: any foot in the obstacle blocks.
      final class_2338 fb = class_2338.method_49637(a.x, a.y + 0.5, a.z);
      // Samples 0.5 above the anchor against both post blocks at heights 0 and 1.
      if (fb.equals(at(POST, 4, 0)) || fb.equals(at(POST, -4, 0))
          || fb.equals(at(POST, 4, 1)) || fb.equals(at(POST, -4, 1))) {
        postHits++;
      }
    }
    // Course milestones drive the pass checks.
    final double minf = feetMin(true);
    // The slab strip ends at 4, so every foot has passed it.
    if (minf > 4) {
      slab = true;
    }
    // ac < 18 confines this to the ledge before the stairs. The argument is a height of 1 above
    // the floor.
    if (feetMin(true) > LEDGE + 0.5 && ac < STAIRS - 10
        && allPlantedAbove(1)) {
      ledgeUp = true;
    }
    // Every foot is past the ledge end, planted, and at least one is back below 0.3.
    if (minf > LEDGE_END + 0.5 && allPlantedAbove(0)
        && feetMin(false) < 0.3) {
      ledgeDown = true;
    }
    if (minf > STAIRS + 14) {
      stairs = true;
    }
    // The top spans 55..62, so every foot past 55.5 while the centre is still before 62, all
    // planted at least 5 up.
    if (minf > HILL + 5.5 && ac < HILL + 12
        && allPlantedAbove(5)) {
      hillUp = true;
    }
    // Counts foot-ticks, not ticks, while the hull centre is on the hill stretch.
    if (ac > HILL && ac < HILL + 20) {
      for (final BuiltWalkerLeg leg : StridersAccept.w.legs) {
        if (!leg.arm && !leg.serverMotion.ready()) {
          hillLost++;
        }
      }
    }
    if (minf > HILL + 18) {
      hillDown = true;
    }
    if (minf > UNEVEN + 10) {
      uneven = true;
    }
    if (minf > GAP + 2) {
      gap = true;
    }
    final boolean climbing = !StridersAccept.w.upright();
    if (climbing && ac > WALL - 4) {
      boolean allOnFace = true;
      for (final BuiltWalkerLeg leg : StridersAccept.w.legs) {
        if (!leg.arm && !leg.serverMotion.planted()) {
          allOnFace = false;
        }
      }
      if (allOnFace) {
        onWall = true;
      }
      // Centre height less 3 is taken as the height reached on the face.
      highestOnWall = Math.max(highestOnWall, c.y - floorY - 3);
      // Triggers once: phase only leaves 0 here, at a centre height above 4.
      if (phase == 0 && c.y - floorY > 4) {
        // Stop once on the face; phase 1 releases the keys for 60 ticks.
        phase = 1;
        wallStopTicks = 0;
        wallStopY = c.y;
        StridersAccept.log("  course: stop on the wall at height "
            + StridersAccept.f(c.y - floorY));
      }
    }
    if (phase == 1) {
      // 60 ticks is 3 s with no keys. The slide is the drop in centre height over that time.
      if (++wallStopTicks >= 60) {
        wallSlide = Math.max(wallSlide, wallStopY - c.y);
        phase = 2;
        wallMaxY = c.y;
        StridersAccept.log("  course: restart on the wall, slid "
            + StridersAccept.f(wallStopY - c.y));
      }
    }
    // This must run before the progress step below raises wallMaxY, or a climb of more than 0.5
    // would never count as a restart.
    if (phase == 2 && c.y > wallMaxY + 0.5) {
      wallRestart = true;
    }
    if (minf > WALL + 0.5 && allPlantedAbove(WALL_H)) {
      crest = true;
    }
    // On the plateau past the wall edge, a low speed counts as stopping
    // at the cliff.
    if (ac > WALL + 8 && allPlantedAbove(WALL_H)
        && ServerSpeed.low()) {
      cliffStop = true;
    }
    // Falling 3 below the floor past the wall ends the run at once.
    if (c.y < floorY - 3 && ac > WALL) {
      StridersAccept.log("  course: fell off the cliff");
      return true;
    }
    // Progress is a gain of 0.5 along the course, or, while climbing, a 0.5 rise of the centre.
    // Phase 1 is exempt from the timeout so the deliberate stop cannot end the run. 500 ticks is
    // 25 s at 20 ticks per second.
    if (ac > bestAlong + 0.5 || (climbing && c.y > wallMaxY + 0.5)) {
      bestAlong = Math.max(bestAlong, ac);
      sinceProgress = 0;
      wallMaxY = Math.max(wallMaxY, c.y);
    } else if (phase != 1 && ++sinceProgress > 500) {
      StridersAccept.log("  course: no progress for 25 s at along "
          + StridersAccept.f(ac) + ", feet " + StridersAccept.holds());
      return true;
    }
    // After the cliff stop, 100 ticks (5 s) without progress ends the run.
    if (cliffStop && sinceProgress > 100) {
      return true; // stopped at the cliff for 100 ticks
    }
    if (t % 100 == 0) {
      StridersAccept.log(String.format(Locale.ROOT,
          "    t%d along %.1f lat %.1f h %.2f yaw-err %.0f climbing %s"
              + " keys %s | %s",
          t, ac, lt, c.y - floorY, err, climbing, keys,
          StridersAccept.holds()));
    }
    return false;
  }

  // True when the walker's speed has dropped below 0.15.
  static final class ServerSpeed {
    static boolean low() {
      return StridersAccept.speed() < 0.15;
    }
  }

  // Registers one course run and its checks.
  static void define(final String model) {
    // A one-element array so the lambdas can share and advance the tick count.
    final int[] t = {0};
    StridersAccept.step("course " + model, 9000,
        () -> {
          reset();
          StridersAccept.mark();
          build();
          StridersAccept.clip("course_" + model);
          StridersAccept.camera("side");
          t[0] = 0;
        },
        () -> tick(++t[0]),
        () -> {
          StridersAccept.keys("");
          StridersAccept.clip("");
          StridersAccept.camera("chase");
          StridersAccept.log("  course: " + StridersAccept.metrics()
              + ", hover " + hover + ", inBlock " + inBlock
              + ", max turn rate " + StridersAccept.f(maxTurnRate)
              + " deg/s");
          StridersAccept.check("D6", "slabs", slab, "crossed: " + slab);
          StridersAccept.check("D8", "ledge up", ledgeUp,
              "all feet on top: " + ledgeUp);
          StridersAccept.check("D9", "ledge down", ledgeDown,
              "all feet back down: " + ledgeDown);
          StridersAccept.check("D5", "stairs", stairs, "crossed: " + stairs);
          StridersAccept.check("D1", "steep hill up (1:1, 5 high)", hillUp,
              "all feet on the top: " + hillUp);
          StridersAccept.check("D2", "steep hill down",
              hillDown && hillLost < 40,
              "down: " + hillDown + ", lost-contact foot ticks "
                  + hillLost);
          StridersAccept.check("D3", "slope and terrain footing",
              hillUp && hover < 40 && inBlock < 20,
              "hovering planted-foot ticks " + hover
                  + ", soles in blocks " + inBlock);
          StridersAccept.check("D7", "uneven blocks", uneven,
              "crossed: " + uneven);
          StridersAccept.check("D10", "gap", gap && gapDrops == 0,
              "crossed: " + gap + ", foot ticks in the gap " + gapDrops);
          StridersAccept.check("D11", "obstacle posts",
              gap && bestAlong > POST && postHits == 0, "foot ticks in the posts " + postHits);
          StridersAccept.check("E1", "floor to wall", onWall,
              "every foot planted on the face: " + onWall
                  + " (climbing feet on this walker: "
                  + StridersAccept.w.canClimb() + ")");
          StridersAccept.check("E2", "sustained ascent",
              highestOnWall >= 3, "highest on the wall "
                  + StridersAccept.f(highestOnWall));
          StridersAccept.check("E3", "stop and restart on the wall",
              phase >= 2 && wallSlide < 0.2 && wallRestart,
              "slid " + StridersAccept.f(wallSlide)
                  + ", climbed on " + wallRestart);
          StridersAccept.check("E4", "crest onto the top", crest,
              "every foot planted on top: " + crest);
          StridersAccept.check("E5",
              "no hovering or snapping on the wall",
              onWall && wallHover == 0 && maxTurnRate < 120,
              "max hull turn rate " + StridersAccept.f(maxTurnRate)
                  + " deg/s");
          StridersAccept.check("F4",
              "stops at a cliff with no foothold", cliffStop,
              "stopped on the plateau edge: " + cliffStop);
        });
  }

}
