/*
 * Gives outside code three private DefaultChunkRenderer members: per-region model matrix uniform
 * setup, execution of a filled MultiDrawBatch, and the shared quad index buffer.
 */
package com.zenvovan.flashlight.mixin.sodium;

import net.caffeinemc.mods.sodium.client.gl.device.CommandList;
import net.caffeinemc.mods.sodium.client.gl.device.MultiDrawBatch;
import net.caffeinemc.mods.sodium.client.gl.tessellation.GlTessellation;
import net.caffeinemc.mods.sodium.client.render.chunk.DefaultChunkRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.SharedQuadIndexBuffer;
import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegion;
import net.caffeinemc.mods.sodium.client.render.chunk.shader.ChunkShaderInterface;
import net.caffeinemc.mods.sodium.client.render.viewport.CameraTransform;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = DefaultChunkRenderer.class, remap = false)
public interface DefaultChunkRendererCommonInvoker {
    /**
     * Static invoker: Mixin replaces this body with a call to the private method.
     */
    @Invoker(value = "setModelMatrixUniforms", remap = false)
    static void omegaflashlight$setModelMatrixUniforms(ChunkShaderInterface shader, RenderRegion region, CameraTransform camera) {
        // The AssertionError is reached only if the mixin was not applied.
        throw new AssertionError();
    }

    /**
     * Draws the batch with the tessellation prepared through one of the invoker interfaces.
     */
    @Invoker(value = "executeDrawBatch", remap = false)
    static void omegaflashlight$executeDrawBatch(CommandList commandList, GlTessellation tessellation, MultiDrawBatch batch) {
        throw new AssertionError();
    }

    /**
     * Instance accessor; cast a DefaultChunkRenderer to this interface to read the field.
     */
    @Accessor(value = "sharedIndexBuffer", remap = false)
    SharedQuadIndexBuffer omegaflashlight$getSharedIndexBuffer();
}
