/*
 * Holds the mod's content as static fields and registers it in one pass through register(). The
 * blocks are built when the class is initialised, each from its own property chain. Items, block
 * entity types and sounds stay null until register() assigns them. Every registration goes through
 * one of four helpers, which pass a name through Striders.id into method_10230. item() also
 * appends to TAB_ORDER, which fillTab() and tabItems() later read, whereas hidden() registers
 * without listing. A separate atomic counter, EDITS, is bumped and read through markEdited() and
 * edits().
 */
package com.taltanix.striders.liw;

import com.taltanix.striders.Striders;
import com.taltanix.striders.drill.BoreheadBearingBlock;
import com.taltanix.striders.drill.BoreheadBearingBlockEntity;
import com.taltanix.striders.drill.RockCutterBlock;
import com.taltanix.striders.drill.RockCutterBlockEntity;
import com.taltanix.striders.drill.RockCutterMovement;
import com.taltanix.striders.wheel.TireItem;
import com.taltanix.striders.wheel.WheelMountBlock;
import com.taltanix.striders.wheel.WheelMountBlockEntity;
import com.simibubi.create.api.stress.BlockStressValues;

import java.util.Collections;
import java.util.List;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.class_1747;
import net.minecraft.class_1761;
import net.minecraft.class_1767;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2591;
import net.minecraft.class_3414;
import net.minecraft.class_3620;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

/**
 * Every registered block, item, block entity and sound in the mod.
 */
public final class LiwContent {
    private LiwContent() {}

    /**
     * Items in creative-tab order. item() appends in call order, and register() inserts the walker
     * core item at index 0 so that it comes first. It is a plain ArrayList filled by register(),
     * so each further call of register() would append every listed item again.
     */
    private static final List<class_1792> TAB_ORDER = new java.util.ArrayList<>();
    /**
     * Counter behind markEdited() and edits(). It starts at 0, and because it is atomic,
     * increments made from different threads are not lost.
     */
    private static final java.util.concurrent.atomic.AtomicInteger EDITS = new java.util.concurrent.atomic.AtomicInteger();

    public static void markEdited() { EDITS.incrementAndGet(); }
    public static int edits() { return EDITS.get(); }

