/*
 * Client initializer that wires up everything drawn or handled on the client. It registers the
 * creative-tab tooltip hook and starts the acceptance tick driver only when the acceptance run is
 * on. It assigns block render layers, binds each block entity type to its renderer constructor,
 * and registers screens, input handlers, the gear HUD and the two pilot menu screens. Last, a
 * model-loading plugin adds the renderers' extra part models and wraps the casing's baked models
 * in Create's connected-texture model, using the static CASING_ID and CASING_CT fields.
 */
package com.taltanix.striders.client;

import com.taltanix.striders.Striders;
import com.simibubi.create.foundation.block.connected.CTModel;
import com.simibubi.create.foundation.block.connected.SimpleCTBehaviour;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.minecraft.class_1091;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3929;
import net.minecraft.class_5616;

/** Client side: render layers, block entity renderers, screens, input, HUD
 * and model registration. */
public final class StridersClient implements ClientModInitializer {

    /**
     * CASING_ID and CASING_CT are static, so they are built when the class loads, before this
     * runs; the bake hook registered below reads them later, during model loading.
     */
    @Override
    public void onInitializeClient() {
        // The tooltip hook is registered whether or not the acceptance run is on; it checks the
        // open screen and the selected tab itself on every tooltip.
        com.taltanix.striders.client.TabBanners.register();
        // The acceptance driver only runs when the acceptance run is on.
        if (com.taltanix.striders.liw.StridersAccept.on()) {
            // Registers the end-of-tick handler that follows the acceptance wants; without this
            // call those wants are never acted on from the client.
            com.taltanix.striders.client.StridersAcceptClient.init();
        }
        // The hip and the seat share one render layer.
        BlockRenderLayerMap.INSTANCE.putBlock(Striders.HIP, class_1921.method_23579());
        class_5616.method_32144(Striders.HIP_ENTITY, StriderHipRenderer::new);
        BlockRenderLayerMap.INSTANCE.putBlock(Striders.SEAT, class_1921.method_23579());
        // Every block in the LiwContent block list gets a different layer from the hip and seat,
        // applied in one pass.
        com.taltanix.striders.liw.LiwContent.BLOCKS
                .forEach(b -> BlockRenderLayerMap.INSTANCE.putBlock(b, class_1921.method_23581()));
        // Each block entity type is paired with a renderer constructor, called through a method
        // reference each time a renderer is needed.
        class_5616.method_32144(com.taltanix.striders.liw.LiwContent.WALKER_CORE_BE, com.taltanix.striders.client.WalkerCoreRenderer::new);
        class_5616.method_32144(com.taltanix.striders.liw.LiwContent.LEG_JOINT_BE, com.taltanix.striders.client.LegJointRenderer::new);
        class_5616.method_32144(com.taltanix.striders.liw.LiwContent.PILOT_CONTROLS_BE, com.taltanix.striders.client.PilotControlsRenderer::new);
        class_5616.method_32144(com.taltanix.striders.liw.LiwContent.JET_MOUNT_BE, com.taltanix.striders.client.JetMountRenderer::new);
        class_5616.method_32144(com.taltanix.striders.liw.LiwContent.ROPE_CONNECTOR_BE, com.taltanix.striders.client.RopeRenderer::new);
        class_5616.method_32144(com.taltanix.striders.liw.LiwContent.SPRING_BE, com.taltanix.striders.client.SpringRenderer::new);
        class_5616.method_32144(com.taltanix.striders.liw.LiwContent.NAMEPLATE_BE, com.taltanix.striders.client.NameplateRenderer::new);
        // These register calls hook up screens and client-side handlers that live in their own
        // classes.
        com.taltanix.striders.client.NameplateScreen.register();
        com.taltanix.striders.client.TypewriterClient.register();
        // The cutter and the borehead bearing each use a nested renderer from DrillRenderers,
        // which also has its own register step.
        class_5616.method_32144(com.taltanix.striders.liw.LiwContent.ROCK_CUTTER_BE, com.taltanix.striders.client.DrillRenderers.Cutter::new);
        class_5616.method_32144(com.taltanix.striders.liw.LiwContent.BOREHEAD_BEARING_BE, com.taltanix.striders.client.DrillRenderers.Borehead::new);
        com.taltanix.striders.client.DrillRenderers.register();
        class_5616.method_32144(com.taltanix.striders.liw.LiwContent.WHEEL_MOUNT_BE, com.taltanix.striders.client.WheelRenderer::new);
        // Input handlers for piloting, positioning, handles and the physics assembler, followed by
        // the key bindings and the gear HUD.
        com.taltanix.striders.client.PilotInput.register();
        com.taltanix.striders.client.PositionerInput.register();
        com.taltanix.striders.client.HandleClient.register();
        com.taltanix.striders.client.PhysicsAssemblerClient.register();
        PilotKeys.register();
        GearHud.register();
        // The controls menu and the remote menu open the same screen class through two different
        // factories.
        class_3929.method_17542(com.taltanix.striders.liw.PilotMenus.CONTROLS, com.taltanix.striders.client.PilotControlsScreen::controls);
        class_3929.method_17542(com.taltanix.striders.liw.PilotMenus.REMOTE, com.taltanix.striders.client.PilotControlsScreen::remote);
        // Extra model parts the renderers draw directly.
        net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin.register(context -> {
            // Part models the renderers draw directly are added here, so they are loaded and baked
            // with the rest and can be looked up later.
            context.addModels(StriderHipRenderer.PARTS);
            context.addModels(PilotControlsRenderer.PARTS);
            context.addModels(SpikeModel.PARTS);
            context.addModels(LegJointRenderer.PARTS);
            context.addModels(DrillRenderers.PARTS);
            // The casing's block-state models render with connected textures;
            // its inventory model is left as it is.
            context.modifyModelAfterBake().register((model, ctx) ->
                    ctx.id() instanceof class_1091 id
                            && id.method_12836().equals(CASING_ID.method_12836())
                            && id.method_12832().equals(CASING_ID.method_12832())
                            && !id.method_4740().equals("inventory")
                            ? new CTModel(model, new SimpleCTBehaviour(CASING_CT))
                            : model);
        });
    }

    /** The casing block's model id. */
    private static final class_2960 CASING_ID =
            com.taltanix.striders.Striders.id("klaxium_casing");
    /** Omnidirectional connected-texture shift from the casing texture to its
     * connected sheet. */
    static final com.simibubi.create.foundation.block.connected.CTSpriteShiftEntry CASING_CT =
            com.simibubi.create.foundation.block.connected.CTSpriteShifter.getCT(
                    com.simibubi.create.foundation.block.connected.AllCTTypes.OMNIDIRECTIONAL,
                    com.taltanix.striders.Striders.id("block/klaxium_casing"),
                    com.taltanix.striders.Striders.id("block/klaxium_casing_connected"));
}
