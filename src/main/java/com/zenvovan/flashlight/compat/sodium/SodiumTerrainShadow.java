package com.zenvovan.flashlight.compat.sodium;

import com.zenvovan.flashlight.Config;
import com.zenvovan.flashlight.client.WorldRenderState;

import net.caffeinemc.mods.sodium.client.gl.device.RenderDevice;
import net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.ChunkRenderMatrices;
import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sodium replacement for the vanilla terrain pass inside {@link com.zenvovan.flashlight.client.ShadowMapRenderer}.
 * Draws Sodium's chunk layers (solid for depth, translucent for the colored-glass tint) into the currently
 * bound shadow target, one light at a time.
 *
 * {@code tintFailed} latches on any throwable from {@link #drawTint}; the backend then reports colored glass
 * as unavailable and skips the tint sub-pass (depth shadows are unaffected).
 */
public final class SodiumTerrainShadow {

    /**
     * Shared logger name, so these lines sit with the rest of the mod's output.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("OmegaFlashlight");

    /** Latches on any depth-pass throwable; terrain shadows just disappear (entity shadows keep working) afterward. */
    public static volatile boolean failed = false;

    /** Latches on any colored-glass tint sub-pass throwable; depth shadows are unaffected afterward. */
    public static volatile boolean tintFailed = false;

    private SodiumTerrainShadow() {}

    /** Once-per-level latches for the caster diagnostics. */
    private static volatile boolean depthDiagLogged = false;
    private static volatile boolean tintDiagLogged = false;

    /**
     * Queries live GL state, so it must run on the render thread with the context current. Callers
     * set a per-level latch first, so it logs at most once per pass kind per level.
     */
    private static void logCasterDiagOnce(String pass, Matrix4f view, Matrix4f proj, double camX, double camY, double camZ) {
        int drawFbo = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        int[] vp = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, vp);
        // The copy leaves proj untouched. The result is proj × view, whose translation column is
        // logged next to view's.
        Matrix4f vpMat = new Matrix4f(proj).mul(view);
        LOGGER.info("[OmegaFlashlight][debugShadows] CASTER {}: drawChunkLayer issuing. drawFBO={} viewport=({},{},{},{}) cam=({}, {}, {}) view trans=({}, {}, {}) vp trans=({}, {}, {})",
            pass, drawFbo, vp[0], vp[1], vp[2], vp[3],
            camX, camY, camZ,
            view.m30(), view.m31(), view.m32(),
            vpMat.m30(), vpMat.m31(), vpMat.m32());
    }

    /** Called when the level changes so a new world gets another chance. */
    public static void onLevelChanged() {
        // Clearing every latch lets both passes retry on the new world and re-arms the one-shot
        // diagnostics.
        failed = false;
        tintFailed = false;
        depthDiagLogged = false;
        tintDiagLogged = false;
    }

    /**
     * True only while the depth latch is clear and Sodium has a live renderer. Catching Throwable
     * also covers errors raised when the Sodium classes cannot be loaded.
     */
    public static boolean available() {
        if (failed) return false;
        try {
            return SodiumWorldRenderer.instanceNullable() != null;
        } catch (Throwable t) {
            return false; // Sodium API not usable
        }
    }

    /**
     * Depth terrain pass: draws the solid layer (or the private terrain path) into the currently bound shadow
     * tile with polygon offset enabled. Returns false if Sodium's renderer is missing or the pass failed.
     */
    public static boolean drawDepth(Matrix4f view, Matrix4f proj, double camX, double camY, double camZ,
                                    double lightX, double lightY, double lightZ, float far) {
        if (failed) return false;
        try {
            SodiumWorldRenderer wr = SodiumWorldRenderer.instanceNullable();
            if (wr == null) {
                // The null-renderer skip and the later caster diagnostic share one latch, so only
                // the first of the two is logged per level.
                if (Config.debugParticleShadows && !depthDiagLogged) {
                    depthDiagLogged = true;
                    LOGGER.info("[OmegaFlashlight][debugShadows] CASTER depth: SKIPPED — SodiumWorldRenderer.instanceNullable() == null (no terrain in the atlas).");
                }
                return false;
            }
            ChunkRenderMatrices matrices = new ChunkRenderMatrices(proj, view);

            // The previous flag value is restored in finally, so a surrounding pass keeps seeing
            // its own state.
            boolean prev = WorldRenderState.shadowPassActive;
            WorldRenderState.shadowPassActive = true;
            // The caller's polygon-offset enable, factor and units are captured so finally can put
            // them back exactly, even when the draw throws.
            boolean poWasOn = GL11.glIsEnabled(GL11.GL_POLYGON_OFFSET_FILL);
            float poFactor = GL11.glGetFloat(GL11.GL_POLYGON_OFFSET_FACTOR);
            float poUnits = GL11.glGetFloat(GL11.GL_POLYGON_OFFSET_UNITS);
            // Always paired with exitManagedCode in finally.
            RenderDevice.enterManagedCode();
            try {
                GL11.glEnable(GL11.GL_POLYGON_OFFSET_FILL);
                GL11.glPolygonOffset(2.5f, 4.0f);

                if (Config.debugParticleShadows && !depthDiagLogged) {
                    depthDiagLogged = true;
                    logCasterDiagOnce("depth(solid+cutout)", view, proj, camX, camY, camZ);
                }
                // The private terrain path is tried first. The solid layer is drawn only when that
                // path reports it did nothing.
                if (!SodiumPrivateTerrainShadow.drawDepth(wr, view, proj, camX, camY, camZ, lightX, lightY, lightZ, far)) {
                    wr.drawChunkLayer(RenderType.solid(), matrices, camX, camY, camZ);
                }
            } finally {
                RenderDevice.exitManagedCode();
                // The finally runs before the catch below, so caller GL state is already restored
                // when the failure latches.
                GL11.glPolygonOffset(poFactor, poUnits);
                if (poWasOn) GL11.glEnable(GL11.GL_POLYGON_OFFSET_FILL); else GL11.glDisable(GL11.GL_POLYGON_OFFSET_FILL);
                WorldRenderState.shadowPassActive = prev;
            }
            return true;
        } catch (Throwable t) {
            // Stays set until onLevelChanged. drawTint also checks this flag, so a depth failure
            // stops the tint pass too.
            failed = true;
            LOGGER.error("[OmegaFlashlight] Sodium terrain shadow depth disabled after error (falling back to entity-only shadows)", t);
            return false;
        }
    }

    /**
     * Colored-glass tint sub-pass: draws the translucent layer (or the private terrain path). The caller is
     * responsible for binding the tint FBO, the tile viewport and the depth state. After a failure
     * {@link #tintFailed} stays set until the next level change.
     */
    public static boolean drawTint(Matrix4f view, Matrix4f proj, double camX, double camY, double camZ,
                                   double lightX, double lightY, double lightZ, float far) {
        // The tint sub-pass is skipped once either latch is set.
        if (failed || tintFailed) return false;
        try {
            SodiumWorldRenderer wr = SodiumWorldRenderer.instanceNullable();
            if (wr == null) return false;
            ChunkRenderMatrices matrices = new ChunkRenderMatrices(proj, view);

            boolean prevShadow = WorldRenderState.shadowPassActive;
            boolean prevTint = WorldRenderState.shadowTintPassActive;
            WorldRenderState.shadowPassActive = true;
            WorldRenderState.shadowTintPassActive = true;
            RenderDevice.enterManagedCode();
            try {
                if (Config.debugTintAtlas && !tintDiagLogged) {
                    tintDiagLogged = true;
                    logCasterDiagOnce("tint(translucent)", view, proj, camX, camY, camZ);
                }
                if (!SodiumPrivateTerrainShadow.drawTint(wr, view, proj, camX, camY, camZ, lightX, lightY, lightZ, far)) {
                    wr.drawChunkLayer(RenderType.translucent(), matrices, camX, camY, camZ);
                }
            } finally {
                RenderDevice.exitManagedCode();
                WorldRenderState.shadowTintPassActive = prevTint;
                WorldRenderState.shadowPassActive = prevShadow;
                // The blend equation is forced to ADD rather than restored to its previous value.
                GL20.glBlendEquationSeparate(GL14.GL_FUNC_ADD, GL14.GL_FUNC_ADD); // reset the blend equation to ADD
            }
            return true;
        } catch (Throwable t) {
            tintFailed = true;
            LOGGER.error("[OmegaFlashlight] Sodium colored-glass tint sub-pass disabled after error (depth shadows unaffected; light just won't pick up glass/water color)", t);
            // Repeats the reset for throws from before the inner try, or from the finally's own GL
            // call. It is wrapped so a second GL error cannot escape the catch.
            try { GL20.glBlendEquationSeparate(GL14.GL_FUNC_ADD, GL14.GL_FUNC_ADD); } catch (Throwable ignored) {}
            return false;
        }
    }
}
