package com.taltanix.striders.liw;

import com.taltanix.striders.Ground;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidConstants;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleVariantStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_3419;
import net.minecraft.class_3612;
import net.minecraft.class_3965;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.joml.primitives.AABBic;
import org.valkyrienskies.core.api.ships.PhysShip;
import org.valkyrienskies.core.api.ships.Ship;

/**
 * The jet system of a walker: fuel tank, freeflight, jump, the dash, and the grab.
 */
public final class WalkerJets {

  /** How much lava the tank holds, in mB. */
  public static final int LAVA_CAPACITY = 4000;

  private final WalkerCoreBlockEntity core;

  WalkerJets(WalkerCoreBlockEntity core) {
    this.core = core;
  }

  private class_2350 back() {
    return core.facing().method_10153();
  }

  /** The fluid storage directly behind the walker. Null when there is none. */
  @Nullable
  private Storage<FluidVariant> backTank() {
    class_1937 level = core.method_10997();
    if (level == null) return null;
    return FluidStorage.SIDED.find(level, core.method_11016().method_10093(back()), back().method_10153());
  }

  public static final double MIN_HOVER = 2, MAX_HOVER = 8;
  public static final double DEFAULT_HOVER = 3.5;

  /** Cruising speed. */
  public static final double FLIGHT_SPEED = 2.5;

  /** Dash push per engine. */
  public static final double PER_ENGINE = 6.0;

  public static final double MOST = 14.0;
  public static final int DASH_BURN = 40;
  public static final int DASH_COOLDOWN = 30;
  public static final int DASH_FLAME = 12;
  public static final int DASH_GLIDE = 14;
  public static final int CHARGE_TICKS = 20;
  public static final int JUMP_BURN = 100;
  public final SingleVariantStorage<FluidVariant> lavaTank = new SingleVariantStorage<>() {
    @Override
    protected FluidVariant getBlankVariant() {
      return FluidVariant.blank();
    }

    @Override
    protected long getCapacity(FluidVariant variant) {
      // Capacity in droplets: 4000 mB × 81000 / 1000 = 324000.
      return LAVA_CAPACITY * FluidConstants.BUCKET / 1000L;
    }

    @Override
    protected boolean canInsert(FluidVariant variant) {
      return variant.isOf(class_3612.field_15908);
    }

    @Override
    protected void onFinalCommit() {
      // Runs once per committed outer transaction, so a fill or drain marks the block changed and
      // syncs once.
      core.method_5431();
      core.sendData();
    }
  };
  /** Freeflight: the jets hold the walker off the ground. */
  public boolean flying;
  public boolean stopping;
  /** The jets glow while they burn. */
  public boolean lit;
  public double jetPower;
  public double hoverHeight = DEFAULT_HOVER;
  /** Fuel owed to the tank but not yet paid — burn arrives in fractions of a mB, the tank only takes whole ones. */
  private double fuelOwed;
  private boolean flightKeyHeld;
  private boolean grabKeyHeld;
  private int dashTicks;
  /** Game time the dash is ready again. */
  private long dashReadyAt;
  /** The velocity the dash steers toward, in the world frame. */
  private volatile Vector3dc dashVelocity;
  /**
   * Physics ticks of dash steering left, counted down in physTick.
   */
  private final AtomicInteger dashCarry = new AtomicInteger();

  /** The plot hardpoint and the world point it is held at. */
  private record Hold(Vector3dc mount, Vector3dc world) {}

  private volatile List<Hold> holds = List.of();
  private List<class_2338> mounts = List.of();
  private long mountsScanned = -1_000L;
  public long lava() {
    long amount = lavaTank.variant.isOf(class_3612.field_15908) ? lavaTank.amount : 0;
    Storage<FluidVariant> tank = backTank();
    if (tank != null) {
      // Simulated: the transaction is never committed.
      try (var t = Transaction.openOuter()) {
        // Asks for far more than any tank holds, so the result is all the lava it would give.
        amount += tank.extract(FluidVariant.of(class_3612.field_15908),
                               Long.MAX_VALUE / 4,
                               t
        );
      }
    }
    // The tanks count in droplets, and this converts back to mB; with a bucket of 81000 droplets,
    // 324000 droplets reads as 4000 mB.
    return amount * 1000 / FluidConstants.BUCKET;
  }

  public boolean hasLava() {
    return lava() > 0;
  }

