/*
 * Reaches private DefaultChunkRenderer methods that build a terrain draw: filling a MultiDrawBatch
 * with commands for one region's sections, then preparing a plain or indexed tessellation from
 * that region's device resources.
 */
package com.zenvovan.flashlight.mixin.sodium;

import net.caffeinemc.mods.sodium.client.gl.device.CommandList;
import net.caffeinemc.mods.sodium.client.gl.device.MultiDrawBatch;
import net.caffeinemc.mods.sodium.client.gl.tessellation.GlTessellation;
import net.caffeinemc.mods.sodium.client.render.chunk.DefaultChunkRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.data.SectionRenderDataStorage;
import net.caffeinemc.mods.sodium.client.render.chunk.lists.ChunkRenderList;
import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegion;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.caffeinemc.mods.sodium.client.render.viewport.CameraTransform;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = DefaultChunkRenderer.class, remap = false)
public interface DefaultChunkRendererInvoker {
    /**
     * Eight arguments; the last flag chooses indexed tessellation, a parameter the form in
     * DefaultChunkRendererInvoker06 lacks.
     */
    @Invoker(value = "fillCommandBuffer", remap = false)
    static void omegaflashlight$fillCommandBuffer(
            MultiDrawBatch batch,
            RenderRegion region,
            SectionRenderDataStorage storage,
            ChunkRenderList renderList,
            CameraTransform camera,
            TerrainRenderPass pass,
            boolean useBlockFaceCulling,
            boolean useIndexedTessellation
    ) {
        // Replaced by Mixin; the AssertionError runs only if the mixin was not applied.
        throw new AssertionError();
    }

    /**
     * Instance invokers, called on a DefaultChunkRenderer cast to this interface; both take
     * RenderRegion.DeviceResources, not the RenderRegion itself.
     */
    @Invoker(value = "prepareTessellation", remap = false)
    GlTessellation omegaflashlight$prepareTessellation(CommandList commandList, RenderRegion.DeviceResources resources);

    /**
     * Choose this one when fillCommandBuffer was called with useIndexedTessellation true.
     */
    @Invoker(value = "prepareIndexedTessellation", remap = false)
    GlTessellation omegaflashlight$prepareIndexedTessellation(CommandList commandList, RenderRegion.DeviceResources resources);
}
