// Stand-in for Sodium's SodiumWorldRenderer (net.caffeinemc.mods.sodium.client.render): takes over the level
// renderer's terrain (the host hands it to the LevelRenderer when Sodium is loaded); each frame it updates its render-section manager, and draws the chunk layers through it.
package net.caffeinemc.mods.sodium.client.render;

import net.caffeinemc.mods.sodium.client.gl.shader.GlProgram;
import net.caffeinemc.mods.sodium.client.render.chunk.ChunkRenderMatrices;
import net.caffeinemc.mods.sodium.client.render.chunk.RenderSectionManager;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.DefaultTerrainRenderPasses;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;

public class SodiumWorldRenderer implements LevelRenderer.TerrainRenderer {
    private static SodiumWorldRenderer instance;

    private ClientLevel level;
    private RenderSectionManager renderSectionManager;

    public SodiumWorldRenderer() {
        instance = this;
    }

    public static SodiumWorldRenderer instanceNullable() {
        return instance;
    }

    @Override
    public void setupTerrain(ClientLevel level, Camera camera) {
        for (GlProgram<?> program : GlProgram.loadedPrograms()) program.binds().clear();
        if (level != this.level) {
            this.level = level;
            renderSectionManager = level == null ? null : new RenderSectionManager(level);
        }
        if (renderSectionManager != null) renderSectionManager.update(camera.getPosition());
    }

    @Override
    public void drawLayer(RenderType type, Matrix4f modelView, Matrix4f projection, double x, double y, double z) {
        drawChunkLayer(type, new ChunkRenderMatrices(projection, modelView), x, y, z);
    }

    public void drawChunkLayer(RenderType type, ChunkRenderMatrices matrices, double x, double y, double z) {
        if (renderSectionManager == null) return;
        for (TerrainRenderPass pass : DefaultTerrainRenderPasses.ALL) {
            if (pass.layer() == type) renderSectionManager.renderLayer(matrices, pass, x, y, z);
        }
    }
}
