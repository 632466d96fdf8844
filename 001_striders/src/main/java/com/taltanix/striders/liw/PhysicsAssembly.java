package com.taltanix.striders.liw;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2404;
import net.minecraft.class_2470;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.primitives.AABBdc;
import org.joml.primitives.AABBic;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.core.api.ships.ServerShip;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import org.valkyrienskies.mod.common.assembly.ShipAssembler;

/**
 * The Physics Assembler. It turns the structure attached to its sticky face into a ship, and puts
 * such a ship back into the world.
 *
 * <p>
 * <b>Assembly</b> uses VS's own {@link ShipAssembler}. <b>Disassembly</b> first has
 * {@link AssemblerAlign} hold the ship on the block grid, turned to the nearest quarter turn; once it
 * has held still for a few ticks, its blocks and block entity data are copied into the world and the
 * ship is deleted.
 */
public final class PhysicsAssembly {
    public static final class_2960 CHANNEL = new class_2960("taltanix_striders", "physics_assembler");
    /** Largest structure that can be assembled. */
    public static final int MAX_BLOCKS = 16384;

    // A ship moving or spinning faster than this is not put down.
    private static final double MAX_SPEED = 3.0;
    private static final double MAX_SPIN = 1.0;

    // ---- disassembly alignment ---------------------------------------------------------------
    /** How far off and how much wrong angle we accept before the blocks go in. */
    private static final double MAX_TILT_DEG = 3.0;
    /**
     * Compared against the world-space distance from the assembler's centre to the centre of the
     * block it sits in.
     */
    private static final double MAX_OFF = 0.2;
    /** How many ticks the ship gets to line up before we give up. */
    private static final int ALIGN_TICKS = 200;
    /** It has to stay lined up for more than this many ticks in a row before we believe it. */
    private static final int READY_TICKS = 5;

    /** A ship being lined up before it is put back into the world. */
    private record Aligning(class_3218 level, long shipId, class_2338 assembler, Quaterniondc rotation,
            int quarterTurns, @Nullable UUID player, int ticks, int ready) {}
    /**
     * Keyed by ship id, so a ship has at most one pending alignment.
     */
    private static final Map<Long, Aligning> ALIGNING = new HashMap<>();

    private PhysicsAssembly() {}

    public static void register() {
        // The position comes from the client, so the handler itself checks that an assembler is
        // there and that the player is within reach before acting.
        ServerPlayNetworking.registerGlobalReceiver(CHANNEL, (server, player, handler, buf, sender) -> {
            class_2338 pos = buf.method_10811();
            // Receivers run off the server thread; the world work is handed to the server so it
            // runs between ticks.
            server.execute(() -> {
                class_3218 level = player.method_51469();
                // The limit is a squared distance: 64 means 8 blocks, measured with ship space
                // counted. It is checked before the block is read.
                if (VSGameUtilsKt.squaredDistanceBetweenInclShips(level, player.method_23317(), player.method_23320(),
                        player.method_23321(), pos.method_10263() + 0.5, pos.method_10264() + 0.5,
                        pos.method_10260() + 0.5) > 64) return;
                if (!(level.method_8320(pos).method_26204() instanceof PhysicsAssemblerBlock)) return;
                toggle(level, pos, player);
            });
        });

        // Pending alignments advance once at the end of every server tick.
        ServerTickEvents.END_SERVER_TICK.register(PhysicsAssembly::tick);
    }

    /** What the assembler is for: turn this structure into a ship, or this ship back into a structure. */
    public static void toggle(class_3218 level, class_2338 pos, @Nullable class_3222 player) {
        class_2680 assembler = level.method_8320(pos);
        if (!(assembler.method_26204() instanceof PhysicsAssemblerBlock)) return;

        // An assembler sitting on a ship disassembles that ship; one in the world assembles.
        LoadedServerShip onAnchor = VSGameUtilsKt.getShipObjectManagingPos(level, pos);
        class_2561 problem = onAnchor == null
                ? assemble(level, pos, assembler, player)
                : startDisassembly(level, pos, onAnchor, player);

        if (problem != null) fail(level, pos, player, problem);
    }

