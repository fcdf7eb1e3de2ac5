// Stand-in for Sodium's ShaderChunkRenderer (net.caffeinemc.mods.sodium.client.render.chunk): one chunk program per
// terrain pass, built from Sodium's block-layer shaders and bound for the pass between begin and end.
package net.caffeinemc.mods.sodium.client.render.chunk;

import java.util.HashMap;
import java.util.Map;

import net.caffeinemc.mods.sodium.client.gl.shader.GlProgram;
import net.caffeinemc.mods.sodium.client.gl.shader.ShaderLoader;
import net.caffeinemc.mods.sodium.client.render.chunk.shader.ChunkShaderInterface;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.opengl.GL20;

public abstract class ShaderChunkRenderer implements ChunkRenderer {
    private final Map<TerrainRenderPass, GlProgram<ChunkShaderInterface>> programs = new HashMap<>();
    protected GlProgram<ChunkShaderInterface> activeProgram;

    protected void begin(TerrainRenderPass pass) {
        pass.startDrawing();
        // Sodium compiles these sources with pass-dependent defines such as the cutout alpha test;
        // this stub links the same plain sources for every pass.
        activeProgram = programs.computeIfAbsent(pass, p -> GlProgram.link("sodium:chunk_" + p,
                ShaderLoader.loadShader(GL20.GL_VERTEX_SHADER, ResourceLocation.fromNamespaceAndPath("sodium", "blocks/block_layer_opaque.vsh")),
                ShaderLoader.loadShader(GL20.GL_FRAGMENT_SHADER, ResourceLocation.fromNamespaceAndPath("sodium", "blocks/block_layer_opaque.fsh")),
                ChunkShaderInterface::new, "a_Position", "a_Color", "a_TexCoord", "a_LightCoord"));
        activeProgram.bind();
        activeProgram.getInterface().setupState();
    }

    protected void end(TerrainRenderPass pass) {
        activeProgram.unbind();
        activeProgram = null;
        pass.endDrawing();
    }
}
