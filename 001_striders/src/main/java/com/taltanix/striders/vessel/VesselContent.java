/*
 * Registers every VKind as a block and block item, then builds three block entity types and the
 * Create stress values. ENVELOPE becomes a plain block with no block entity. Every kinetic kind,
 * the engine included, becomes a VesselKineticBlock. Non-engine kinetic blocks get a stress
 * impact, and the engine gets its own type with capacity and RPM. The remaining kinds share
 * VESSEL_BE. register must run before the static type fields or get are used.
 */
package com.taltanix.striders.vessel;

import com.taltanix.striders.liw.LiwContent;
import com.simibubi.create.api.stress.BlockStressValues;

import java.util.EnumMap;
import java.util.Map;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2498;
import net.minecraft.class_2591;
import net.minecraft.class_3620;
import net.minecraft.class_4970;

/**
 * The vessel block kit. One shared BE type (generic logic switching on VKind),
 * one kinetic BE for the kinetic parts, the portable engine as a generator. Items are
 * plain BlockItems.
 */
public final class VesselContent {
    /**
     * Filled in VKind order by register.
     */
    public static final Map<VKind, class_2248> BLOCKS = new EnumMap<>(VKind.class);
    public static class_2591<VesselBE> VESSEL_BE;
    public static class_2591<VesselKineticBE> KINETIC_BE;
    public static class_2591<PortableEngineBE> ENGINE_BE;

    /** Block properties per kind. */
    static class_4970.class_2251 props(VKind kind) {
        // Default properties are metal, hardness 2.0. Every case below replaces them except
        // HOT_AIR_BURNER, which extends them.
        class_4970.class_2251 p = class_4970.class_2251.method_9637()
                .method_9632(2.0f).method_9626(class_2498.field_11533).method_31710(class_3620.field_16005);
        // Envelope, floatstone and wooden parts get their own material; everything else metal.
        switch (kind) {
            case ENVELOPE -> p = class_4970.class_2251.method_9637().method_9632(0.8f)
                    .method_9626(class_2498.field_11543).method_31710(class_3620.field_15979);
            case FLOATSTONE -> p = class_4970.class_2251.method_9637().method_9632(1.5f)
                    .method_9626(class_2498.field_27197).method_31710(class_3620.field_16024).method_9631(s -> 5);
            case WOODEN_PROPELLER, STEERING_WHEEL -> p = class_4970.class_2251.method_9637()
                    .method_9632(1.5f).method_9626(class_2498.field_11547).method_31710(class_3620.field_15996);
            // Light 13 while ACTIVE is true, otherwise 0. The property check returns 0 for states
            // without ACTIVE.
            case HOT_AIR_BURNER -> p = p.method_9631(s -> s.method_28498(VesselBlock.ACTIVE)
                    && s.method_11654(VesselBlock.ACTIVE) ? 13 : 0);
            default -> { }
        }
        // Shaped parts don't occlude their neighbours.
        if (kind != VKind.ENVELOPE && kind != VKind.FLOATSTONE) {
            // ENVELOPE and FLOATSTONE stay full, occluding cubes.
            p = p.method_22488();
        }
        return p;
    }

    public static void register() {
        for (VKind kind : VKind.values()) {
            // ENVELOPE is tested first, so it gets no block entity even though it is not kinetic.
            class_2248 block = kind == VKind.ENVELOPE
                    ? new class_2248(props(kind))
                    : kind.kinetic()
                    ? new VesselKineticBlock(props(kind), kind)
                    : VesselBlock.of(props(kind), kind);
            LiwContent.block(kind.id, block);
            LiwContent.item(kind.id, new class_1747(block, new class_1792.class_1793()));
            BLOCKS.put(kind, block);
            if (kind.kinetic() && kind != VKind.PORTABLE_ENGINE) {
                // Each impact supplier returns its kind's impact, for example 4 for
                // ANDESITE_PROPELLER. The engine is skipped because it generates.
                BlockStressValues.IMPACTS.register(block, () -> kind.impact);
            }
        }

        // Excludes ENVELOPE, which has no block entity, and every kinetic kind.
        class_2248[] vesselBlocks = BLOCKS.entrySet().stream()
                .filter(e -> !e.getKey().kinetic() && e.getKey() != VKind.ENVELOPE)
                .map(Map.Entry::getValue).toArray(class_2248[]::new);
        class_2248[] kineticBlocks = BLOCKS.entrySet().stream()
                .filter(e -> e.getKey().kinetic() && e.getKey() != VKind.PORTABLE_ENGINE)
                .map(Map.Entry::getValue).toArray(class_2248[]::new);
        // The factory reads VESSEL_BE when it builds each entity, which is after this assignment.
        VESSEL_BE = LiwContent.entity("vessel_part", FabricBlockEntityTypeBuilder.create(
                (pos, state) -> new VesselBE(VESSEL_BE, pos, state), vesselBlocks).build());
        KINETIC_BE = LiwContent.entity("vessel_kinetic", FabricBlockEntityTypeBuilder.create(
                (pos, state) -> new VesselKineticBE(KINETIC_BE, pos, state), kineticBlocks).build());

        class_2248 engine = BLOCKS.get(VKind.PORTABLE_ENGINE);
        ENGINE_BE = LiwContent.entity("portable_engine", FabricBlockEntityTypeBuilder.create(
                (pos, state) -> new PortableEngineBE(ENGINE_BE, pos, state), engine).build());
        // Capacity is 16.0 SU from PortableEngineBE.CAPACITY, at 64 RPM from PortableEngineBE.RPM.
        BlockStressValues.CAPACITIES.register(engine, () -> PortableEngineBE.CAPACITY);
        BlockStressValues.RPM.register(engine,
                new BlockStressValues.GeneratedRpm(PortableEngineBE.RPM, false));
    }

    /**
     * Returns null before register has run.
     */
    public static class_2248 get(VKind kind) { return BLOCKS.get(kind); }

    private VesselContent() {}
}
