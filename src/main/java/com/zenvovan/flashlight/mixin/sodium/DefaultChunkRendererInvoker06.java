/*
 * Declares the same three DefaultChunkRenderer methods as DefaultChunkRendererInvoker with
 * different signatures: no indexed tessellation flag on fillCommandBuffer, and tessellation
 * preparation taking the RenderRegion directly. Names end in 06, so they stay distinct from the
 * other interface's names on the same target.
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
public interface DefaultChunkRendererInvoker06 {
    /**
     * Seven arguments; the caller cannot pass an indexed tessellation choice through this form.
     */
    @Invoker(value = "fillCommandBuffer", remap = false)
    static void omegaflashlight$fillCommandBuffer06(
            MultiDrawBatch batch,
            RenderRegion region,
            SectionRenderDataStorage storage,
            ChunkRenderList renderList,
            CameraTransform camera,
            TerrainRenderPass pass,
            boolean useBlockFaceCulling
    ) {
        // Replaced by Mixin; the AssertionError runs only if the mixin was not applied.
        throw new AssertionError();
    }

    /**
     * Instance invoker on a DefaultChunkRenderer cast to this interface; takes the RenderRegion,
     * not its DeviceResources.
     */
    @Invoker(value = "prepareTessellation", remap = false)
    GlTessellation omegaflashlight$prepareTessellation06(CommandList commandList, RenderRegion region);

    @Invoker(value = "prepareIndexedTessellation", remap = false)
    GlTessellation omegaflashlight$prepareIndexedTessellation06(CommandList commandList, RenderRegion region);
}
