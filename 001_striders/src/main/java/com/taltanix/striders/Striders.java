/*
 * Registers the mod's content with the game and hooks it to the server's events. Registration runs
 * in a fixed order: debug and test hooks first, then the hip and pilot seat, then the other
 * content sets, then the creative tab that lists their items. Pilot input arrives on a network
 * channel and lands in Pilots' per-player map. Disconnect and server stop hooks empty the static
 * per-player and per-ship maps, so stale input and walker state do not carry over to a later
 * session.
 */
package com.taltanix.striders;

import com.taltanix.striders.liw.AssemblerAlign;
import com.taltanix.striders.liw.HandlePull;
import com.taltanix.striders.liw.LiwContent;
import com.taltanix.striders.liw.ShipLinks;
import com.taltanix.striders.liw.StridersAccept;
import com.taltanix.striders.liw.StridersSelfTest;
import com.taltanix.striders.liw.WalkerControl;
import com.taltanix.striders.liw.WalkerCoreBlockEntity;
import com.taltanix.striders.liw.WalkerDebug;
import com.taltanix.striders.vessel.VesselContent;
import com.taltanix.striders.vessel.VesselHelm;
import com.taltanix.striders.vessel.VesselSelfTest;
import com.simibubi.create.api.stress.BlockStressValues;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.class_1747;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2561;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_3620;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

/**
 * Striders: walking mechanical feet for Valkyrien Skies walkers.
 */
public final class Striders implements ModInitializer {

    public static final String ID = "taltanix_striders";

    /**
     * Every registry id here uses the taltanix_striders namespace.
     */
    public static class_2960 id(String path) {
        return new class_2960(ID, path);
    }

    public static final StriderHipBlock HIP = new StriderHipBlock(class_4970.class_2251.method_9637()
        .method_31710(class_3620.field_15987)
        .method_9629(3.0f, 6.0f)
        .method_9626(class_2498.field_27204)
        .method_29292()
        .method_22488());

    /**
     * Stays null until onInitialize registers it, and the hip block entity's constructor reads it,
     * so no hip entity can be built before then.
     */
    public static class_2591<StriderHipBlockEntity> HIP_ENTITY;

    public static final PilotSeatBlock SEAT = new PilotSeatBlock(class_4970.class_2251.method_9637()
        .method_31710(class_3620.field_16026)
        .method_9629(2.0f, 6.0f)
        .method_9626(class_2498.field_27204)
        .method_22488());

    public static class_2591<PilotSeatBlockEntity> SEAT_ENTITY;

    /**
     * Set once the tab is registered, after all items exist.
     */
    public static class_1761 TAB;

    @Override
    public void onInitialize() {
        WalkerDebug.register();
        // Both self-tests build on the same spot and write the same result file: one runs.
        if (VesselSelfTest.enabled()) {
            VesselSelfTest.register();
        } else if (StridersSelfTest.enabled()) {
            StridersSelfTest.register();
        }
        if (StridersAccept.on()) {
            StridersAccept.register();
        }
        class_2378.method_10230(class_7923.field_41175, id("strider_hip"), HIP);
        // The block is registered before its item and block entity type, because both are built
        // from the HIP instance.
        class_1792 hipItem = class_2378.method_10230(class_7923.field_41178, id("strider_hip"), new class_1747(HIP, new class_1792.class_1793()));
        HIP_ENTITY = class_2378.method_10230(class_7923.field_41181, id("strider_hip"),
            FabricBlockEntityTypeBuilder.create(StriderHipBlockEntity::new, HIP).build());
        BlockStressValues.IMPACTS.register(HIP, () -> Gait.STRESS_IMPACT);
        class_2378.method_10230(class_7923.field_41175, id("pilot_seat"), SEAT);
        class_1792 seatItem = class_2378.method_10230(class_7923.field_41178, id("pilot_seat"), new class_1747(SEAT, new class_1792.class_1793()));
        SEAT_ENTITY = class_2378.method_10230(class_7923.field_41181, id("pilot_seat"),
            FabricBlockEntityTypeBuilder.create(PilotSeatBlockEntity::new, SEAT).build());
        // The walker core item used for the tab icon is registered here, before the tab. The icon
        // supplier looks it up by id when it is asked.
        LiwContent.register();
        VesselContent.register();
        TAB = class_2378.method_10230(class_7923.field_44687, id("main"), FabricItemGroup.builder()
            .method_47321(class_2561.method_43471("itemGroup.taltanix_striders"))
            .method_47320(() -> new class_1799(class_7923.field_41178.method_10223(id("walker_core"))))
            .method_47317((params, entries) -> {
                // Tab entries are the walker-content items followed by the hip and seat, all
                // handed to TabSections to lay out.
                List<class_1792> all = new ArrayList<>(LiwContent.tabItems());
                all.add(hipItem);
                all.add(seatItem);
                TabSections.fill(all, entries);
            })
            .method_47324());
        // Fabric calls this receiver on the network thread, which Pilots' concurrent map allows.
        // Input.read clamps the two direction bytes to -1..1 before storing.
        ServerPlayNetworking.registerGlobalReceiver(Pilots.CHANNEL, (server, player, handler, buf, sender) ->
            Pilots.receive(player.method_5667(), Pilots.Input.read(buf)));
        WalkerControl.register();
        DismountGuard.register();
        // A player who leaves is dropped from both the input map and walker control, so a stale
        // seat input never drives a ship.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            Pilots.leave(handler.method_32311().method_5667());
            WalkerControl.forget(handler.method_32311().method_5667());
        });
        // These hooks are registered again at each server start.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            HandlePull.register();
            AssemblerAlign.register();
            ShipLinks.register();
        });
        // Static physics, pilot, core and helm state outlives a server in the same process, so it
        // is emptied when the server stops.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            WalkerPhysics.clear();
            Pilots.clear();
            WalkerCoreBlockEntity.clearAll();
            VesselHelm.clearAll();
        });
    }
}
