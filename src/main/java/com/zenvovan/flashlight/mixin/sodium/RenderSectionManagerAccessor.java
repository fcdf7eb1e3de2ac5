/*
 * Reads three private RenderSectionManager fields: the region manager, the frame counter and the
 * chunk renderer.
 */
package com.zenvovan.flashlight.mixin.sodium;

import net.caffeinemc.mods.sodium.client.render.chunk.ChunkRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.RenderSectionManager;
import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegionManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = RenderSectionManager.class, remap = false)
public interface RenderSectionManagerAccessor {
    /**
     * Cast a RenderSectionManager to this interface to call these getters.
     */
    @Accessor(value = "regions", remap = false)
    RenderRegionManager omegaflashlight$getRegions();

    /**
     * Reads a field named frame; RenderSectionManagerAccessor06 reads lastUpdatedFrame instead.
     */
    @Accessor(value = "frame", remap = false)
    int omegaflashlight$getFrame();

    @Accessor(value = "chunkRenderer", remap = false)
    ChunkRenderer omegaflashlight$getChunkRenderer();
}
