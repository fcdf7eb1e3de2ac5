/*
 * Adds a built-in client resource pack of terrain core shaders when no other pipeline owns terrain
 * rendering, and logs which way it went. The VerityMod conflict check runs first, from the same
 * event.
 */
package com.zenvovan.flashlight.client;

import com.zenvovan.flashlight.compat.CompatDetection;
import com.zenvovan.flashlight.compat.FlashlightCompat;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddPackFindersEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EventBusSubscriber(modid = "omegaflashlight", value = Dist.CLIENT)
public final class OmegaTerrainShaderPack {
   private static final Logger LOGGER = LoggerFactory.getLogger("OmegaFlashlight");
   private static final ResourceLocation PACK_ID = ResourceLocation.fromNamespaceAndPath("omegaflashlight", "omega_terrain");

   private OmegaTerrainShaderPack() {
   }

   @SubscribeEvent
   public static void onAddPackFinders(AddPackFindersEvent event) {
      // This event also fires for server data packs; only client resources are handled.
      if (event.getPackType() == PackType.CLIENT_RESOURCES) {
         OmegaVerityCollisionCheck.runOnce();
         // The pack is skipped when compat code owns the terrain pipeline or a Sodium-family class
         // is found, because terrain lighting then goes through chunk-shader injection instead.
         if (!FlashlightCompat.terrainPipelineOwned() && CompatDetection.sodiumFamilyClassMatch() == null) {
            // The true argument keeps the pack always enabled, and TOP places it above the other
            // packs so that its files win.
            event.addPackFinders(
               PACK_ID,
               PackType.CLIENT_RESOURCES,
               Component.literal("Omega Flashlight Terrain Shaders"),
               PackSource.BUILT_IN,
               true,
               Pack.Position.TOP
            );
            LOGGER.info("[OmegaFlashlight] Sodium not present — loaded built-in terrain core-shader pack '{}'.", PACK_ID);
         } else {
            LOGGER.info(
               "[OmegaFlashlight] Sodium detected — NOT loading the vanilla terrain core shaders (terrain lighting goes through Sodium's chunk-shader injection; this also avoids Sodium's 'incompatible core shader' warning)."
            );
         }
      }
   }
}
