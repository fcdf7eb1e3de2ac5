/*
 * Runs after Sodium's terrain renderer begins a pass, takes the program it left in activeProgram
 * and hands its GL handle first to SodiumVerityUniforms for upload, then to FlashlightCompat.
 */
package com.zenvovan.flashlight.mixin.sodium;

import com.zenvovan.flashlight.compat.FlashlightCompat;
import com.zenvovan.flashlight.compat.sodium.SodiumVerityUniforms;

import net.caffeinemc.mods.sodium.client.gl.shader.GlProgram;
import net.caffeinemc.mods.sodium.client.render.chunk.ShaderChunkRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.shader.ChunkShaderInterface;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Sodium path — ShaderChunkRenderer.begin TAIL. Uploads the verity uniforms
 * to the terrain program Sodium just bound and notifies FlashlightCompat.
 */
@Mixin(value = ShaderChunkRenderer.class, remap = false)
public abstract class SodiumChunkUniformHook {

    /**
     * The renderer's own field is read, not the current GL binding as in ProgramUseMixin.
     */
    @Shadow(remap = false)
    protected GlProgram<ChunkShaderInterface> activeProgram;

    @Inject(method = "begin", at = @At("TAIL"), require = 0, remap = false)
    private void omegaflashlight$uploadVerity(TerrainRenderPass pass, CallbackInfo ci) {
        // Copied to a local so the null check and both handle() calls see the same object.
        GlProgram<ChunkShaderInterface> program = activeProgram;
        // With no active program, neither the upload nor the notification happens.
        if (program == null) return;
        SodiumVerityUniforms.upload(program.handle());
        // Runs after the upload, so FlashlightCompat learns of the program only once the verity
        // uniforms are set.
        FlashlightCompat.onTerrainProgramBound(program.handle());
    }
}