    private static void fail(class_3218 level, class_2338 pos, @Nullable class_3222 player, class_2561 why) {
        if (player != null) player.method_7353(why.method_27661().method_27692(class_124.field_1061), true);
        // The sound plays even when no player is given.
        level.method_8396(null, pos, class_3417.field_14701, class_3419.field_15245, 0.6f, 1.2f);
    }

    /** Air, liquid and never-assemble blocks never go into a ship; the rest is up to VS. */
    private static boolean takes(class_2680 state) {
        if (state.method_26215() || state.method_26204() instanceof class_2404 || state.method_26164(LegScan.NEVER_ASSEMBLE)) return false;
        return ShipAssembler.INSTANCE.isValidShipBlock(state);
    }

    @Nullable
    private static class_2561 assemble(class_3218 level, class_2338 pos, class_2680 assembler,
                                      @Nullable class_3222 player) {
        // Start the flood from the block on the assembler's sticky face, so what it grabs is what
        // the player pointed it at.
        class_2338 mouth = pos.method_10093(PhysicsAssemblerBlock.stickyFacing(assembler));
        if (!takes(level.method_8320(mouth))) {
            return class_2561.method_43471("taltanix_striders.physics_assembler.nothing");
        }

        Set<class_2338> blocks = new HashSet<>();
        ArrayDeque<class_2338> queue = new ArrayDeque<>();
        // The assembler joins the ship too, and having it in the set keeps the flood from
        // spreading back through it.
        blocks.add(pos.method_10062());
        blocks.add(mouth.method_10062());
        queue.add(mouth.method_10062());

        while (!queue.isEmpty()) {
            class_2338 at = queue.poll();
            for (class_2350 d : class_2350.values()) {
                class_2338 next = at.method_10093(d);
                if (blocks.contains(next) || next.method_10264() < level.method_31607() || next.method_10264() >= level.method_31600()) continue;
                // A single unloaded neighbour stops the whole assembly, even one that would have
                // been left out.
                if (!level.method_8477(next)) return class_2561.method_43471("taltanix_striders.physics_assembler.unloaded");
                class_2680 there = level.method_8320(next);
                if (!takes(there)) continue;
                blocks.add(next.method_10062());
                queue.add(next.method_10062());
                // Checked after each add, so 16384 blocks, the assembler included, is still
                // accepted.
                if (blocks.size() > MAX_BLOCKS) {
                    return class_2561.method_43469("taltanix_striders.physics_assembler.too_big", MAX_BLOCKS);
                }
            }
        }

        // Mark the assembler as assembled before the structure leaves, and roll that back if
        // assembly fails.
        level.method_8652(pos, assembler.method_11657(PhysicsAssemblerBlock.ASSEMBLED, true), 18);
        try {
            ShipAssembler.assembleToShip(level, blocks, 1.0);
        } catch (RuntimeException e) {
            // Only rolled back if the assembler is still there to change.
            if (level.method_8320(pos).method_26204() instanceof PhysicsAssemblerBlock) {
                level.method_8652(pos, level.method_8320(pos).method_11657(PhysicsAssemblerBlock.ASSEMBLED, false), 3);
            }
            PhysicalLegs.LOG.warn("Physics Assembler: assembly failed", e);
            // String.valueOf turns a null message into the text "null".
            return class_2561.method_43469("taltanix_striders.physics_assembler.failed", String.valueOf(e.getMessage()));
        }

        level.method_8396(null, pos, class_3417.field_15134, class_3419.field_15245, 0.7f, 1.4f);
        if (player != null) {
            player.method_7353(class_2561.method_43469("taltanix_striders.physics_assembler.assembled", blocks.size()), true);
        }
        return null;
    }

