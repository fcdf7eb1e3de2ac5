package com.zenvovan.flashlight.compat.iris;

import com.google.common.collect.ImmutableSet;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.zenvovan.flashlight.Config;
import com.zenvovan.flashlight.client.SoftLightUniforms;
import com.zenvovan.flashlight.client.VolumetricBeamRenderer;
import com.zenvovan.flashlight.client.WorldRenderState;

import java.nio.ByteBuffer;

import net.irisshaders.iris.gl.framebuffer.GlFramebuffer;
import net.irisshaders.iris.targets.RenderTargets;
import net.irisshaders.iris.uniforms.CapturedRenderingState;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Volumetric-beam pass for Iris shader packs: draws the beam core into an Iris gbuffer
 * framebuffer built via {@link RenderTargets#createGbufferFramebuffer(ImmutableSet, int[])},
 * using Iris's captured gbuffer projection/model-view matrices and its depth texture, through
 * {@link VolumetricBeamRenderer#drawBeamCoreRaw}.
 *
 * <h3>Fail-soft</h3>
 * <p>Any error thrown during the draw goes through {@link #fail(Throwable)}, which logs it and
 * sets {@link #enabled} to false, so the pass renders nothing afterwards.
 */
public final class IrisVolumetricBeamRenderer {

    private static final Logger LOGGER = LoggerFactory.getLogger("OmegaFlashlight");

    /**
     * Master fail-soft kill switch — see class javadoc.
     */
    public static volatile boolean enabled = true;

    /** Draw buffers of the beam framebuffer: only colour attachment 0 is written. */
    private static final int[] DRAW_BUFFERS = {0};

    /* Cached beam framebuffer, rebuilt when the render targets, the size or the flipped-target set change. */
    private static GlFramebuffer beamFbo;
    private static RenderTargets beamFboTargets;
    private static ImmutableSet<Integer> beamFboFlipped;
    private static int beamFboWidth = -1;
    private static int beamFboHeight = -1;

    /*
     * Scratch buffers reused every frame to avoid per-frame allocation.
     */
    private static final Matrix4f SCRATCH_PROJ = new Matrix4f();
    private static final Matrix4f SCRATCH_MV = new Matrix4f();
    private static final Matrix4f SCRATCH_INV_VP = new Matrix4f();
    private static final int[] SCRATCH_VIEWPORT = new int[4];
    // Direct buffer receiving the glGetBooleanv colour write mask.
    private static final ByteBuffer SCRATCH_COLOR_MASK =
            ByteBuffer.allocateDirect(4);

    /**
     * Time of the last diagnostic log from {@link #renderIris}; diagnostics are throttled to at
     * most once per second.
     */
    private static long omegaLastDiagNanos;

    /**
     * Returns true at most once per 1_000_000_000 ns and records the time when it does; renderIris
     * calls it once, so every log line of one call shares the same decision.
     */
    private static boolean omegaDiagDue() {
        long now = System.nanoTime();
        if (now - omegaLastDiagNanos >= 1_000_000_000L) {
            omegaLastDiagNanos = now;
            return true;
        }
        return false;
    }

    private IrisVolumetricBeamRenderer() {
    }

    /**
     * @param renderTargets           the active Iris render targets; their current width/height
     *                                drive the viewport of the pass.
     * @param flippedAfterTranslucent the flipped-target set used to build the gbuffer framebuffer
     *                                the beam is drawn into.
     */
    public static void renderIris(RenderTargets renderTargets,
                                  ImmutableSet<Integer> flippedAfterTranslucent) {
        // Taken before the gates, so a due slot is used up even when the call returns early
        // without logging.
        final boolean diag = omegaDiagDue();
        if (!enabled || VolumetricBeamRenderer.beamShader == null || renderTargets == null) {
            if (diag) LOGGER.info("[iris-beam-diag] gate0 enabled={} shader!=null={} rt!=null={}",
                    enabled, VolumetricBeamRenderer.beamShader != null, renderTargets != null);
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // Off the render thread or without a level and player, the pass returns silently, even
        // when a diagnostic is due.
        if (!RenderSystem.isOnRenderThread() || mc.level == null || mc.player == null) {
            return;
        }
        if (!Config.volumetricBeam) {
            if (diag) LOGGER.info("[iris-beam-diag] volumetricBeam=false");
            return;
        }
        if (!WorldRenderState.inWorld) {
            if (diag) LOGGER.info("[iris-beam-diag] inWorld=false");
            return;
        }

        Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
        int spots = SoftLightUniforms.activeSpotCount(cam.x, cam.y, cam.z);
        if (spots <= 0) {
            if (diag) LOGGER.info("[iris-beam-diag] spots<=0");
            return;
        }

        int w = renderTargets.getCurrentWidth();
        int h = renderTargets.getCurrentHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        if (diag) LOGGER.info("[iris-beam-diag] DRAW spots={} w={} h={} flip={}", spots, w, h,
                flippedAfterTranslucent);

        // Snapshot the GL state this pass changes so it can be restored afterwards.
        final int prevFbo = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
        final int prevProgram = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, SCRATCH_VIEWPORT);
        final boolean prevScissor = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        // glGetBooleanv writes four bytes, one per channel, with nonzero meaning writable. The
        // absolute get(i) calls leave the buffer position at 0, so the same direct buffer can be
        // reused on every call.
        GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, SCRATCH_COLOR_MASK);
        final boolean prevMaskR = SCRATCH_COLOR_MASK.get(0) != 0;
        final boolean prevMaskG = SCRATCH_COLOR_MASK.get(1) != 0;
        final boolean prevMaskB = SCRATCH_COLOR_MASK.get(2) != 0;
        final boolean prevMaskA = SCRATCH_COLOR_MASK.get(3) != 0;

        // The snapshot is taken before the try, so the finally block restores it on every exit,
        // including the early return when no framebuffer is available.
        try {
            GlFramebuffer fbo = ensureFramebuffer(renderTargets, flippedAfterTranslucent, w, h);
            if (fbo == null) {
                return;
            }

            /*
             * Use the gbuffer matrices Iris captured for this frame rather than reconstructing
             * them; the inverse view-projection lets the beam shader unproject depth.
             */
            Matrix4f projF = SCRATCH_PROJ.set(CapturedRenderingState.INSTANCE.getGbufferProjection());
            Matrix4f mvF = SCRATCH_MV.set(CapturedRenderingState.INSTANCE.getGbufferModelView());
            // JOML's mul writes into its receiver, so this gives proj × modelView in
            // SCRATCH_INV_VP, then inverts it there. projF and mvF keep their values.
            Matrix4f invViewProjF = SCRATCH_INV_VP.set(projF).mul(mvF).invert();

            // The scissor test is turned off and all four channels are made writable, so the draw
            // can reach the whole w×h viewport whatever state the caller left.
            GlStateManager._disableScissorTest();
            RenderSystem.colorMask(true, true, true, true);
            fbo.bind();
            GL11.glViewport(0, 0, w, h);
            VolumetricBeamRenderer.drawBeamCoreRaw(renderTargets.getDepthTexture(),
                    invViewProjF, w, h, cam);
        } catch (Throwable t) {
            // Once disabled, later calls stop at the first gate. The finally block still runs
            // before this return.
            fail(t);
            return;
        } finally {
            // Restore the state changed above, including the previous framebuffer, program and
            // viewport.
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
            RenderSystem.colorMask(prevMaskR, prevMaskG, prevMaskB, prevMaskA);
            if (prevScissor) {
                GlStateManager._enableScissorTest();
            } else {
                GlStateManager._disableScissorTest();
            }
            GlStateManager._glUseProgram(prevProgram);
            GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, prevFbo);
            GL11.glViewport(SCRATCH_VIEWPORT[0], SCRATCH_VIEWPORT[1], SCRATCH_VIEWPORT[2], SCRATCH_VIEWPORT[3]);
        }
    }

    /**
     * @return the cached beam framebuffer, recreated when the render targets (a shader pack
     * reload makes new ones), the size or the flipped-target set changed since the last call.
     */
    private static GlFramebuffer ensureFramebuffer(RenderTargets renderTargets,
                                                   ImmutableSet<Integer> flipped, int w, int h) {
        // ImmutableSet.equals compares contents, so an equal but different set instance still hits
        // the cache. A null set throws here, and renderIris treats that as a failure.
        if (beamFbo != null && renderTargets == beamFboTargets && beamFboWidth == w && beamFboHeight == h
                && flipped.equals(beamFboFlipped)) {
            return beamFbo;
        }
        if (beamFbo != null) {
            // The old framebuffer is destroyed before a new one is built, so at most one beam
            // framebuffer exists at a time. Replaced render targets destroyed theirs already.
            if (renderTargets == beamFboTargets) renderTargets.destroyFramebuffer(beamFbo);
            beamFbo = null;
        }
        beamFbo = renderTargets.createGbufferFramebuffer(flipped, DRAW_BUFFERS);
        // If createGbufferFramebuffer throws, beamFbo stays null, and the next call tries to build
        // it again.
        beamFboTargets = renderTargets;
        beamFboFlipped = flipped;
        beamFboWidth = w;
        beamFboHeight = h;
        return beamFbo;
    }

    /* ----- non-GL helpers ----- */

    private static void fail(Throwable t) {
        // Nothing in this class sets enabled back to true, so the pass stays off for the rest of
        // the run. The field is volatile, so other threads see the change.
        enabled = false;
        LOGGER.error("[OmegaFlashlight] Iris volumetric beam renderer disabled after error", t);
    }
}
