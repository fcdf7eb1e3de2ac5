package com.zenvovan.flashlight.compat.sodium;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.zenvovan.flashlight.Config;
import com.zenvovan.flashlight.client.ShadowMapRenderer;
import com.zenvovan.flashlight.client.SoftLightUniforms;
import com.zenvovan.flashlight.client.WorldRenderState;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static org.lwjgl.opengl.GL11.GL_LEQUAL;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_2D;
import static org.lwjgl.opengl.GL11.glBindTexture;
import static org.lwjgl.opengl.GL13.GL_TEXTURE0;
import static org.lwjgl.opengl.GL20.glBlendEquationSeparate;
import static org.lwjgl.opengl.GL20.glGetUniformLocation;
import static org.lwjgl.opengl.GL20.glUniform1f;
import static org.lwjgl.opengl.GL20.glUniform1fv;
import static org.lwjgl.opengl.GL20.glUniform1i;
import static org.lwjgl.opengl.GL20.glUniformMatrix4fv;

/**
 * Pushes the Verity flashlight uniform set (spot array + shadow-map draw
 * resources, shared with ShadowMapRenderer) onto Sodium's chunk-render
 * programs.
 *
 * <ul>
 *   <li>Uniform locations are looked up once per program and cached; the
 *       cache is dropped by {@link #invalidate()} and {@link #onLevelChanged()}.</li>
 *   <li>Uploads only happen during world rendering ({@link WorldRenderState}
 *       gating).</li>
 *   <li>Binds the shared shadow depth and tint atlases to texture units 12
 *       and 13, then restores the active texture unit to 0 through
 *       {@code GlStateManager}.</li>
 *   <li>Any error disables further uploads until the next level change.</li>
 * </ul>
 */
public final class SodiumVerityUniforms {
    private static final Logger LOGGER = LoggerFactory.getLogger("OmegaFlashlight");

    private static final int UNIT_SHADOW_DEPTH = 12;
    private static final int UNIT_SHADOW_TINT = 13;

    /** Set after an upload error; cleared by onLevelChanged. */
    public static volatile boolean disabled = false;

    private SodiumVerityUniforms() {
    }

    /** Re-enables uploads and drops cached locations on level change. */
    public static void onLevelChanged() {
        disabled = false;
        CACHE.clear();
    }

    /** Per-program cached uniform locations for the Verity set. */
    private static final class Locs {
        /**
         * Each location is -1 when the uniform is absent from the program; every optional upload
         * below checks for >= 0 first.
         */
        int spotCount, spotData, flashColor, ambientFloor, shadowMapOn, shadowTintOn, shadowTintPass;
        int shadowCount, debugTint, debugPlantShadowOff, lightVP, lightNear, lightFar, lightDir, texelWorldArr, inWater, atlasCols, atlasRows, texelU, texelV, pcf;
        int sampShadow, sampTint;
        boolean any;

        Locs(int program) {
            spotCount = glGetUniformLocation(program, "VeritySpotCount");
            spotData = glGetUniformLocation(program, "VeritySpotData");
            flashColor = glGetUniformLocation(program, "VerityFlashColor");
            ambientFloor = glGetUniformLocation(program, "VerityAmbientFloor");
            shadowMapOn = glGetUniformLocation(program, "VerityShadowMapOn");
            shadowTintOn = glGetUniformLocation(program, "VerityShadowTintOn");
            shadowTintPass = glGetUniformLocation(program, "VerityShadowTintPass");
            debugTint = glGetUniformLocation(program, "VerityDebugTint");
            debugPlantShadowOff = glGetUniformLocation(program, "VerityDebugPlantShadowOff");
            shadowCount = glGetUniformLocation(program, "VerityShadowCount");
            lightVP = glGetUniformLocation(program, "VerityLightVP");
            lightNear = glGetUniformLocation(program, "VerityLightNear");
            lightFar = glGetUniformLocation(program, "VerityLightFar");
            lightDir = glGetUniformLocation(program, "VerityLightDir");
            texelWorldArr = glGetUniformLocation(program, "VerityShadowTexelWorldArr");
            inWater = glGetUniformLocation(program, "VerityLightInWater");
            atlasCols = glGetUniformLocation(program, "VerityShadowAtlasCols");
            atlasRows = glGetUniformLocation(program, "VerityShadowAtlasRows");
            texelU = glGetUniformLocation(program, "VerityShadowTexelU");
            texelV = glGetUniformLocation(program, "VerityShadowTexelV");
            pcf = glGetUniformLocation(program, "VerityShadowPcf");
            sampShadow = glGetUniformLocation(program, "VerityShadowAtlas");
            sampTint = glGetUniformLocation(program, "VerityShadowTintAtlas");
            // Both spot uniforms must resolve (a missing uniform gives -1), so any program that
            // reaches the upload path can set spotCount and spotData without checking their
            // locations.
            any = spotCount >= 0 && spotData >= 0;
        }
    }