    /** Shared properties for the mod's metal blocks. */
    private static class_4970.class_2251 metal() {
        // Starts a new chain on every call, so the extra method_9629 or method_22488 calls that a
        // field appends change only that block's properties, not those of the other metal blocks.
        return class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_16005)
                .method_9629(2.5f, 6.0f)
                .method_9626(class_2498.field_22150)
                .method_22488();
    }

    public static final WalkerCoreBlock WALKER_CORE = new WalkerCoreBlock(metal());

    /**
     * Built from its own chain rather than metal(): it uses map color field_15987 and ends in
     * method_29292 instead of method_22488.
     */
    public static final com.simibubi.create.content.decoration.encasing.CasingBlock KLAXIUM_CASING =
            new com.simibubi.create.content.decoration.encasing.CasingBlock(
                    class_4970.class_2251.method_9637().method_31710(class_3620.field_15987).method_9629(2.5f, 6.0f)
                            .method_9626(class_2498.field_22150).method_29292());

    public static final PilotControlsBlock PILOT_CONTROLS = new PilotControlsBlock(metal());
    /**
     * The boolean is the only difference between hinge and swivel, and both blocks share the
     * single LEG_JOINT_BE type.
     */
    public static final LegJointBlock LEG_HINGE = new LegJointBlock(false, metal());
    public static final LegJointBlock LEG_SWIVEL = new LegJointBlock(true, metal());
    public static final LegFootBlock LEG_FOOT = new LegFootBlock(metal());
    public static final JetFootBlock JET_FOOT = new JetFootBlock(metal());
    public static final JetMountBlock JET_MOUNT =
            new JetMountBlock(metal().method_22488());
    public static final SpikedFootBlock CLIMBING_FOOT = new SpikedFootBlock(metal());
    public static final HandleBlock HANDLE = new HandleBlock(metal().method_9629(1.5f, 6.0f));
    public static final PhysicsAssemblerBlock PHYSICS_ASSEMBLER = new PhysicsAssemblerBlock(metal().method_9629(1.5f, 6.0f).method_22488());

    public static final RopeConnectorBlock ROPE_CONNECTOR =
            new RopeConnectorBlock(false, metal().method_9629(1.5f, 6.0f).method_22488());
    public static final RopeConnectorBlock ROPE_WINCH =
            new RopeConnectorBlock(true, metal().method_9629(1.5f, 6.0f).method_22488());
    public static final SpringBlock SPRING_BLOCK =
            new SpringBlock(metal().method_9629(1.0f, 6.0f).method_22488());
    public static final DockingConnectorBlock DOCKING_CONNECTOR =
            new DockingConnectorBlock(metal().method_9629(2.5f, 6.0f).method_22488());

    /**
     * One nameplate per class_1767 constant, in values() order, each with its own property chain
     * plus method_9634. Stream.toList() returns an unmodifiable list, and register() later derives
     * each block's name from its color.
     */
    public static final java.util.List<NameplateBlock> NAMEPLATES = java.util.Arrays.stream(class_1767.values())
            .map(c -> new NameplateBlock(c,
                    metal().method_9629(1.0f, 6.0f).method_22488().method_9634()))
            .toList();

    public static final LinkedTypewriterBlock LINKED_TYPEWRITER =
            new LinkedTypewriterBlock(metal().method_9629(1.5f, 6.0f).method_22488());

    public static final RockCutterBlock ROCK_CUTTER =
            new RockCutterBlock(metal().method_9629(3.0f, 6.0f).method_22488());
    public static final BoreheadBearingBlock BOREHEAD_BEARING =
            new BoreheadBearingBlock(metal().method_9629(3.0f, 6.0f).method_22488());

    public static final WheelMountBlock WHEEL_MOUNT =
            new WheelMountBlock(metal().method_9629(2.5f, 6.0f).method_22488());

    /**
     * Block entity type fields stay null until register() assigns them, so nothing may read them
     * before that call.
     */
    public static class_2591<RockCutterBlockEntity> ROCK_CUTTER_BE;
    public static class_2591<BoreheadBearingBlockEntity> BOREHEAD_BEARING_BE;

    public static class_2591<WheelMountBlockEntity> WHEEL_MOUNT_BE;

    /**
     * Tire items, assigned in register() with TireItem arguments that differ per size.
     */
    public static class_1792 SMALL_TIRE;
    public static class_1792 TIRE;
    public static class_1792 LARGE_TIRE;
    public static class_1792 MONSTROUS_TIRE;

    /** the mod's fixed blocks; the nameplates and the linked typewriter are not in this list */
    public static final List<class_2248> BLOCKS = List.of(
            WALKER_CORE, KLAXIUM_CASING, PILOT_CONTROLS, LEG_HINGE, LEG_SWIVEL, LEG_FOOT,
            JET_FOOT, JET_MOUNT, CLIMBING_FOOT, HANDLE, PHYSICS_ASSEMBLER,
            ROPE_CONNECTOR, ROPE_WINCH, SPRING_BLOCK, DOCKING_CONNECTOR,
            ROCK_CUTTER, BOREHEAD_BEARING, WHEEL_MOUNT);

    public static class_1792 ROPE;
    public static class_1792 SPRING;
    public static class_2591<RopeConnectorBlockEntity> ROPE_CONNECTOR_BE;
    public static class_2591<SpringBlockEntity> SPRING_BE;
    public static class_2591<DockingConnectorBlockEntity> DOCKING_CONNECTOR_BE;
    public static class_2591<NameplateBlockEntity> NAMEPLATE_BE;
    public static class_2591<LinkedTypewriterBlockEntity> LINKED_TYPEWRITER_BE;

    public static class_1792 REMOTE_CONTROLLER;
    public static class_1792 LEG_POSITIONER;
    public static class_1792 KLAXIUM_INGOT;
    public static class_1792 KLAXIUM_SHEET;
    public static class_1792 KLAXIUM_NUGGET;
    public static class_1792 ARTICULATION_UNIT;
    public static class_1792 STABILIZATION_MODULE;
    public static class_1792 JET_NOZZLE;
    public static class_1792 KLAXIUM_SPIKE;

    public static class_2591<WalkerCoreBlockEntity> WALKER_CORE_BE;
    public static class_2591<LegJointBlockEntity> LEG_JOINT_BE;
    public static class_2591<LegFootBlock.LegFootBlockEntity> LEG_FOOT_BE;
    public static class_2591<JetMountBlockEntity> JET_MOUNT_BE;
    public static class_2591<PilotControlsBlockEntity> PILOT_CONTROLS_BE;

    public static class_3414 FOOTSTEP;
    public static class_3414 JET_THRUSTER;
    public static class_3414 JET_THRUSTER_CLOSE;

    /**
     * Must run once, and within it the order matters. Each block is registered before any
     * class_1747 that wraps it, and each *_BE field is assigned before a storage hook reads it.
     * The sequence of item() calls also fixes the creative tab order.
     */
    public static void register() {
        // The walker core block gets no item() here; its item is registered through hidden() below
        // and placed first in the tab by hand.
        block("walker_core", WALKER_CORE);
        // block() returns the block it registered, which is what lets it nest directly inside the
        // class_1747 constructor.
        item("leg_hinge", new class_1747(block("leg_hinge", LEG_HINGE), new class_1792.class_1793()));
        item("leg_swivel", new class_1747(block("leg_swivel", LEG_SWIVEL), new class_1792.class_1793()));
        item("leg_foot", new class_1747(block("leg_foot", LEG_FOOT), new class_1792.class_1793()));
        item("jet_foot", new class_1747(block("jet_foot", JET_FOOT), new class_1792.class_1793()));
        item("jet_mount", new class_1747(block("jet_mount", JET_MOUNT), new class_1792.class_1793()));
        item("climbing_foot", new class_1747(block("climbing_foot", CLIMBING_FOOT), new class_1792.class_1793()));
        item("pilot_controls", new PilotControlsItem(
                block("pilot_controls", PILOT_CONTROLS), new class_1792.class_1793()));

        // Index 0 puts the walker core ahead of the leg hinge and everything else already
        // appended, while using hidden() keeps it from being appended a second time.
        TAB_ORDER.add(0, hidden("walker_core", new class_1747(WALKER_CORE, new class_1792.class_1793())));
        // These two tools carry method_7889(1), unlike the plain ingredient items registered
        // further down.
        REMOTE_CONTROLLER = item("remote_pilot_controller", new RemoteControllerItem(new class_1792.class_1793().method_7889(1)));
        LEG_POSITIONER = item("leg_positioner", new class_1792(new class_1792.class_1793().method_7889(1)));
        item("handle", new class_1747(block("handle", HANDLE), new class_1792.class_1793()));
        item("physics_assembler", new class_1747(block("physics_assembler", PHYSICS_ASSEMBLER), new class_1792.class_1793()));

        ROPE = item("rope", new RopeItem(new class_1792.class_1793()));
        item("rope_connector", new class_1747(block("rope_connector", ROPE_CONNECTOR), new class_1792.class_1793()));
        item("rope_winch", new class_1747(block("rope_winch", ROPE_WINCH), new class_1792.class_1793()));
        SPRING = item("spring", new SpringItem(new class_1792.class_1793()));
        // Only the block is registered for the spring. No class_1747 wraps it, and the SpringItem
        // registered just above is a separate item.
        block("spring_block", SPRING_BLOCK);
        item("docking_connector", new class_1747(block("docking_connector", DOCKING_CONNECTOR), new class_1792.class_1793()));
        for (NameplateBlock plate : NAMEPLATES) {
            String name = plate.color.method_7792() + "_nameplate"; // e.g. "orange_nameplate"
            item(name, new class_1747(block(name, plate), new class_1792.class_1793()));
        }
        item("linked_typewriter", new class_1747(block("linked_typewriter", LINKED_TYPEWRITER), new class_1792.class_1793()));
        // The rock cutter's item is an EnchantableBlockItem rather than a class_1747, and it
        // carries method_7889(16).
        item("rock_cutter", new com.taltanix.striders.drill.EnchantableBlockItem(block("rock_cutter", ROCK_CUTTER), new class_1792.class_1793().method_7889(16)));
        item("borehead_bearing", new class_1747(block("borehead_bearing", BOREHEAD_BEARING), new class_1792.class_1793()));

        item("wheel_mount", new class_1747(block("wheel_mount", WHEEL_MOUNT), new class_1792.class_1793()));
        // The two floats grow with tire size, from 0.75f/0.15f up to 2.0f/0.35f, while the
        // method_7889 value shrinks: 16, 16, 8, 4.
        SMALL_TIRE = item("small_tire", new TireItem(0.75f, 0.15f, new class_1792.class_1793().method_7889(16)));
        TIRE = item("tire", new TireItem(0.96875f, 0.2f, new class_1792.class_1793().method_7889(16)));
        LARGE_TIRE = item("large_tire", new TireItem(1.25f, 0.25f, new class_1792.class_1793().method_7889(8)));
        MONSTROUS_TIRE = item("monstrous_tire", new TireItem(2.0f, 0.35f, new class_1792.class_1793().method_7889(4)));

        KLAXIUM_INGOT = item("klaxium_ingot", new class_1792(new class_1792.class_1793()));
        KLAXIUM_SHEET = item("klaxium_sheet", new class_1792(new class_1792.class_1793()));
        KLAXIUM_NUGGET = item("klaxium_nugget", new class_1792(new class_1792.class_1793()));
        item("klaxium_casing", new class_1747(block("klaxium_casing", KLAXIUM_CASING), new class_1792.class_1793()));
        ARTICULATION_UNIT = item("articulation_unit", new class_1792(new class_1792.class_1793()));
        STABILIZATION_MODULE = item("stabilization_module", new class_1792(new class_1792.class_1793()));
        JET_NOZZLE = item("jet_nozzle", new class_1792(new class_1792.class_1793()));
        KLAXIUM_SPIKE = item("klaxium_spike", new class_1792(new class_1792.class_1793()));

        // sequenced-assembly intermediates, registered but kept out of the creative tab
        hidden("incomplete_articulation_unit", new com.simibubi.create.content.processing.sequenced.SequencedAssemblyItem(new class_1792.class_1793()));
        hidden("incomplete_stabilization_module", new com.simibubi.create.content.processing.sequenced.SequencedAssemblyItem(new class_1792.class_1793()));
        hidden("incomplete_jet_nozzle", new com.simibubi.create.content.processing.sequenced.SequencedAssemblyItem(new class_1792.class_1793()));

        // Each entity type lists the blocks that may carry it. These assignments must come before
        // the storage hooks further down that read the fields.
        WALKER_CORE_BE = entity("walker_core",
                FabricBlockEntityTypeBuilder.create(WalkerCoreBlockEntity::new, WALKER_CORE).build());
        // One type serves both joint blocks, just as LEG_FOOT_BE below serves all three foot
        // variants.
        LEG_JOINT_BE = entity("leg_joint",
                FabricBlockEntityTypeBuilder.create(LegJointBlockEntity::new, LEG_HINGE, LEG_SWIVEL).build());
        LEG_FOOT_BE = entity("leg_foot",
                FabricBlockEntityTypeBuilder.create(LegFootBlock.LegFootBlockEntity::new, LEG_FOOT, JET_FOOT, CLIMBING_FOOT).build());
        PILOT_CONTROLS_BE = entity("pilot_controls",
                FabricBlockEntityTypeBuilder.create(PilotControlsBlockEntity::new, PILOT_CONTROLS).build());
        // Runs right after PILOT_CONTROLS_BE is assigned, so that field is already set when
        // PilotMenus.register() executes.
        PilotMenus.register();
        JET_MOUNT_BE = entity("jet_mount",
                FabricBlockEntityTypeBuilder.create(JetMountBlockEntity::new, JET_MOUNT).build());
        ROPE_CONNECTOR_BE = entity("rope_connector",
                FabricBlockEntityTypeBuilder.create(RopeConnectorBlockEntity::new, ROPE_CONNECTOR, ROPE_WINCH).build());
        SPRING_BE = entity("spring",
                FabricBlockEntityTypeBuilder.create(SpringBlockEntity::new, SPRING_BLOCK).build());
        DOCKING_CONNECTOR_BE = entity("docking_connector",
                FabricBlockEntityTypeBuilder.create(DockingConnectorBlockEntity::new, DOCKING_CONNECTOR).build());
        // Registered per block rather than per block entity. The lambda ignores be and hands
        // world, pos, state, dir and the lookup itself to bridge, so one bridge method serves both
        // this item lookup and the fluid lookup below.
        net.fabricmc.fabric.api.transfer.v1.item.ItemStorage.SIDED.registerForBlocks(
                (world, pos, state, be, dir) -> com.taltanix.striders.liw.DockingConnectorBlockEntity
                        .bridge(world, pos, state, dir, net.fabricmc.fabric.api.transfer.v1.item.ItemStorage.SIDED),
                DOCKING_CONNECTOR);
        net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage.SIDED.registerForBlocks(
                (world, pos, state, be, dir) -> com.taltanix.striders.liw.DockingConnectorBlockEntity
                        .bridge(world, pos, state, dir, net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage.SIDED),
                DOCKING_CONNECTOR);
        // toArray with an empty class_2248 array yields an array holding every nameplate, so one
        // type covers all the colors.
        NAMEPLATE_BE = entity("nameplate",
                FabricBlockEntityTypeBuilder.create(NameplateBlockEntity::new, NAMEPLATES.toArray(new class_2248[0])).build());
        LINKED_TYPEWRITER_BE = entity("linked_typewriter",
                FabricBlockEntityTypeBuilder.create(LinkedTypewriterBlockEntity::new, LINKED_TYPEWRITER).build());
        // the walker core exposes its jets' lava tank on every side
        net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage.SIDED.registerForBlockEntity(
                (be, dir) -> be.jets.lavaTank, WALKER_CORE_BE);
        // Create's stress impacts are per unit of rotation speed, so at 16 RPM the walker core's
        // 4.0 amounts to 64 stress units.
        com.simibubi.create.api.stress.BlockStressValues.IMPACTS.register(WALKER_CORE, () -> 4.0);
        ROCK_CUTTER_BE = entity("rock_cutter",
                FabricBlockEntityTypeBuilder.create(RockCutterBlockEntity::new, ROCK_CUTTER).build());
        BOREHEAD_BEARING_BE = entity("borehead_bearing",
                FabricBlockEntityTypeBuilder.create(BoreheadBearingBlockEntity::new, BOREHEAD_BEARING).build());
        WHEEL_MOUNT_BE = entity("wheel_mount",
                FabricBlockEntityTypeBuilder.create(WheelMountBlockEntity::new, WHEEL_MOUNT).build());
        // Gives the rock cutter a RockCutterMovement in Create's movement registry, which supplies
        // its behaviour while it rides on a contraption.
        com.simibubi.create.api.behaviour.movement.MovementBehaviour.REGISTRY
                .register(ROCK_CUTTER, new RockCutterMovement());
        RockCutterBlock.registerChecks();
        // the bearing exposes its head's storage on every side
        net.fabricmc.fabric.api.transfer.v1.item.ItemStorage.SIDED.registerForBlockEntity(
                (be, dir) -> be.headStorage(), BOREHEAD_BEARING_BE);

        // At equal speed the bearing's 8.0 draws twice the cutter's 4.0. For example, at 32 RPM
        // that is 256 versus 128 stress units, and the wheel mount's 2.0 gives 64.
        BlockStressValues.IMPACTS.register(ROCK_CUTTER, () -> 4.0);
        BlockStressValues.IMPACTS.register(BOREHEAD_BEARING, () -> 8.0);
        BlockStressValues.IMPACTS.register(WHEEL_MOUNT, () -> 2.0);

        // Sound names are dotted paths such as walker.footstep, and each is used both as the
        // registry key and as the sound's own id.
        FOOTSTEP = sound("walker.footstep");
        JET_THRUSTER = sound("jet.thruster");
        JET_THRUSTER_CLOSE = sound("jet.thruster_close");
    }

    /** adds the mod's items to the creative tab in the order they were collected */
    public static void fillTab(class_1761.class_7704 out) {
        // Adds nothing if called before register(); after it, the walker core comes first and the
        // rest follow in item() call order.
        TAB_ORDER.forEach(out::method_45421);
    }

    public static java.util.List<class_1792> tabItems() {
        // A read-only view over TAB_ORDER, not a copy: later appends show through, and callers
        // cannot change the list.
        return Collections.unmodifiableList(TAB_ORDER);
    }

    public static <B extends class_2248> B block(String name, B block) {
        // Returns the result of method_10230 typed as B, so callers keep the concrete block class
        // without a cast.
        return class_2378.method_10230(class_7923.field_41175, Striders.id(name), block);
    }

    public static class_1792 item(String name, class_1792 item) {
        // Registration comes before the append, so TAB_ORDER only gains items whose method_10230
        // call returned without throwing.
        class_2378.method_10230(class_7923.field_41178, Striders.id(name), item);
        TAB_ORDER.add(item);
        return item;
    }

    private static class_1792 hidden(String name, class_1792 item) {
        // Same registration as item() but without touching TAB_ORDER. It is used for the walker
        // core item and for the incomplete assembly items.
        return class_2378.method_10230(class_7923.field_41178, Striders.id(name), item);
    }

    public static <T extends class_2591<?>> T entity(String name, T type) {
        // Keeps the concrete class_2591 subtype, so the *_BE fields are assigned without a cast.
        return class_2378.method_10230(class_7923.field_41181, Striders.id(name), type);
    }

    private static class_3414 sound(String name) {
        // method_47908 builds the class_3414 from the same id it is registered under. For example,
        // sound("jet.thruster") passes Striders.id("jet.thruster") to both calls.
        return class_2378.method_10230(class_7923.field_41172, Striders.id(name),
                class_3414.method_47908(Striders.id(name)));
    }
}
