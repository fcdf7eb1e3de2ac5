package com.zenvovan.flashlight.client.terrain;

import com.zenvovan.flashlight.client.ShadowMapRenderer;

import net.minecraft.client.renderer.LevelRenderer;

/**
 * Which geometry the world-shadow depth pass draws.
 */
public interface TerrainShadowBackend {

    /**
     * Renders the whole shadow-atlas pass.
     */
    void renderPass(ShadowMapRenderer core, LevelRenderer lr, double camX, double camY, double camZ);

    /** True if this backend draws the per-section chunk cache. */
    boolean supportsTerrainCache();

    /**
     * True when the colored pipe can actually tint, given whether the tint shader is ready.
     */
    boolean coloredGlassAvailable(boolean tintShaderReady);

    /**
     * Renders one light source's occluders into the current atlas.
     */
    void renderSourceTerrain(ShadowMapRenderer core, TerrainSourceView view);

    /** Drop backend-owned caches on a level/dimension change. */
    void onLevelChanged();

    /** Per-pass debug summary. */
    void logPassSummary(ShadowMapRenderer core, int sources, int terrainDrawn);
}
