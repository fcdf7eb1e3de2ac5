/*
 * Exposes SodiumWorldRenderer's private renderSectionManager through a generated getter; remapping
 * is off, so the field name is looked up exactly as written.
 */
package com.zenvovan.flashlight.mixin.sodium;

import net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.RenderSectionManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = SodiumWorldRenderer.class, remap = false)
public interface SodiumWorldRendererAccessor {
    /**
     * Null while Sodium has no level loaded. SodiumPrivateTerrainShadow checks for that.
     */
    @Accessor(value = "renderSectionManager", remap = false)
    RenderSectionManager omegaflashlight$getRenderSectionManager();
}