  /** Pays the tank {@code mB} for held burn. Fractions are kept — {@code false} when the lava ran out meanwhile. */
  public boolean burn(double mB) {
    fuelOwed += mB;
    // Only whole mB are drawn. For example, four calls of 0.3 leave 0.9, 0.9, 0.9 owed and then
    // draw 1 mB, keeping 0.2.
    int whole = (int) fuelOwed;
    if (whole <= 0) return hasLava();
    fuelOwed -= whole;
    long want = whole * FluidConstants.BUCKET / 1000L;
    long got;
    try (var t = Transaction.openOuter()) {
      got = lavaTank.extract(FluidVariant.of(class_3612.field_15908),
                             want,
                             t
      );
      // Our own tank first, then whatever tank sits behind the walker.
      Storage<FluidVariant> tank = got < want ? backTank() : null;
      if (tank != null) {
        got += tank.extract(FluidVariant.of(class_3612.field_15908),
                            want - got,
                            t
        );
      }
      t.commit();
    }
    // Whatever was drawn stays committed even when short, and the whole mB have already left
    // fuelOwed.
    return got >= want;
  }

  /** The walker can fly when at least half of its legs (arms not counted) end in jet feet. */
  public boolean canFly() {
    int n = 0, jets = 0;
    for (BuiltWalkerLeg leg : core.legs) {
      if (leg.arm) continue;
      n++;
      if (leg.footKind == LegFootBlock.Kind.JET) jets++;
    }
    // Half, rounded up: one or two legs need one jet, three or four need two. Walkers made only of
    // arms never fly.
    return n > 0 && jets >= Math.max(1, (n + 1) / 2);
  }

  // --- flying -------------------------------------------------------------------------------------------

  /**
   * The freeflight key: takes the walker up, and while flying stalls the jets and brings it to earth.
   */
  public boolean onFlightKey(boolean down, boolean powered) {
    // Only the transition to pressed acts; holding the key does nothing further.
    boolean pressed = down && !flightKeyHeld;
    flightKeyHeld = down;
    // A false return means the key was not used. Once it is a fresh press on a flight-capable
    // walker, it is consumed even if lift-off is refused.
    if (!pressed || !canFly()) return false;
    if (flying) {
      // A second press during the descent cancels it and relights the jets.
      stopping = !stopping;
      setLit(!stopping);
      core.tell(stopping
                ? "taltanix_striders.flight.off"
                : "taltanix_striders.flight.on");
      return true;
    }
    // Lift-off needs power, an unparked walker and an upright hull.
    if (!powered || core.parked || !core.upright()) return true;
    if (!hasLava()) {
      core.tell("taltanix_striders.flight.no_fuel");
      return true;
    }
    flying = true;
    stopping = false;
    jetPower = 0;
    // A hover height below the floor is reset to the default rather than clamped.
    if (hoverHeight < MIN_HOVER) hoverHeight = DEFAULT_HOVER;
    setLit(true);
    core.tell("taltanix_striders.flight.on");
    return true;
  }

  /** Switches the flame, and tells the renderer — only the change is worth a packet. */
  public void setLit(boolean on) {
    if (lit != on) {
      lit = on;
      core.sendData();
    }
  }

  /**
   * The freeflight thrust. The jump and crouch keys raise and lower the hover height, and flight
   * spends the tank — a jet that cannot burn stalls rather than hovering for free.
   */
  public double thrust(int keys, double speed) {
    // 0x10: jump, 0x20: crouch
    if ((keys & 0x10) != 0) hoverHeight = Math.min(MAX_HOVER, hoverHeight + 0.1);
    if ((keys & 0x20) != 0) hoverHeight = Math.max(MIN_HOVER, hoverHeight - 0.1);
    // Power moves 1/30 per call and is clamped to 0..1, so a full climb or a full stall takes 30
    // calls.
    jetPower = Math.max(0, Math.min(1, jetPower + (stopping
                                                   ? -1
                                                   : 1) / 30.0));
    if (stopping && jetPower <= 0) {
      flying = false;
      stopping = false;
      setLit(false);
      return 0;
    }
    // Smoothstep of jetPower: 0.25 gives 0.15625, 0.5 gives 0.5, and 1 gives 1. Lift eases in and
    // out rather than jumping.
    double thrust = jetPower * jetPower * (3 - 2 * jetPower);
    // Fuel burns with both thrust and speed.
    if (!stopping && !burn((5.0 * thrust + 2.0 * speed) * 0.05)) {
      stopping = true;
      setLit(false);
      core.tell("taltanix_striders.flight.out_of_fuel");
    }
    class_1937 level = core.method_10997();
    // The thrust sound repeats every 16 game ticks, with volume from 0.1 at idle to 0.7 at full
    // thrust.
    if (level != null && level.method_8510() % 16 == 0) {
      Vector3d at = core.worldCentre();
      level.method_43128(null,
                          at.x,
                          at.y,
                          at.z,
                          LiwContent.JET_THRUSTER,
                          class_3419.field_15245,
                          (float) (0.6 * thrust + 0.1),
                          1.0F
                       );
    }
    return thrust;
  }

