/*
 * Detects whether VerityMod is installed and, if it is, logs one warning that both mods override
 * the same vanilla core shader files. Detection checks the mod list first and then three class
 * names. runOnce is called from resource pack discovery and guards itself with a flag, so repeated
 * reloads log at most once.
 */
package com.zenvovan.flashlight.client;

import com.zenvovan.flashlight.compat.FlashlightCompat;

import net.neoforged.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OmegaVerityCollisionCheck {
   private static final Logger LOGGER = LoggerFactory.getLogger("OmegaFlashlight");
   private static volatile boolean ran = false;

   private OmegaVerityCollisionCheck() {
   }

   private static boolean classExists(String name) {
      // Passing false leaves static initialisers unrun; any failure, including a missing class,
      // counts as absent.
      try {
         Class.forName(name, false, OmegaVerityCollisionCheck.class.getClassLoader());
         return true;
      } catch (Throwable ignored) {
         return false;
      }
   }

   public static boolean verityModPresent() {
      try {
         // A null mod list or an exception falls through to the class name checks.
         if (ModList.get() != null && ModList.get().isLoaded("veritymod")) {
            return true;
         }
      } catch (Throwable e) {
      }

      return classExists("com.veritymod.VerityMod") || classExists("net.veritymod.VerityMod") || classExists("veritymod.VerityMod");
   }

   public static synchronized void runOnce() {
      if (!ran) {
         // Set before detecting, and runOnce is synchronized, so the check runs once per session
         // whether or not the mod is found.
         ran = true;
         if (verityModPresent()) {
            StringBuilder w = new StringBuilder(512);
            w.append("[OmegaFlashlight] DETECTED 'VerityMod' (third-party). ");
            w.append("Both mods ship the same vanilla core-shader files (assets/minecraft/shaders/core/rendertype_*.{vsh,fsh,json}); Minecraft loads them last-pack-wins, so this CAN break flashlight lighting and produce 'could not find uniform Verity*' warnings. ");
            // The middle of the message depends on whether compat owns terrain, since only then
            // are the vanilla terrain shader files out of play.
            if (FlashlightCompat.terrainPipelineOwned()) {
               w.append("Sodium is present, so TERRAIN lighting is unaffected (it uses Sodium's chunk-shader injection, not the vanilla terrain files). ");
            } else {
               w.append("Sodium is absent; our terrain core shaders load from a force-active built-in pack, which normally out-ranks another mod's files but is not guaranteed against an explicitly TOP-positioned pack. ");
            }

            w.append("ENTITY flashlight lighting (rendertype_entity_*) depends on whichever mod's file wins declaring the Verity* uniforms; if VerityMod's variant wins and omits them, the entity effect will silently do nothing. ");
            w.append("RECOMMENDATION: do not run two mods that override the same vanilla core-shader files, or have them agree on a shared uniform set. This is a third-party file-ownership conflict that Omega Flashlight cannot deterministically resolve on its own.");
            LOGGER.warn(w.toString());
         }
      }
   }
}