    /**
     * Keyed by GL program name. GL may reuse a deleted program's name, so stale entries could hand
     * out wrong locations; invalidate() and onLevelChanged() empty the map.
     */
    private static final Map<Integer, Locs> CACHE = new HashMap<>();

    /** Returns the cached locations for the program, looking them up on first use. */
    private static Locs locsFor(int program) {
        Locs l = CACHE.get(program);
        if (l == null) {
            l = new Locs(program);
            CACHE.put(program, l);
        }
        return l;
    }

    /**
     * Pushes the full Verity flashlight uniform set if {@code program} has the
     * spot uniforms; no-op otherwise. An error disables further uploads.
     */
    public static void upload(int program) {
        // Program 0 means no program is bound; negative values are rejected as well.
        if (disabled || program <= 0) return;
        // Never touch state outside the world-render pass; WorldRenderState keeps
        // this a no-op for GUI/item draws.
        if (!WorldRenderState.inWorld) return;
        try {
            Locs l = locsFor(program);
            // Programs without the spot uniforms stay cached with any=false, so later calls return
            // here without calling glGetUniformLocation again.
            if (!l.any) return; // not a Verity-patched program

            // Shadow map pass: re-assert the map target, disable spot lighting and,
            // for the tint pass, install the tint blend state.
            if (WorldRenderState.shadowPassActive) {
                ShadowMapRenderer.reassertSodiumShadowTarget();
                glUniform1i(l.spotCount, 0); // no spot lighting in the map pass
                if (l.shadowTintPass >= 0) {
                    glUniform1i(l.shadowTintPass, WorldRenderState.shadowTintPassActive ? 1 : 0);
                }
                if (WorldRenderState.shadowTintPassActive) {
                    // Depth-test without depth writes; colour is multiplied by the
                    // destination, alpha keeps the minimum of source and destination.
                    RenderSystem.depthMask(false);
                    RenderSystem.enableDepthTest();
                    // LEQUAL also passes fragments exactly at the stored depth, which is needed
                    // because depth writes are off in this pass.
                    RenderSystem.depthFunc(GL_LEQUAL);
                    RenderSystem.enableBlend();
                    // With DST_COLOR/ZERO and GL_FUNC_ADD, the colour becomes source times
                    // destination, so overlapping tints multiply together. For example, 0.5 over
                    // 0.8 gives 0.4.
                    RenderSystem.blendFuncSeparate(
                            GlStateManager.SourceFactor.DST_COLOR,
                            GlStateManager.DestFactor.ZERO,
                            GlStateManager.SourceFactor.ONE,
                            GlStateManager.DestFactor.ONE);
                    // Under GL_MIN the alpha blend factors are ignored, so alpha keeps the smaller
                    // of source and destination, whatever ONE/ONE says.
                    glBlendEquationSeparate(
                            GL14.GL_FUNC_ADD, GL14.GL_MIN);
                    // One-shot debug confirmation that the tint write pass ran.
                    if (Config.debugTintAtlas && !writePassLogged) {
                        writePassLogged = true;
                        LOGGER.info("[OmegaFlashlight][debugTintAtlas] TINT WRITE pass ran on program {} "
                                + "(VerityShadowTintPass set to 1, tint blend installed). The patched "
                                + "writer branch will now emit mix(white,glass,a) with alpha=gl_FragCoord.z.", program);
                    }
                }
                // The tint blend and depth state installed above stay active for the coming draw.
                return; // map pass draws no lighting uniforms
            }
            // Uniform values persist on the program between draws. Without this reset, a program
            // last used in the tint write pass would keep writer mode in the lighting pass.
            if (l.shadowTintPass >= 0) glUniform1i(l.shadowTintPass, 0);

            Minecraft mc = Minecraft.getInstance();
            Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
            // Lights are gathered around the current camera position before spotCount() is read.
            SoftLightUniforms.ensureGathered(cam.x, cam.y, cam.z);
            // Capacity is ensured before any ShadowMapRenderer array is read for upload.
            ShadowMapRenderer.ensureUploadCapacity();

            int spots = SoftLightUniforms.spotCount();
            glUniform1i(l.spotCount, spots);
            // Returning here skips every shadow uniform. No texture unit has been changed yet, so
            // nothing needs restoring.
            if (spots <= 0) return; // nothing active

            glUniform1fv(l.spotData, SoftLightUniforms.spotData());
            if (l.flashColor >= 0) glUniform1fv(l.flashColor, SoftLightUniforms.flashColorArray());
            if (l.ambientFloor >= 0) glUniform1f(l.ambientFloor, Config.flashlightAmbientFloor);

            boolean shadowActive = ShadowMapRenderer.isActive();
            if (l.shadowMapOn >= 0) glUniform1i(l.shadowMapOn, shadowActive ? 1 : 0);
            // When shadows are off, the remaining shadow uniforms keep their previous values;
            // shadowMapOn=0 is the only signal the shader gets.
            if (!shadowActive) return;

            if (l.shadowCount >= 0) glUniform1i(l.shadowCount, ShadowMapRenderer.shadowCount());
            if (l.lightVP >= 0) glUniformMatrix4fv(l.lightVP, false, ShadowMapRenderer.lightVPFlat());
            if (l.lightNear >= 0) glUniform1fv(l.lightNear, ShadowMapRenderer.lightNear());
            if (l.lightFar >= 0) glUniform1fv(l.lightFar, ShadowMapRenderer.lightFar());
            if (l.lightDir >= 0) glUniform1fv(l.lightDir, ShadowMapRenderer.lightDirFlat());
            if (l.texelWorldArr >= 0) glUniform1fv(l.texelWorldArr, ShadowMapRenderer.texelWorldArr());
            if (l.inWater >= 0) glUniform1fv(l.inWater, ShadowMapRenderer.lightInWaterArr());
            if (l.atlasCols >= 0) glUniform1i(l.atlasCols, ShadowMapRenderer.atlasCols());
            if (l.atlasRows >= 0) glUniform1i(l.atlasRows, ShadowMapRenderer.atlasRows());
            // Texel size is 1/dimension of the shadow atlas.
            int aw = ShadowMapRenderer.atlasWidth(), ah = ShadowMapRenderer.atlasHeight();
            // Example: an atlas 2048 texels wide gives a texel size of 1/2048, about 0.000488. A
            // zero or negative size uploads 0 instead of dividing by zero.
            if (l.texelU >= 0) glUniform1f(l.texelU, aw > 0 ? 1.0f / aw : 0.0f);
            if (l.texelV >= 0) glUniform1f(l.texelV, ah > 0 ? 1.0f / ah : 0.0f);
            if (l.pcf >= 0) glUniform1i(l.pcf, ShadowMapRenderer.samplingPcfTaps());

            // One-shot debug log of the shadow-map receiver state on Sodium's chunk programs.
            if (Config.debugParticleShadows && !shadowStateLogged) {
                shadowStateLogged = true;
                // The matrix is uploaded untransposed, i.e. column-major, so elements 12–14 are
                // the translation of the first light's view-projection.
                float[] vp = ShadowMapRenderer.lightVPFlat();
                LOGGER.info("[OmegaFlashlight][debugShadows] RECEIVER state on Sodium chunk "
                        + "program {}: shadowMapOn=1 shadowCount={} depthTex={} tintTex={} "
                        + "atlas={}x{} tiles vp0 trans=({}, {}, {})",
                        program,
                        ShadowMapRenderer.shadowCount(),
                        ShadowMapRenderer.depthTexId(), ShadowMapRenderer.colorTexId(),
                        ShadowMapRenderer.atlasCols(), ShadowMapRenderer.atlasRows(),
                        vp[12], vp[13], vp[14]);
            }
            // Bind the shared depth atlas to unit 12 and the tint atlas to unit 13.
            int depthTex = ShadowMapRenderer.depthTexId();
            // The sampler is pointed at unit 12 even when no depth texture exists, so it never
            // keeps a default unit-0 binding.
            if (l.sampShadow >= 0) glUniform1i(l.sampShadow, UNIT_SHADOW_DEPTH);
            if (depthTex > 0 && l.sampShadow >= 0) {
                // GL_TEXTURE0 + 12 selects GL_TEXTURE12; the active unit changes only when a
                // texture is bound here.
                GlStateManager._activeTexture(GL_TEXTURE0 + UNIT_SHADOW_DEPTH);
                glBindTexture(GL_TEXTURE_2D, depthTex);
            }
            int tintTex = ShadowMapRenderer.colorTexId();
            if (l.sampTint >= 0) glUniform1i(l.sampTint, UNIT_SHADOW_TINT);
            if (tintTex > 0 && l.sampTint >= 0) {
                GlStateManager._activeTexture(GL_TEXTURE0 + UNIT_SHADOW_TINT);
                glBindTexture(GL_TEXTURE_2D, tintTex);
            }
            if (l.shadowTintOn >= 0)
                glUniform1i(l.shadowTintOn, (Config.flashlightColoredGlass && tintTex > 0) ? 1 : 0);
            if (l.debugTint >= 0) glUniform1i(l.debugTint, Config.debugTintAtlas ? 1 : 0);
            // 1 while debug particle shadows are enabled, 0 otherwise.
            if (l.debugPlantShadowOff >= 0)
                glUniform1i(l.debugPlantShadowOff, Config.debugParticleShadows ? 1 : 0);
            // This point is reached only with spots present and shadows active, so the log never
            // appears otherwise.
            if (Config.debugTintAtlas) logTintStateOnce(program, l, tintTex);
            // Restore the active texture unit to 0 through GlStateManager so its
            // cached state stays in sync with GL.
            GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        } catch (Throwable t) {
            // Uploads stay off until onLevelChanged(); invalidate() does not clear this flag.
            disabled = true;
            LOGGER.error("[OmegaFlashlight] Sodium Verity uniform upload disabled after error", t);
        }
    }