  /** A jet-assisted jump: burns {@link #JUMP_BURN} mB when not already flying. */
  public boolean jetJump() {
    // While flying, the jump never burns. A short burn still takes what lava there was and returns
    // false.
    if (flying || !canFly() || !hasLava()) return false;
    return burn(JUMP_BURN);
  }

  /** The jet mounts on the walker, found in its plot. One scan serves the dash and the grab both. */
  private List<JetMountBlockEntity> mounts(Ship ship) {
    class_1937 level = core.method_10997();
    if (level == null) return List.of();
    long now = level.method_8510();
    // The initial -1000 forces a scan on the first call whatever the game time.
    if (now - mountsScanned > 40) {
      // The scan is cached for two seconds.
      mountsScanned = now;
      List<class_2338> found = new ArrayList<>();
      AABBic box = ship.getShipAABB();
      // The long product keeps large hulls from overflowing int. Hulls at or over the limit find
      // no mounts.
      if (box != null && (long) (box.maxX() - box.minX()) * (box.maxY() - box.minY()) * (box.maxZ() - box.minZ())
          < 200_000) {
        class_2338.class_2339 m = new class_2338.class_2339();
        for (int x = box.minX(); x <= box.maxX(); x++)
          for (int y = box.minY(); y <= box.maxY(); y++)
            for (int z = box.minZ(); z <= box.maxZ(); z++)
              if (level.method_8320(m.method_10103(x, y, z)).method_27852(LiwContent.JET_MOUNT))
                found.add(m.method_10062());
      }
      mounts = found;
    }
    List<JetMountBlockEntity> out = new ArrayList<>();
    // Positions are re-resolved on every call, so a mount broken since the scan is simply dropped.
    // The returned list is fresh, so callers may filter it.
    for (class_2338 p : mounts)
      if (level.method_8321(p) instanceof JetMountBlockEntity mount)out.add(mount);
    return out;
  }

  // --- dash and grab -------------------------------------

  /**
   * The dash key read as a hold. On release the mounted engines fire, with a strength that grows with
   * how long the key was held, up to {@link #CHARGE_TICKS}.
   */
  public void onDashKey(boolean down, Ship ship, long time) {
    if (down) {
      dashTicks++;
      return;
    }
    if (dashTicks == 0) return;
    // Charge runs from 0.3 to 1.0. One held tick gives 0.335, ten give 0.65, and twenty or more
    // give 1.0.
    double strength = 0.3 + 0.7 * Math.min(1.0, dashTicks / (double) CHARGE_TICKS);
    // The charge is cleared before the cooldown check, so a hold released during cooldown is lost
    // rather than saved.
    dashTicks = 0;
    if (time < dashReadyAt) return;
    List<JetMountBlockEntity> engines = mounts(ship);
    engines.removeIf(m -> !m.hasEngine());
    if (engines.isEmpty()) {
      core.tell("taltanix_striders.dash.no_engines");
      return;
    }
    if (!hasLava()) {
      core.tell("taltanix_striders.dash.no_lava");
      return;
    }
    // The burn scales with the engine count and the charge.
    burn(DASH_BURN * engines.size() * strength);
    Vector3d push = new Vector3d();
    for (JetMountBlockEntity mount : engines) {
      class_243 nozzle = mount.nozzleAxis();
      Vector3d axis =
              ship.getShipToWorld().transformDirection(new Vector3d(nozzle.field_1352,
                                                                    nozzle.field_1351,
                                                                    nozzle.field_1350
                                                       ));
      // Engines push opposite to their nozzle axis.
      push.sub(axis.mul(PER_ENGINE * strength));
      mount.fire(time + DASH_FLAME);
    }
    // Cap the combined push.
    if (push.length() > MOST * strength) push.normalize(MOST * strength);
    // The target is written before the count. physTick reads the count first, so a positive count
    // always comes with its velocity.
    dashVelocity = new Vector3d(ship.getVelocity()).add(push);
    dashCarry.set(42);
    dashReadyAt = time + DASH_COOLDOWN;
  }