    @Nullable
    private static class_2561 startDisassembly(class_3218 level, class_2338 pos, LoadedServerShip ship,
                                              @Nullable class_3222 player) {
        // A second use while the ship is lining up does nothing and reports nothing.
        if (ALIGNING.containsKey(ship.getId())) return null;

        // Refuse before touching the ship if it can't be put down where it is.
        class_2561 problem = checkCanPlace(level, ship);
        if (problem != null) return problem;

        // Disassemble roughly where it already is: round its turn to the nearest quarter so the
        // structure comes back facing true instead of jumping to a right angle.
        Quaterniondc now = ship.getTransform().getShipToWorldRotation();
        // Yaw is read from where the ship's local X axis points.
        Vector3d x = now.transform(new Vector3d(1, 0, 0));
        double yaw = Math.atan2(-x.z, x.x);
        // The yaw is rounded to quarter turns and folded into 0..3. For example, 100° gives 1.11,
        // which rounds to 1; -100° gives -1, which floorMod turns into 3.
        int turns = Math.floorMod((int) Math.round(yaw / (Math.PI / 2)), 4);
        Quaterniond want = new Quaterniond().rotateY(turns * Math.PI / 2);

        // Queue the ship for alignment; tick() puts it down once it holds still.
        ALIGNING.put(ship.getId(), new Aligning(level, ship.getId(), pos.method_10062(), want, turns,
                player == null ? null : player.method_5667(), 0, 0));
        level.method_8396(null, pos, class_3417.field_15228, class_3419.field_15245, 0.7f, 1.4f);
        if (player != null) {
            player.method_7353(class_2561.method_43471("taltanix_striders.physics_assembler.aligning"), true);
        }
        return null;
    }

    /** The errors for a ship we would rather not put back, or cannot. */
    @Nullable
    private static class_2561 checkCanPlace(class_3218 level, ServerShip ship) {
        AABBdc box = ship.getWorldAABB();
        if (box == null) return class_2561.method_43471("taltanix_striders.physics_assembler.nothing");
        if (box.maxY() > level.method_31600() || box.minY() < level.method_31607()) {
            return class_2561.method_43471("taltanix_striders.physics_assembler.out_of_world");
        }

        if (ship.getVelocity().length() > MAX_SPEED || ship.getAngularVelocity().length() > MAX_SPIN) {
            return class_2561.method_43471("taltanix_striders.physics_assembler.too_fast");
        }

        // Any non-empty loaded chunk section around the ship counts as ground to land on.
        int x0 = ((int) Math.floor(box.minX()) >> 4) - 1;
        int x1 = ((int) Math.floor(box.maxX()) >> 4) + 1;
        int y0 = ((int) Math.floor(box.minY()) >> 4) - 1;
        int y1 = ((int) Math.floor(box.maxY()) >> 4) + 1;
        int z0 = ((int) Math.floor(box.minZ()) >> 4) - 1;
        int z1 = ((int) Math.floor(box.maxZ()) >> 4) + 1;
        for (int cx = x0; cx <= x1; cx++) {
            for (int cz = z0; cz <= z1; cz++) {
                // An unloaded chunk never counts as ground.
                if (!level.method_8393(cx, cz)) continue;
                class_2818 chunk = level.method_8497(cx, cz);
                for (int cy = y0; cy <= y1; cy++) {
                    int i = chunk.method_31603(cy);
                    // Section indexes outside the level's height are skipped.
                    if (i < 0 || i >= chunk.method_32890()) continue;
                    // The first non-empty section found is enough.
                    if (!chunk.method_38259(i).method_38292()) return null;
                }
            }
        }
        return class_2561.method_43471("taltanix_striders.physics_assembler.mid_air");
    }

