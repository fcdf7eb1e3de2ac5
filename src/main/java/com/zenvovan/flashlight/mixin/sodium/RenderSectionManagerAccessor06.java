/*
 * Reads the region manager, chunk renderer and lastUpdatedFrame fields of RenderSectionManager,
 * under the field names this interface expects.
 */
package com.zenvovan.flashlight.mixin.sodium;

import net.caffeinemc.mods.sodium.client.render.chunk.ChunkRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.RenderSectionManager;
import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegionManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = RenderSectionManager.class, remap = false)
public interface RenderSectionManagerAccessor06 {
    @Accessor(value = "regions", remap = false)
    RenderRegionManager omegaflashlight$getRegions06();

    @Accessor(value = "chunkRenderer", remap = false)
    ChunkRenderer omegaflashlight$getChunkRenderer06();

    /**
     * Counterpart of the frame field in RenderSectionManagerAccessor; only the field name differs.
     */
    @Accessor(value = "lastUpdatedFrame", remap = false)
    int omegaflashlight$getLastUpdatedFrame06();
}
