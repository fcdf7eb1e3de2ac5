/*
 * Lets outside code run a ShaderChunkRenderer pass by calling its protected begin and end, and
 * read the program active between them.
 */
package com.zenvovan.flashlight.mixin.sodium;

import net.caffeinemc.mods.sodium.client.gl.shader.GlProgram;
import net.caffeinemc.mods.sodium.client.render.chunk.ShaderChunkRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.shader.ChunkShaderInterface;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = ShaderChunkRenderer.class, remap = false)
public interface ShaderChunkRendererAccessor {
    /**
     * Invokes the real begin, so SodiumChunkUniformHook also fires at its end when called this
     * way.
     */
    @Invoker(value = "begin", remap = false)
    void omegaflashlight$begin(TerrainRenderPass pass);

    @Invoker(value = "end", remap = false)
    void omegaflashlight$end(TerrainRenderPass pass);

    /**
     * SodiumChunkUniformHook treats a null value here as nothing to upload.
     */
    @Accessor(value = "activeProgram", remap = false)
    GlProgram<ChunkShaderInterface> omegaflashlight$getActiveProgram();
}
