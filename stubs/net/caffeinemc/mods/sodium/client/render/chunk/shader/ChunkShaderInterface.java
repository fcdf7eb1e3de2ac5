// Stand-in for Sodium's ChunkShaderInterface (net.caffeinemc.mods.sodium.client.render.chunk.shader): the chunk
// program's own uniforms (matrices, region offset, block and light textures, fog).
package net.caffeinemc.mods.sodium.client.render.chunk.shader;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;

import org.joml.Matrix4fc;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;

public final class ChunkShaderInterface {
    private final int projection, modelView, regionOffset, blockTex, lightTex, fogStart, fogEnd;

    public ChunkShaderInterface(int program) {
        projection = GL20.glGetUniformLocation(program, "u_ProjectionMatrix");
        modelView = GL20.glGetUniformLocation(program, "u_ModelViewMatrix");
        regionOffset = GL20.glGetUniformLocation(program, "u_RegionOffset");
        blockTex = GL20.glGetUniformLocation(program, "u_BlockTex");
        lightTex = GL20.glGetUniformLocation(program, "u_LightTex");
        fogStart = GL20.glGetUniformLocation(program, "u_FogStart");
        fogEnd = GL20.glGetUniformLocation(program, "u_FogEnd");
    }

    /** The block texture on unit 0, the lightmap on unit 2 and the fog over the last section of the render distance. */
    public void setupState() {
        GL13.glActiveTexture(GL13.GL_TEXTURE2);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, RenderSystem.getShaderTexture(2));
        GL20.glUniform1i(lightTex, 2);
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, RenderSystem.getShaderTexture(0));
        GL20.glUniform1i(blockTex, 0);
        // Sodium reads fog from the game's current fog state; here it depends on the render
        // distance alone, e.g. 12 chunks gives a start of 176 and an end of 192.
        float end = Minecraft.getInstance().options.getEffectiveRenderDistance() * 16f;
        GL20.glUniform1f(fogStart, end - 16f);
        GL20.glUniform1f(fogEnd, end);
    }

    public void setProjectionMatrix(Matrix4fc matrix) {
        GL20.glUniformMatrix4fv(projection, false, matrix.get(new float[16]));
    }

    public void setModelViewMatrix(Matrix4fc matrix) {
        GL20.glUniformMatrix4fv(modelView, false, matrix.get(new float[16]));
    }

    public void setRegionOffset(float x, float y, float z) {
        GL20.glUniform3f(regionOffset, x, y, z);
    }
}
