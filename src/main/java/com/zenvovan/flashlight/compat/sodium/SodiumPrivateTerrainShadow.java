/*
 * Draws Sodium terrain into a light's shadow target. drawDepth and drawTint differ only in which
 * pass array they hand to draw. For each pass, draw binds Sodium's program with the light matrices
 * and culls loaded regions by box distance to the light, then sections by squared distance. It
 * collects the admitted sections into a ChunkRenderList per region, fills the shared static batch
 * and executes it. State shared across calls is the disabled flag, the one-shot log flags, the
 * reused batch and the lazily resolved 0.6 method handles; onLevelChanged resets the flags and
 * frees the batch.
 */
package com.zenvovan.flashlight.compat.sodium;

import com.zenvovan.flashlight.Config;
import com.zenvovan.flashlight.mixin.sodium.DefaultChunkRendererCommonInvoker;
import com.zenvovan.flashlight.mixin.sodium.DefaultChunkRendererInvoker;
import com.zenvovan.flashlight.mixin.sodium.DefaultChunkRendererInvoker06;
import com.zenvovan.flashlight.mixin.sodium.RenderSectionManagerAccessor;
import com.zenvovan.flashlight.mixin.sodium.RenderSectionManagerAccessor06;
import com.zenvovan.flashlight.mixin.sodium.ShaderChunkRendererAccessor;
import com.zenvovan.flashlight.mixin.sodium.SodiumWorldRendererAccessor;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.caffeinemc.mods.sodium.client.gl.device.CommandList;
import net.caffeinemc.mods.sodium.client.gl.device.MultiDrawBatch;
import net.caffeinemc.mods.sodium.client.gl.device.RenderDevice;
import net.caffeinemc.mods.sodium.client.gl.tessellation.GlTessellation;
import net.caffeinemc.mods.sodium.client.model.quad.properties.ModelQuadFacing;
import net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.ChunkRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.DefaultChunkRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.RenderSection;
import net.caffeinemc.mods.sodium.client.render.chunk.RenderSectionManager;
import net.caffeinemc.mods.sodium.client.render.chunk.data.SectionRenderDataStorage;
import net.caffeinemc.mods.sodium.client.render.chunk.lists.ChunkRenderList;
import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegion;
import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegionManager;
import net.caffeinemc.mods.sodium.client.render.chunk.shader.ChunkShaderInterface;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.DefaultTerrainRenderPasses;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.caffeinemc.mods.sodium.client.render.viewport.CameraTransform;