    private static void tick(MinecraftServer server) {
        Iterator<Map.Entry<Long, Aligning>> it = ALIGNING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, Aligning> e = it.next();
            Aligning a = e.getValue();
            class_3222 player = a.player == null ? null : server.method_3760().method_14602(a.player);
            // The ship is looked up again at the assembler every tick. If it is gone, is a
            // different ship, or the assembler was broken, the entry is dropped silently.
            LoadedServerShip ship = VSGameUtilsKt.getShipObjectManagingPos(a.level, a.assembler);
            if (ship == null || ship.getId() != a.shipId
                    || !(a.level.method_8320(a.assembler).method_26204() instanceof PhysicsAssemblerBlock)) {
                it.remove();
                continue;
            }

            AssemblerAlign align = AssemblerAlign.on(ship);
            // The check runs before this tick's attempt, so the ship gets 200 ticks.
            if (a.ticks >= ALIGN_TICKS) {
                // It will not line up; give up rather than put it down crooked.
                if (align != null) align.release();
                it.remove();
                fail(a.level, a.assembler, player, class_2561.method_43471("taltanix_striders.physics_assembler.no_align"));
                continue;
            }

            // Where the assembler sits, and where it has to be so the structure lands true: on the
            // whole block, facing `rotation`'s way.
            Vector3d local = new Vector3d(a.assembler.method_10263() + 0.5, a.assembler.method_10264() + 0.5, a.assembler.method_10260() + 0.5);
            Vector3d at = ship.getShipToWorld().transformPosition(new Vector3d(local));
            // Each axis is snapped to the centre of its block, for example an x of 12.8 becomes
            // 12.5.
            Vector3d goal = new Vector3d(Math.floor(at.x) + 0.5, Math.floor(at.y) + 0.5, Math.floor(at.z) + 0.5);

            Quaterniondc now = ship.getTransform().getShipToWorldRotation();
            double angle = Math.toDegrees(new Quaterniond(a.rotation).mul(new Quaterniond(now).invert()).angle());
            // The angle lies between 0 and 360 degrees; folding makes 350 read as the 10 degrees
            // it really is.
            if (angle > 180) angle = 360 - angle;
            // A ship without an AssemblerAlign counts as lined up at once and is put down after
            // the ready ticks.
            boolean lined = align == null || (angle <= MAX_TILT_DEG && at.distance(goal) < MAX_OFF);

            // Any tick out of line starts the count again; more than 5 means 6 lined-up ticks in a
            // row.
            int ready = lined ? a.ready + 1 : 0;
            if (ready > READY_TICKS) {
                if (align != null) align.release();
                // Removed before placing, so a failed placement ends the attempt instead of
                // retrying.
                it.remove();
                // The ship may have drifted or sped up during alignment, so the checks run again.
                class_2561 problem = checkCanPlace(a.level, ship);
                if (problem == null) problem = place(a.level, ship, a.assembler, goal, a.quarterTurns);
                if (problem != null) {
                    fail(a.level, a.assembler, player, problem);
                } else if (player != null) {
                    player.method_7353(class_2561.method_43471("taltanix_striders.physics_assembler.disassembled"), true);
                }
                continue;
            }
            if (align != null) align.hold(local, goal, a.rotation);
            // The record cannot be changed, so each tick stores a new one.
            e.setValue(new Aligning(a.level, a.shipId, a.assembler, a.rotation, a.quarterTurns,
                    a.player, a.ticks + 1, ready));
        }
    }

    private static class_2470 rotationFor(int quarterTurns) {
        // floorMod lets negative or large turn counts map onto 0..3.
        return switch (Math.floorMod(quarterTurns, 4)) {
            case 1 -> class_2470.field_11465;
            case 2 -> class_2470.field_11464;
            case 3 -> class_2470.field_11463;
            default -> class_2470.field_11467;
        };
    }

    private record Moving(class_2338 from, class_2338 to, class_2680 state, @Nullable class_2487 tag) {}

    /**
     * Copy the ship's blocks into the world around {@code goal}, turned by {@code quarterTurns},
     * then delete the ship.
     *
     * <p>
     * Nothing is changed unless every block has a free spot to go to.
     */
    @Nullable
    private static class_2561 place(class_3218 level, LoadedServerShip ship, class_2338 assembler,
                                   Vector3d goal, int quarterTurns) {
        AABBic box = ship.getShipAABB();
        if (box == null) return class_2561.method_43471("taltanix_striders.physics_assembler.nothing");
        class_2470 rot = rotationFor(quarterTurns);

        // The assembler lands in the block that holds the goal point.
        class_2338 anchor = class_2338.method_49637(goal.x, goal.y, goal.z);
        List<Moving> moving = new ArrayList<>();
        class_2338.class_2339 p = new class_2338.class_2339();
        for (int x = box.minX(); x <= box.maxX(); x++) {
            for (int y = box.minY(); y <= box.maxY(); y++) {
                for (int z = box.minZ(); z <= box.maxZ(); z++) {
                    p.method_10103(x, y, z);
                    class_2680 state = level.method_8320(p);
                    // Empty spots in the ship's box are ignored.
                    if (state.method_26215()) continue;
                    // A walker is never put down this way.
                    if (state.method_26204() instanceof WalkerCoreBlock) {
                        return class_2561.method_43471("taltanix_striders.physics_assembler.walker");
                    }
                    // Each block keeps its offset from the assembler, turned with the ship, so the
                    // assembler itself lands on the anchor.
                    class_2338 to = anchor.method_10081(p.method_10059(assembler).method_10070(rot));
                    if (to.method_10264() < level.method_31607() || to.method_10264() >= level.method_31600()) {
                        return class_2561.method_43471("taltanix_striders.physics_assembler.out_of_world");
                    }
                    class_2680 there = level.method_8320(to);
                    // Every target is checked before anything is written, so one blocked spot
                    // leaves both the world and the ship untouched.
                    if (!there.method_26215() && !there.method_45474()) {
                        return class_2561.method_43469("taltanix_striders.physics_assembler.obstructed",
                                to.method_10263(), to.method_10264(), to.method_10260());
                    }
                    class_2586 be = level.method_8321(p);
                    class_2680 turned = state.method_26186(rot);
                    // The assembler comes back unassembled so it can be used again.
                    if (turned.method_26204() instanceof PhysicsAssemblerBlock) {
                        turned = turned.method_11657(PhysicsAssemblerBlock.ASSEMBLED, false);
                    }
                    // Block entity data is saved here, before any block is moved.
                    moving.add(new Moving(p.method_10062(), to, turned, be == null ? null : be.method_38242()));
                }
            }
        }
        // A ship with no blocks left is reported rather than deleted.
        if (moving.isEmpty()) return class_2561.method_43471("taltanix_striders.physics_assembler.nothing");

        // Send to clients, but skip neighbour shape updates while blocks are still missing.
        int quiet = 18;

        // The geometry goes in first.
        for (Moving m : moving) level.method_8652(m.to, m.state, quiet);
        // Then each block entity gets its old data, rewritten to its new position.
        for (Moving m : moving) {
            if (m.tag == null) continue;
            class_2586 be = level.method_8321(m.to);
            if (be == null) continue;
            // A copy is edited so the saved tag stays as it was. The saved tag still carries the
            // old position.
            class_2487 tag = m.tag.method_10553();
            tag.method_10569("x", m.to.method_10263());
            tag.method_10569("y", m.to.method_10264());
            tag.method_10569("z", m.to.method_10260());
            try {
                be.method_11014(tag);
                be.method_5431();
            } catch (RuntimeException ex) {
                PhysicalLegs.LOG.warn("Physics Assembler: couldn't move the contents of {} to {}", m.state, m.to, ex);
            }
        }

        // Empty the originals so deleting the ship drops nothing twice.
        for (Moving m : moving) {
            class_2586 be = level.method_8321(m.from);
            if (be instanceof class_1263 c) c.method_5448();
            level.method_8544(m.from);
        }
        try {
            ShipAssembler.INSTANCE.deleteShip(level, ship, true, false);
        } catch (RuntimeException ex) {
            // The structure is already in the world; clear the old blocks by hand without drops.
            PhysicalLegs.LOG.warn("Physics Assembler: couldn't remove the emptied structure", ex);
            for (Moving m : moving) level.method_8652(m.from, class_2246.field_10124.method_9564(), quiet | 0x20);
        }

        // Now that everything is in place, update the neighbours of every placed block.
        Map<class_2338, class_2680> placed = new LinkedHashMap<>();
        // Insertion order follows placement order. States are read back after every write, so each
        // update sees the finished structure.
        for (Moving m : moving) placed.put(m.to, level.method_8320(m.to));
        placed.forEach((at, placedState) -> {
            level.method_8408(at, placedState.method_26204());
            placedState.method_30101(level, at, 3);
        });

        level.method_8396(null, anchor, class_3417.field_15228, class_3419.field_15245, 0.8f, 0.9f);
        return null;
    }

}
