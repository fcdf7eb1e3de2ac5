/*
 * Client-side setup for the mod, driven by mod-bus events. Each handler registers one kind of
 * client object: key mappings, item tints, entity renderers, shaders, extra models or menu
 * screens. Client setup also attaches tick, input, render, GUI and connection listeners to the
 * game event bus, so those run for the rest of the session. Shader registration routes resources
 * through VerityShaderRewriter and stores each loaded shader in a static field on the renderer
 * classes.
 */
package com.zenvovan.flashlight.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.logging.LogUtils;
import com.zenvovan.flashlight.client.screen.DyeTableScreen;
import com.zenvovan.flashlight.client.screen.FlashlightScreen;
import com.zenvovan.flashlight.compat.FlashlightCompat;
import com.zenvovan.flashlight.item.LampItem;
import com.zenvovan.flashlight.registry.ModDataComponents;
import com.zenvovan.flashlight.registry.ModEntities;
import com.zenvovan.flashlight.registry.ModItems;
import com.zenvovan.flashlight.registry.ModMenuTypes;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@EventBusSubscriber(modid = "omegaflashlight", value = Dist.CLIENT)
public final class OmegaClientEvents {
   private static final Logger LOGGER = LogUtils.getLogger();

   private OmegaClientEvents() {
   }

