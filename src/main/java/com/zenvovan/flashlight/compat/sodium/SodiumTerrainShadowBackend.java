/*
 * Runs the Sodium terrain shadow pass for one frame. renderPass bails out when shadows are off,
 * the call is off the render thread or there are no sources. Otherwise it prepares the depth
 * atlas, the optional tint atlas and the terrain cache, saves the caller's framebuffer and
 * viewport, binds the depth atlas and hands the per-source loop to the shared core.
 * renderSourceTerrain handles one source's tile: it either blits a cached tile or draws Sodium
 * depth, then optionally the glass tint. The failure latches in SodiumTerrainShadow decide whether
 * colored glass is available, and onLevelChanged clears them for a new world.
 */
package com.zenvovan.flashlight.compat.sodium;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.zenvovan.flashlight.Config;
import com.zenvovan.flashlight.client.FlashlightProfiler;
import com.zenvovan.flashlight.client.ShadowMapRenderer;
import com.zenvovan.flashlight.client.terrain.TerrainShadowBackend;
import com.zenvovan.flashlight.client.terrain.TerrainSourceView;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sodium implementation of {@link TerrainShadowBackend}: wraps {@link SodiumTerrainShadow} (depth and tint
 * terrain passes through Sodium's own layer pipeline) and the pass summary. The per-source pass skeleton lives in
 * {@link ShadowMapRenderer#renderAllSources}.
 */
public final class SodiumTerrainShadowBackend implements TerrainShadowBackend {

    private static final Logger LOGGER = LoggerFactory.getLogger("OmegaFlashlight");

    /** Pass summary is logged once per level load with {@code debugParticleShadows} on. */
    private static volatile boolean summaryLogged = false;

    @Override
    public void renderPass(ShadowMapRenderer core, LevelRenderer lr, double camX, double camY, double camZ) {
        // The timer starts before any early return and is closed in finally, so SHADOW_TOTAL also
        // counts frames that bail out.
        long profTotal = FlashlightProfiler.begin();
        // Caller's framebuffer and viewport, restored in finally once captured.
        int omegaPrevFbo = 0;
        int[] omegaPrevViewport = new int[4];
        // Every early return happens before capture, so finally only restores a framebuffer and
        // viewport that were actually read, never the zeroed defaults.
        boolean omegaBindCaptured = false;
        try {
        if (!ShadowMapRenderer.enabled || lr == null) { core.markInactive(); return; }
        boolean fancy = ShadowMapRenderer.fancyShadows();
        Minecraft mc = Minecraft.getInstance();
        // GL state is read and changed below, so any other thread only marks the pass inactive.
        if (!RenderSystem.isOnRenderThread()) {
            core.markInactive();
            return;
        }
        core.guardLevelIdentity(mc.level);
        float pt = mc.getTimer().getGameTimeDeltaPartialTick(true);
        int n = core.prepareSources(mc, pt);
        if (n <= 0) { core.markInactive(); return; }

        // Colored glass needs fancy shadows, the config option and an unlatched tint pass; this
        // backend's availability check does not read the shader flag passed here.
        boolean coloredGlass = fancy && Config.flashlightColoredGlass && coloredGlassAvailable(ShadowMapRenderer.shadowTintShader != null);
        boolean useCache = Config.shadowTerrainCache && supportsTerrainCache();
        core.prepareAtlas(n, coloredGlass, useCache);
        TextureTarget fbo = core.terrainAtlas();
        if (fbo == null) { core.markInactive(); return; }
        TextureTarget tintFbo = core.tintAtlas();
        if (coloredGlass && tintFbo == null) coloredGlass = false; // tint atlas unavailable this frame -> skip tint sub-pass

        // Per-frame terrain-cache preparation; returns whether the cache is used this frame.
        useCache = core.prepareTerrainCacheFrame(n, coloredGlass, useCache);

        long currentGameTick = mc.level != null ? mc.level.getGameTime() : Long.MIN_VALUE;
        // Captured at the last point before the atlas is bound, which is after every early return.
        omegaPrevFbo = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, omegaPrevViewport);
        omegaBindCaptured = true;
        // TextureTarget.bindWrite(true) also sets the viewport to the whole atlas; tiles narrow it
        // later.
        fbo.bindWrite(true);
        core.renderAllSources(mc, null, mc.getEntityRenderDispatcher(), null, coloredGlass, fancy, pt, camX, camY, camZ, useCache, currentGameTick, n);
        if (coloredGlass && tintFbo != null) core.debugTintReadback(true);
        core.publishPassResult(n);
        logPassSummary(core, n, core.terrainDrawnCount());
        core.recordPassProfiling(n);

        // Reached only on a completed pass; after a throw these binds are skipped and failPass
        // handles the error.
        ShadowMapRenderer.bindTexture();
        ShadowMapRenderer.bindColorTexture();
        } catch (Throwable t) {
            // Any throwable goes to the core, while finally still restores the caller's binding
            // and ends profiling.
            core.failPass(t);
        } finally {
        if (omegaBindCaptured) {
            GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, omegaPrevFbo);
            GL11.glViewport(omegaPrevViewport[0], omegaPrevViewport[1], omegaPrevViewport[2], omegaPrevViewport[3]);
        }
        FlashlightProfiler.end(FlashlightProfiler.Section.SHADOW_TOTAL, profTotal);
        }
    }

    @Override
    public boolean supportsTerrainCache() {
        // Always true, so Config.shadowTerrainCache alone decides the cache request before
        // prepareTerrainCacheFrame has the final say.
        return true;
    }

    @Override
    public boolean coloredGlassAvailable(boolean tintShaderReady) {
        // The result depends only on the tint latch; the parameter is ignored.
        return !SodiumTerrainShadow.tintFailed;
    }

    @Override
    public void renderSourceTerrain(ShadowMapRenderer core, TerrainSourceView v) {
        TextureTarget fbo = core.terrainAtlas();
        TextureTarget tintFbo = core.tintAtlas();
        int tileRes = core.currentTileRes();
        int vx = v.vx, vy = v.vy;
        // On a cache hit neither drawDepth nor drawTint runs, and the tile is not stored again.
        if (core.shouldBlitCachedTerrain(v)) {
            // Cached tile is still valid: reuse it instead of re-rendering terrain.
            core.blitCachedTerrainTile(v);
            // Leave the same blend/depth end state as the render path.
            RenderSystem.depthFunc(GL11.GL_LEQUAL);
            RenderSystem.disableBlend();
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(true);
            return;
        }
        // False means Sodium's renderer was missing or the depth pass latched failed; the tile
        // still gets the state reset and is stored to the cache.
        boolean drewTerrain = SodiumTerrainShadow.drawDepth(v.view, v.proj, v.camX, v.camY, v.camZ,
            v.origin.x, v.origin.y, v.origin.z, v.far);
        if (drewTerrain) core.incProfTerrainRendered();

        // bindWrite(false) keeps the viewport, so it is narrowed by hand to this tile: for
        // example, tileRes 512 at (1024, 0) covers x 1024..1535 and y 0..511.
        fbo.bindWrite(false);
        GL11.glViewport(vx, vy, tileRes, tileRes);
        RenderSystem.depthFunc(GL11.GL_LEQUAL); RenderSystem.disableBlend(); RenderSystem.enableDepthTest(); RenderSystem.depthMask(true);

        // --- Colored glass/water tint for this light ---
        if (v.coloredGlass && tintFbo != null) {
            // Copy the depth tile into the tint target as its depth-test baseline.
            core.blitAtlasTile(fbo, tintFbo, vx, vy, GL11.GL_DEPTH_BUFFER_BIT);
            // With the depth mask off, glass is tested against the copied opaque depth without
            // writing to it, so glass behind walls is dropped and one pane does not hide another.
            tintFbo.bindWrite(false);
            GL11.glViewport(vx, vy, tileRes, tileRes);
            RenderSystem.depthMask(false); RenderSystem.enableDepthTest(); RenderSystem.depthFunc(GL11.GL_LEQUAL);
            // The result is ignored; a failure sets tintFailed, so coloredGlassAvailable turns
            // colored glass off from the next frame on.
            SodiumTerrainShadow.drawTint(v.view, v.proj, v.camX, v.camY, v.camZ, v.origin.x, v.origin.y, v.origin.z, v.far);
            RenderSystem.disableBlend(); RenderSystem.defaultBlendFunc(); RenderSystem.depthMask(true);
            // Returns to the depth atlas on the same tile with the same state as the no-tint path,
            // ready for the next source.
            fbo.bindWrite(false);
            GL11.glViewport(vx, vy, tileRes, tileRes); RenderSystem.depthFunc(GL11.GL_LEQUAL); RenderSystem.enableDepthTest();
        }

        core.storeTerrainTileToCache(v);
    }

    @Override
    public void onLevelChanged() {
        // Clears the summary latch and the failure latches in each Sodium helper, so a new world
        // retries passes that failed before.
        summaryLogged = false;
        SodiumTerrainShadow.onLevelChanged();
        SodiumPrivateTerrainShadow.onLevelChanged();
        SodiumVerityUniforms.onLevelChanged();
    }

    @Override
    public void logPassSummary(ShadowMapRenderer core, int sources, int terrainDrawn) {
        // Logged at most once per level, and only with the debug option on.
        if (Config.debugParticleShadows && !summaryLogged) {
            summaryLogged = true;
            LOGGER.info("[OmegaFlashlight][debugShadows] Sodium shadow pass: sources={} terrainDrawn={} tileRes={} atlas={}x{} depthTex={} tintTex={} latches[terrainFailed={} tintFailed={} uniformsDisabled={}]",
                sources, terrainDrawn, ShadowMapRenderer.tileResolution(), ShadowMapRenderer.atlasCols(), ShadowMapRenderer.atlasRows(),
                ShadowMapRenderer.depthTexId(), ShadowMapRenderer.colorTexId(),
                SodiumTerrainShadow.failed, SodiumTerrainShadow.tintFailed, SodiumVerityUniforms.disabled);
        }
    }
}
