/*
 * Routes both drawing entry points straight to ShadowMapRenderer, the whole pass to
 * doRenderShadowPass and each source to renderVanillaSourceTerrain, while reporting cache support
 * unconditionally and colored glass exactly when the tint shader is ready.
 */
package com.zenvovan.flashlight.client.terrain;

import com.zenvovan.flashlight.client.ShadowMapRenderer;

import net.minecraft.client.renderer.LevelRenderer;

/**
 * Vanilla terrain-shadow backend: delegates to {@link ShadowMapRenderer}'s
 * per-section draw path ({@code doRenderShadowPass} +
 * {@code renderVanillaSourceTerrain}).
 */
public final class VanillaTerrainShadowBackend implements TerrainShadowBackend {

    @Override
    public void renderPass(ShadowMapRenderer core, LevelRenderer lr, double camX, double camY, double camZ) {
        core.doRenderShadowPass(lr, camX, camY, camZ);
    }

    @Override
    public boolean supportsTerrainCache() {
        return true;
    }

    @Override
    public boolean coloredGlassAvailable(boolean tintShaderReady) {
        return tintShaderReady;
    }

    @Override
    public void renderSourceTerrain(ShadowMapRenderer core, TerrainSourceView v) {
        core.renderVanillaSourceTerrain(v);
    }

    /**
     * The class has no fields and so holds no caches, so a level change needs no work here.
     */
    @Override
    public void onLevelChanged() {
    }

    @Override
    public void logPassSummary(ShadowMapRenderer core, int sources, int terrainDrawn) {
    }
}