   @SubscribeEvent
   public static void onClientSetup(FMLClientSetupEvent event) {
      // These listeners go on NeoForge.EVENT_BUS, the game bus, because tick, render, input and
      // connection events are fired there and not on the mod bus.
      NeoForge.EVENT_BUS.addListener(FlashlightKeys::onClientTick);
      NeoForge.EVENT_BUS.addListener(FlashlightInput::onMouseScroll);
      NeoForge.EVENT_BUS.addListener(VolumetricBeamRenderer::onIssueOcclusionQueries);
      NeoForge.EVENT_BUS.addListener(VolumetricBeamRenderer::onRenderLevel);
      NeoForge.EVENT_BUS.addListener(FlashlightTestRenderer::onRenderLevel);
      NeoForge.EVENT_BUS.addListener(FlashlightProfiler::onRenderFramePost);
      NeoForge.EVENT_BUS.addListener(FlashlightProfiler::onRenderGui);
      NeoForge.EVENT_BUS.addListener(BatteryHudOverlay::onRenderGui);
      // Login, logout and player clone (respawn or dimension change) all call
      // ShadowMapRenderer.onLevelChanged, each with its own reason string.
      NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingIn e) -> ShadowMapRenderer.onLevelChanged("client-logging-in"));
      NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> ShadowMapRenderer.onLevelChanged("client-logging-out"));
      NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.Clone e) -> ShadowMapRenderer.onLevelChanged("client-respawn-or-dimension-change"));
      FlashlightCompat.initClient();
      // ItemProperties.register is deferred with enqueueWork, so it runs on the main thread after
      // parallel setup.
      event.enqueueWork(
         () -> {
            registerLampColoredProperty(ModItems.BASIC_LAMP.get());
            registerLampColoredProperty(ModItems.IMPROVED_LAMP.get());
            registerLampColoredProperty(ModItems.HIGH_QUALITY_LAMP.get());
         }
      );
      LOGGER.info("[OmegaFlashlight] client setup done");
   }

   private static final ResourceLocation LAMP_COLORED_ID = ResourceLocation.fromNamespaceAndPath("omegaflashlight", "lamp_colored");

   private static void registerLampColoredProperty(Item lamp) {
      ItemProperties.register(
         lamp,
         LAMP_COLORED_ID,
         (stack, level, entity, seed) -> stack.has(ModDataComponents.LAMP_COLOR.get()) || stack.has(ModDataComponents.LAMP_DYES.get())
            ? 1.0F
            : 0.0F
      );
   }

   @SubscribeEvent
   public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
      // Only tint layer 1 is coloured, and -1 leaves other layers and uncoloured lamps untinted.
      // Rainbow lamps take RainbowColor.now() ahead of any stored colour. Alpha is forced opaque
      // and high bits are dropped, so a stored 0x123456 becomes 0xFF123456.
      event.register((stack, tintIndex) -> {
         if (tintIndex != 1) {
            return -1;
         } else if (LampItem.isRainbow(stack)) {
            return 0xFF000000 | RainbowColor.now() & 0xFFFFFF;
         } else {
            Integer rgb = stack.get(ModDataComponents.LAMP_COLOR.get());
            return rgb == null ? -1 : 0xFF000000 | rgb & 0xFFFFFF;
         }
      }, new ItemLike[]{
         ModItems.BASIC_LAMP.get(),
         ModItems.IMPROVED_LAMP.get(),
         ModItems.HIGH_QUALITY_LAMP.get()
      });
   }

   @SubscribeEvent
   public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
      event.register(FlashlightKeys.FLASHLIGHT_KEY);
      event.register(FlashlightKeys.OPEN_SETTINGS_KEY);
      event.register(FlashlightKeys.PROFILE_KEY);
      event.register(FlashlightKeys.SWITCH_FOCUS_KEY);
      event.register(FlashlightKeys.BEAM_FORCE_KEY);
      event.register(FlashlightKeys.SHADOW_KILL_KEY);
   }

   @SubscribeEvent
   public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
      event.registerEntityRenderer(ModEntities.PLACED_FLASHLIGHT.get(), VerityPlacedFlashlightRenderer::new);
   }

   @SubscribeEvent
   public static void registerShaders(RegisterShadersEvent event) throws IOException {
      // All five shaders load through the wrapped provider, and an IOException from any
      // constructor propagates out of the handler. Each callback assigns the loaded instance to a
      // static field that the renderer classes read.
      ResourceProvider provider = VerityShaderRewriter.wrap(event.getResourceProvider());
      event.registerShader(
         new ShaderInstance(provider, ResourceLocation.fromNamespaceAndPath("omegaflashlight", "verity_shadow"), DefaultVertexFormat.BLOCK),
         s -> ShadowMapRenderer.shadowShader = s
      );
      event.registerShader(
         new ShaderInstance(provider, ResourceLocation.fromNamespaceAndPath("omegaflashlight", "verity_shadow_tint"), DefaultVertexFormat.BLOCK),
         s -> ShadowMapRenderer.shadowTintShader = s
      );
      event.registerShader(
         new ShaderInstance(provider, ResourceLocation.fromNamespaceAndPath("omegaflashlight", "verity_particle_shadow"), DefaultVertexFormat.POSITION_TEX),
         s -> ParticleShadowCaster.shader = s
      );
      event.registerShader(
         new ShaderInstance(provider, ResourceLocation.fromNamespaceAndPath("omegaflashlight", "verity_volbeam"), DefaultVertexFormat.POSITION),
         s -> VolumetricBeamRenderer.beamShader = s
      );
      event.registerShader(
         new ShaderInstance(provider, ResourceLocation.fromNamespaceAndPath("omegaflashlight", "verity_volcomposite"), DefaultVertexFormat.POSITION),
         s -> VolumetricBeamRenderer.compositeShader = s
      );
   }

   @SubscribeEvent
   public static void registerAdditionalModels(ModelEvent.RegisterAdditional event) {
      // Registers the extra model so it is loaded and baked with the others.
      event.register(FlashlightEmission.MODEL);
   }

   @SubscribeEvent
   public static void registerMenuScreens(RegisterMenuScreensEvent event) {
      // Each menu type maps to its screen, built with the menu class of that type.
      event.register(ModMenuTypes.FLASHLIGHT_MENU.get(), (menu, inventory, title) -> new FlashlightScreen(menu, inventory, title));
      event.register(ModMenuTypes.DYE_TABLE_MENU.get(), (menu, inventory, title) -> new DyeTableScreen(menu, inventory, title));
   }
}