import org.joml.Matrix4f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Draws Sodium's terrain geometry for a shadow-casting light with the light's view/projection
 * matrices. Sections are gathered from Sodium's loaded regions by distance to the light (within
 * {@code far}), independent of the camera's visibility list, and drawn through Sodium's chunk
 * renderer via mixin accessors/invokers. Supports both the modern (0.8) and the 0.6 chunk
 * pipeline; on any error the caster disables itself until {@link #onLevelChanged()}.
 */
public final class SodiumPrivateTerrainShadow {

    private static final Logger LOGGER = LoggerFactory.getLogger("OmegaFlashlight");

    /**
     * Set after an error in {@link #draw}; while true the caster draws nothing. Cleared by
     * {@link #onLevelChanged()}.
     */
    public static volatile boolean disabled = false;

    /** One-shot log flags. */
    private static volatile boolean capLogged = false;
    /**
     * These guard the diagnostics at the end of draw: the depth line logs once per world, and the
     * tint line logs on its first call and again the first time it draws a nonzero count.
     */
    private static volatile boolean debugDepthLogged = false;
    private static volatile boolean debugTintLogged = false;
    private static volatile boolean debugTintNonzeroLogged = false;

    /** Number of sections per render region. */
    private static final int REGION_SIZE = 256;
    /**
     * A region spans 8 sections on X and Z and 4 on Y, that is 128×64×128 blocks, and 8·4·8 = 256
     * matches REGION_SIZE; axisDist uses these extents as the region's bounding box.
     */
    private static final int REGION_BLOCKS_X = 8 * 16;
    private static final int REGION_BLOCKS_Y = 4 * 16;
    private static final int REGION_BLOCKS_Z = 8 * 16;

    /** Half-diagonal of a 16-block section (8·√3); the distance test widens by this. */
    private static final float SECTION_RADIUS = 13.857f; // 8 * sqrt(3)

    /** Per-source section cap. */
    private static final int MAX_SECTIONS = 2048;

    /** Depth caster passes (Sodium {@code SOLID} + {@code CUTOUT}). */
    private static final TerrainRenderPass[] DEPTH_PASSES =
            {DefaultTerrainRenderPasses.SOLID, DefaultTerrainRenderPasses.CUTOUT};

    /** Tint caster pass (Sodium {@code TRANSLUCENT}), drawn by {@link #drawTint}. */
    private static final TerrainRenderPass[] TINT_PASSES = {DefaultTerrainRenderPasses.TRANSLUCENT};

    private SodiumPrivateTerrainShadow() {
    }

    /** Re-arm on world load/reload and release the reused command batch. */
    public static void onLevelChanged() {
        // Clearing disabled re-arms a caster that failed in an earlier world, and the log flags
        // reset so the cap warning and diagnostics can appear once more.
        disabled = false;
        capLogged = false;
        debugDepthLogged = false;
        debugTintLogged = false;
        debugTintNonzeroLogged = false;
        // The field is detached before delete so the next draw allocates a fresh batch; a failure
        // in delete is swallowed because the batch is dropped either way.
        MultiDrawBatch b = batch;
        batch = null;
        if (b != null) {
            try {
                b.delete();
            } catch (final Throwable ignored) {
            }
        }
    }

    /**
     * Draws the SOLID and CUTOUT terrain passes near the light with the given light matrices.
     *
     * @return false if the caster is unavailable or failed
     */
    public static boolean drawDepth(final SodiumWorldRenderer wr, final Matrix4f lightView,
                                    final Matrix4f lightProj, final double camX, final double camY,
                                    final double camZ, final double lsx, final double lsy,
                                    final double lsz, final float far) {
        // SOLID and then CUTOUT are drawn in that order, each with its own begin/end of Sodium's
        // program.
        return draw(wr, lightView, lightProj, camX, camY, camZ, lsx, lsy, lsz, far, DEPTH_PASSES);
    }

    /**
     * Draws the TRANSLUCENT terrain pass near the light with the given light matrices.
     *
     * @return false if the caster is unavailable or failed
     */
    public static boolean drawTint(final SodiumWorldRenderer wr, final Matrix4f lightView,
                                   final Matrix4f lightProj, final double camX, final double camY,
                                   final double camZ, final double lsx, final double lsy,
                                   final double lsz, final float far) {
        // Passing a one-element array is what draw later uses, through passes.length == 1, to
        // choose the tint diagnostics.
        return draw(wr, lightView, lightProj, camX, camY, camZ, lsx, lsy, lsz, far, TINT_PASSES);
    }

    private static boolean draw(final SodiumWorldRenderer wr, final Matrix4f lightView,
                                final Matrix4f lightProj, final double camX, final double camY,
                                final double camZ, final double lsx, final double lsy,
                                final double lsz, final float far, final TerrainRenderPass[] passes) {
        // After an error has set disabled, every call returns false at once until onLevelChanged
        // clears it.
        if (disabled) return false;
        // The 0.6 path needs the reflective ChunkRenderList handles; if they cannot be resolved it
        // returns false without setting disabled.
        final boolean modern = SodiumCompat.isModernChunkPipeline();
        // The 0.6 pipeline needs the ChunkRenderList method handles; without them this caster
        // is unavailable.
        if (!modern && !resolve06Handles()) return false;
        // Everything below, including mixin casts that throw on an unexpected Sodium layout, ends
        // in the catch that disables the caster.
        try {
            final RenderSectionManager mgr =
                    ((SodiumWorldRendererAccessor) wr).omegaflashlight$getRenderSectionManager();
            // A missing manager returns false but does not disable, so a later frame can succeed.
            if (mgr == null) return false;
            // The renderer, regions and frame are reached through different accessors on the
            // modern and the 0.6 pipeline.
            final ChunkRenderer cr;
            final RenderRegionManager regions;
            final int frame;
            // The modern pipeline reads the frame counter through a different accessor than 0.6's
            // last-updated frame; both go into resetting each ChunkRenderList.
            if (modern) {
                final RenderSectionManagerAccessor acc = (RenderSectionManagerAccessor) mgr;
                cr = acc.omegaflashlight$getChunkRenderer();
                regions = acc.omegaflashlight$getRegions();
                frame = acc.omegaflashlight$getFrame();
            } else {
                final RenderSectionManagerAccessor06 acc = (RenderSectionManagerAccessor06) mgr;
                cr = acc.omegaflashlight$getChunkRenderer06();
                regions = acc.omegaflashlight$getRegions06();
                frame = acc.omegaflashlight$getLastUpdatedFrame06();
            }
            // Any other ChunkRenderer returns false without disabling; the invoker casts below
            // rely on DefaultChunkRenderer.
            if (!(cr instanceof final DefaultChunkRenderer dcr)) {
                return false; // only the default chunk renderer is supported
            }
            if (regions == null) return false;

            // Command offsets and model uniforms are computed relative to the camera position, not
            // to the light.
            final CameraTransform camera = new CameraTransform(camX, camY, camZ);
            final ShaderChunkRendererAccessor shader = (ShaderChunkRendererAccessor) dcr;
            final DefaultChunkRendererCommonInvoker inv = (DefaultChunkRendererCommonInvoker) dcr;

            // Sections are admitted within far widened by SECTION_RADIUS, while regions use exact
            // box distance: far=32 gives reach 45.857 and reachSq ≈ 2102.9, but farSq 1024 for
            // regions.
            final float reach = far + SECTION_RADIUS;
            final float reachSq = reach * reach;
            final double farSq = (double) far * far;
            // Float copies are made once for RenderSection.getSquaredDistance, which is called per
            // section.
            final float flx = (float) lsx, fly = (float) lsy, flz = (float) lsz;

            // The batch is created lazily and then shared by all passes, regions and light
            // sources; its capacity allows ModelQuadFacing.COUNT commands for each of the 256
            // sections, plus one.
            if (batch == null) {
                batch = new MultiDrawBatch(ModelQuadFacing.COUNT * REGION_SIZE + 1);
            }
            final CommandList commandList = RenderDevice.INSTANCE.createCommandList();
            // total is never reset between passes or regions, so MAX_SECTIONS caps the whole call:
            // with two depth passes, SOLID can use up the budget and leave CUTOUT nothing.
            int total = 0;
            int regionsDrawn = 0;
            try {
            for (final TerrainRenderPass pass : passes) {
                // Translucent passes use their own index data; the others use the shared index buffer.
                final boolean indexed = pass.isTranslucent();
                // begin binds Sodium's program for this pass; the matching end sits in the finally
                // so the program is released even if a draw throws.
                shader.omegaflashlight$begin(pass);
                try {
                    final ChunkShaderInterface itf = shader
                            .omegaflashlight$getActiveProgram().getInterface();
                    // Uploading the light's projection and view matrices makes the terrain
                    // rasterise from the light rather than the camera.
                    itf.setProjectionMatrix(lightProj);
                    itf.setModelViewMatrix(lightView);

                    for (final RenderRegion region : regions.getLoadedRegions()) {
                        if (region == null || region.isEmpty()) continue;
                        // Skip regions whose bounding box lies farther than far from the light.
                        final double dx = axisDist(lsx, region.getOriginX(), REGION_BLOCKS_X);
                        final double dy = axisDist(lsy, region.getOriginY(), REGION_BLOCKS_Y);
                        final double dz = axisDist(lsz, region.getOriginZ(), REGION_BLOCKS_Z);
                        if (dx * dx + dy * dy + dz * dz > farSq) continue;
                        final SectionRenderDataStorage storage = region.getStorage(pass);
                        if (storage == null) continue;

                        // Because the list is created only on the first admitted section, regions
                        // with no admitted section allocate nothing and are skipped below.
                        ChunkRenderList list = null; // allocated lazily on the first admitted section
                        // Once the cap is reached, later regions are still visited but admit no
                        // sections.
                        for (int i = 0; i < REGION_SIZE && total < MAX_SECTIONS; i++) {
                            final RenderSection s = region.getSection(i);
                            if (s == null || !s.isBuilt()) continue;
                            final int flags = s.getFlags();
                            if ((flags & 1) == 0) continue; // no block geometry
                            if (s.getSquaredDistance(flx, fly, flz) > reachSq) continue;

                            // Modern reset takes an extra boolean; the 0.6 reset goes through
                            // invokeExact, so the call shape must match (ChunkRenderList,int)void
                            // exactly.
                            if (list == null) {
                                list = new ChunkRenderList(region);
                                if (modern) {
                                    list.reset(frame, true);
                                } else {
                                    mh06Reset.invokeExact(list, frame);
                                }
                            }
                            // Modern lists take the section index and flags; 0.6 lists take the
                            // RenderSection itself through the add handle.
                            if (modern) {
                                list.add(s.getSectionIndex(), flags);
                            } else {
                                mh06Add.invokeExact(list, s);
                            }
                            total++;
                        }
                        // The cap warning is logged once per world, as capLogged is cleared only
                        // by onLevelChanged.
                        if (total >= MAX_SECTIONS && !capLogged) {
                            capLogged = true;
                            LOGGER.warn("[OmegaFlashlight] Sodium private terrain-shadow caster hit"
                                            + " the {}-section cap for one source (far={}); shadows use"
                                            + " the gathered prefix this frame. This is unusual \u2014 huge"
                                            + " shadow range?",
                                    MAX_SECTIONS, far);
                        }
                        if (list == null || list.size() == 0) continue;

                        // The shared batch is cleared before each region so no commands from the
                        // previous region or light are drawn again.
                        batch.clear();
                        if (modern) {
                            DefaultChunkRendererInvoker.omegaflashlight$fillCommandBuffer(
                                    batch, region, storage, list, camera, pass, false, indexed);
                        } else {
                            DefaultChunkRendererInvoker06.omegaflashlight$fillCommandBuffer06(
                                    batch, region, storage, list, camera, pass, false);
                        }
                        if (batch.isEmpty()) continue;

                        // Non-translucent passes draw from Sodium's shared index buffer, which is
                        // grown here to the batch's index size before the draw.
                        if (!indexed) {
                            inv.omegaflashlight$getSharedIndexBuffer()
                                    .ensureCapacity(commandList, batch.getIndexBufferSize());
                        }
                        final GlTessellation tess;
                        if (modern) {
                            final RenderRegion.DeviceResources res = region.getResources();
                            if (res == null) continue; // region not uploaded
                            tess = indexed
                                    ? ((DefaultChunkRendererInvoker) dcr)
                                    .omegaflashlight$prepareIndexedTessellation(commandList, res)
                                    : ((DefaultChunkRendererInvoker) dcr)
                                    .omegaflashlight$prepareTessellation(commandList, res);
                        } else {
                            // On 0.6 the tessellation is prepared from the region directly, with
                            // no DeviceResources check.
                            tess = indexed
                                    ? ((DefaultChunkRendererInvoker06) dcr)
                                    .omegaflashlight$prepareIndexedTessellation06(commandList, region)
                                    : ((DefaultChunkRendererInvoker06) dcr)
                                    .omegaflashlight$prepareTessellation06(commandList, region);
                        }
                        // Region-origin offset relative to the camera.
                        DefaultChunkRendererCommonInvoker.omegaflashlight$setModelMatrixUniforms(
                                itf, region, camera);
                        DefaultChunkRendererCommonInvoker.omegaflashlight$executeDrawBatch(
                                commandList, tess, batch);
                        // regionsDrawn counts region draws summed over all passes, so one region
                        // drawn for SOLID and for CUTOUT counts twice.
                        regionsDrawn++;
                    }
                } finally {
                    shader.omegaflashlight$end(pass);
                }
            }
            } finally {
                // Pending commands are flushed and the batch emptied even when a draw throws, so
                // the next call starts from an empty batch.
                commandList.flush();
                batch.clear();
            }
            // Diagnostics (debugParticleShadows / debugTintAtlas): how many sections the caster drew.
            final boolean tintPass = passes.length == 1;
            // The tint diagnostics print under either debug flag; the depth diagnostics print only
            // under debugParticleShadows.
            if (Config.debugParticleShadows || Config.debugTintAtlas) {
                if (tintPass) {
                    // At most two tint lines per world: the first call, and the first call that
                    // draws a nonzero number of sections.
                    final boolean firstNonzero = total > 0 && !debugTintNonzeroLogged;
                    if (!debugTintLogged || firstNonzero) {
                        debugTintLogged = true;
                        if (total > 0) debugTintNonzeroLogged = true;
                        LOGGER.info("[OmegaFlashlight][debugTintAtlas] private terrain caster (tint/TRANSLUCENT):"
                                + " {} section(s) drawn in {} region-draw(s) within far={} of the light. >0"
                                + " == translucent glass/ice IS being drawn into the tint atlas.",
                                total, regionsDrawn, far);
                    }
                } else if (Config.debugParticleShadows && !debugDepthLogged) {
                    debugDepthLogged = true;
                    LOGGER.info("[OmegaFlashlight][debugShadows] private terrain caster (depth/SOLID+CUTOUT):"
                            + " {} section(s) in {} region-draw(s) within far={} of the light \u2014 camera-independent"
                            + " occluders.", total, regionsDrawn, far);
                }
            }
            // true means the passes ran, even if no section was near enough to draw.
            return true;
        } catch (final Throwable t) {
            // Any throwable disables the caster until onLevelChanged, and false reaches the caller
            // just as for an unavailable caster.
            disabled = true;
            LOGGER.error("[OmegaFlashlight] Sodium private terrain-shadow caster disabled after error"
                    + " (falling back to camera-list terrain shadows: occluders behind the camera"
                    + " may under-shadow)", t);
            return false;
        }
    }

    /**
     * Distance along one axis from a point coordinate to the span
     * {@code [origin, origin + extent]}; 0 when the point lies inside it.
     */
    private static double axisDist(final double p, final int origin, final int extent) {
        // With origin 16 and extent 128: p=5 gives 11, p=200 gives 200 − 144 = 56, and p=100 lies
        // inside and gives 0.
        if (p < origin) {
            return origin - p;
        }
        final double hi = (double) origin + extent;
        return p > hi ? p - hi : 0.0d;
    }

    /** 0.6-only: {@link ChunkRenderList} method handles (see {@code resolve06Handles}). */
    private static MethodHandle mh06Reset;
    private static MethodHandle mh06Add;
    private static volatile boolean mh06Tried = false;

    /** Resolves the 0.6 handles once; returns whether both are available. */
    private static boolean resolve06Handles() {
        // Resolution is tried only once; later calls report the cached outcome, including a
        // failure.
        if (mh06Tried) return mh06Reset != null && mh06Add != null;
        mh06Tried = true;
        try {
            // publicLookup finds only public members, and findVirtual needs the exact return and
            // parameter types given here.
            final MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            mh06Reset = lookup.findVirtual(ChunkRenderList.class, "reset",
                    MethodType.methodType(void.class, int.class));
            mh06Add = lookup.findVirtual(ChunkRenderList.class, "add",
                    MethodType.methodType(void.class, RenderSection.class));
            return true;
        } catch (final Throwable t) {
            // Both handles are cleared together so the check at the top reports failure on every
            // later call.
            mh06Reset = null;
            mh06Add = null;
            LOGGER.error("[OmegaFlashlight] Sodium 0.6 ChunkRenderList handles failed to resolve \u2014"
                    + " private terrain-shadow caster unavailable on this Sodium; using the"
                    + " camera-list drawChunkLayer fallback (occluders behind the camera may"
                    + " under-shadow)", t);
            return false;
        }
    }

    /** Per-frame command stream, reused (cleared) across light sources. */
    private static MultiDrawBatch batch;
}