    /** Debug (one-shot): tint-pass write confirmation in upload(). */
    private static volatile boolean writePassLogged = false;
    /** Debug (one-shot): receiver-state confirmation in upload(). */
    private static volatile boolean shadowStateLogged = false;

    /**
     * One-shot guard for logTintStateOnce; re-armed only by invalidate(), not by onLevelChanged().
     */
    private static volatile boolean tintStateLogged = false;

    /** Debug: logs the tint-related uniform locations of a Sodium chunk program once. */
    private static void logTintStateOnce(int program, Locs l, int tintTex) {
        if (tintStateLogged) return;
        tintStateLogged = true;
        LOGGER.info("[OmegaFlashlight][debugTintAtlas] Sodium chunk program {} tint state:\n"
                + "  patchTook(any)={}  VerityShadowTintPass loc={}  VerityDebugTint loc={}\n"
                + "  VerityShadowTintOn loc={}  VerityShadowTintAtlas(sampler) loc={}\n"
                + "  VerityShadowMapOn loc={}  tintTexId(colorTexId)={}  coloredGlassCfg={}\n"
                + "  -> A loc of -1 means the uniform was NOT found in the patched program "
                + "(name mismatch or patch did not take). tintTexId<=0 means the tint FBO is "
                + "not allocated (colored glass off, shadows off, or FBO alloc failed). See "
                + "SodiumTerrainShadow.tintFailed / SodiumPrivateTerrainShadow for whether the "
                + "tint pass actually drew anything.",
                program, l.any, l.shadowTintPass, l.debugTint, l.shadowTintOn,
                l.sampTint, l.shadowMapOn, tintTex, Config.flashlightColoredGlass);
    }

    /** Drops all cached locations and re-arms the one-shot debug logs. */
    public static void invalidate() {
        // Re-arms the one-shot logs but leaves the disabled flag unchanged.
        CACHE.clear();
        tintStateLogged = false;
        writePassLogged = false;
        shadowStateLogged = false;
    }
}