  /**
   * The grab key: the spiked jet mounts clamp onto the block behind their claws, or let go when already holding.
   */
  public void onGrabKey(boolean down, Ship ship) {
    boolean pressed = down && !grabKeyHeld;
    grabKeyHeld = down;
    if (!pressed) return;
    List<JetMountBlockEntity> feet = mounts(ship);
    feet.removeIf(foot -> !foot.hasSpike());
    if (feet.isEmpty()) {
      core.tell("taltanix_striders.grab.no_feet");
      return;
    }
    // The key toggles: with any hold in place, every spiked foot lets go.
    if (!holds.isEmpty()) {
      holds = List.of();
      feet.forEach(JetMountBlockEntity::letGo);
      core.tell("taltanix_striders.grab.released");
      return;
    }
    List<Hold> taken = new ArrayList<>();
    class_1937 level = core.method_10997();
    for (JetMountBlockEntity m : feet) {
      class_243 claws = m.nozzlePos();
      class_243 out = m.nozzleAxis();
      Vector3d c = ship.getShipToWorld().transformPosition(new Vector3d(claws.field_1352,
                                                                        claws.field_1351,
                                                                        claws.field_1350
                                                           ));
      Vector3d o = ship.getShipToWorld()
              .transformDirection(new Vector3d(out.field_1352, out.field_1351, out.field_1350));
      // The ray starts a little back along the axis, so claws already inside a block still hit it.
      class_243 from = new class_243(c.x - o.x * 0.1, c.y - o.y * 0.1, c.z - o.z * 0.1);
      class_3965 hit = Ground.clip(level, from, new class_243(c.x + o.x, c.y + o.y, c.z + o.z));
      // A foot whose ray finds nothing takes no hold.
      if (hit == null) continue;
      class_243 h = hit.method_17784();
      // The mount is kept in ship coordinates, so it follows the hull; the world point stays
      // fixed.
      taken.add(new Hold(new Vector3d(claws.field_1352, claws.field_1351, claws.field_1350),
                         new Vector3d(h.field_1352, h.field_1351, h.field_1350)
      ));
      m.holdWith(() -> {
      });
    }
    // The list is published as one unmodifiable snapshot; physTick only ever reads whole lists.
    holds = List.copyOf(taken);
    core.tell(taken.isEmpty()
              ? "taltanix_striders.grab.nothing"
              : "taltanix_striders.grab.holds");
  }

  public boolean holding() {
    return !holds.isEmpty();
  }

  /** Steers toward the dash velocity while it lasts, then pulls each hold toward its world point. */
  public void physTick(PhysShip ship) {
    // Leg mass counts toward the hull; ships with no legs registered add 0.
    double mass = ship.getMass() + PhysicalLegs.LEG_MASS.getOrDefault(ship.getId(), 0.0);
    // The count is taken (and counted down in one step) before the velocity is read.
    int carry = dashCarry.getAndUpdate(n -> Math.max(0, n - 1));
    Vector3dc dash = dashVelocity;
    if (carry > 0 && dash != null) {
      // Correction is six times the velocity error per unit mass, capped at 60 per unit mass. The
      // upward mass × 10 is added after the cap.
      Vector3d want = new Vector3d(dash).sub(ship.getVelocity()).mul(mass * 6.0);
      double most = mass * 60.0;
      if (want.length() > most) want.normalize(most);
      PhysicalLegs.force(ship, want.add(0, mass * 10.0, 0));
    }
    // Each hold is a damped spring from the mount toward its world point, sharing the mass between holds.
    List<Hold> now = holds;
    if (now.isEmpty()) return;
    Vector3dc centre = ship.getTransform().getPositionInWorld();
    // The mass is split evenly, so two holds each carry half.
    double share = mass / now.size();
    for (Hold h : now) {
      Vector3d at = ship.getShipToWorld().transformPosition(new Vector3d(h.mount()));
      // The mount point's own velocity is ω × r plus the hull's linear velocity, which gives the
      // damping term.
      Vector3d v =
              new Vector3d(ship.getAngularVelocity()).cross(new Vector3d(at).sub(centre)).add(ship.getVelocity());
      // Spring 64 and damper 16 per unit of shared mass. At 0.5 away and at rest with share 1000,
      // this gives 32000 toward the point plus 10000 upward.
      Vector3d f = new Vector3d(h.world()).sub(at).mul(64).sub(v.mul(16)).mul(share).add(0, share * 10, 0);
      ship.applyWorldForce(f, at);
    }
  }

  /**
   * Only the tank, flight, flame and hover height are saved. Jet power, dash and holds start fresh
   * after a load.
   */
  public void write(class_2487 tag
  ) {
    tag.method_10566("lava", lavaTank.variant.toNbt());
    tag.method_10544("lavaAmount", lavaTank.amount);
    tag.method_10556("flying", flying);
    tag.method_10556("jetsLit", lit);
    tag.method_10549("hover", hoverHeight);
  }

  public void read(class_2487 tag
  ) {
    if (tag.method_10545("lava"))
      lavaTank.variant = FluidVariant.fromNbt(tag.method_10562("lava"));
    lavaTank.amount = tag.method_10537("lavaAmount");
    flying = tag.method_10577("flying");
    lit = tag.method_10577("jetsLit");
    // Tags without a hover height fall back to the default.
    hoverHeight = tag.method_10545("hover")
            ? tag.method_10574("hover")
            : DEFAULT_HOVER;
  }
}
