package com.zenvovan.flashlight.client;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.zenvovan.flashlight.Config;
import com.zenvovan.flashlight.client.terrain.TerrainShadowBackend;
import com.zenvovan.flashlight.client.terrain.TerrainSourceView;
import com.zenvovan.flashlight.client.terrain.VanillaTerrainShadowBackend;
import com.zenvovan.flashlight.compat.FlashlightCompat;
import com.zenvovan.flashlight.mixin.LevelRendererSectionsAccessor;
import com.zenvovan.flashlight.mixin.ViewAreaInvoker;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.ViewArea;
import net.minecraft.client.renderer.chunk.RenderRegionCache;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Flashlight shadow-map renderer. Lays out one atlas tile per light source,
 * renders terrain (through a pluggable
 * {@link com.zenvovan.flashlight.client.terrain.TerrainShadowBackend}), entities,
 * particles and weather into it, and uploads the per-light matrices and atlas
 * layout to receiver shaders. An optional per-tile cache keeps static terrain
 * between frames, and an optional tint atlas carries stained-glass color.
 */
public final class ShadowMapRenderer {
    private static final Logger LOGGER = LoggerFactory.getLogger("OmegaFlashlight");

    /**
     * The pluggable terrain-shadow backend, resolved lazily: the compat backend
     * if one is offered, otherwise the vanilla one.
     */
    private volatile TerrainShadowBackend backend;

    public static volatile boolean enabled = true;
    public volatile boolean active;

    /**
     * Last seen client level; a different level object triggers a full reset of
     * all level-scoped shadow state.
     */
    private static WeakReference<Object> lastLevelRef = new WeakReference<>(null);

    /** Whether the current pass renders entities, particles and weather. */
    private boolean passFancy;

    public static ShaderInstance shadowShader;
    public static ShaderInstance shadowTintShader;

    /**
     * True when the full shadow pipeline (colored stained-glass tint, entity
     * silhouettes, particle and weather occlusion) runs: flashlight shadows are
     * enabled or a test light is active.
     */
    public static boolean fancyShadows() {
        return Config.flashlightShadows || FlashlightTestLight.active;
    }

    /**
     * PCF taps for GLSL sampling: the configured count with fancy shadows,
     * otherwise a single tap.
     */
    public static int samplingPcfTaps() {
        return fancyShadows() ? Config.effectiveShadowPcfTaps() : 1;
    }

    private static final ShadowMapRenderer INSTANCE = new ShadowMapRenderer();
    private static final int MAX_ATLAS_DIM = 8192;

    private int tileRes;
    private int atlasCols, atlasRows, atlasW, atlasH;
    /** Highest light count the atlas was laid out for; grows to the live N. */
    private int atlasCapacity;

    /** Main shadow atlas: depth + color, one tile per qualifying source. */
    private TextureTarget fbo;
    /**
     * Colored-tint atlas: same size and tile layout as {@link #fbo}; translucent
     * blocks are multiplied over its white-cleared color. Only allocated when
     * {@link com.zenvovan.flashlight.Config#flashlightColoredGlass} is on.
     */
    private TextureTarget tintFbo;

    // Per-tile static-terrain cache (opt-in). Terrain tiles are copied into these
    // side atlases and blitted back while the source is unchanged, so only
    // dynamic casters re-render.
    private TextureTarget cacheFbo;
    private TextureTarget cacheTintFbo;
    private double[] cacheOx = new double[LightCaps.effective()];
    private double[] cacheOy = new double[LightCaps.effective()];
    private double[] cacheOz = new double[LightCaps.effective()];
    private double[] cacheDx = new double[LightCaps.effective()];
    private double[] cacheDy = new double[LightCaps.effective()];
    private double[] cacheDz = new double[LightCaps.effective()];
    private int[]   cacheMode = new int[LightCaps.effective()];
    private float[] cacheLampMul = new float[LightCaps.effective()];
    private long[]  cacheTick = new long[LightCaps.effective()];
    private boolean[] cacheValid = new boolean[LightCaps.effective()];

    private int capacity = -1;

    private int cacheCols = -1, cacheRows = -1, cacheTileRes = -1, cacheN = -1;
    private boolean cacheColored = false;
    private boolean cacheWasOn = false;

    private int profCacheHits, profTerrainRendered;

    /** At most one expired cache tile is re-rendered per frame. */
    private boolean staggerConsumed;

    private MultiBufferSource.BufferSource shadowBuffers;

    private volatile int shadowCount = 0;
    private Matrix4f[] lightVP = new Matrix4f[LightCaps.effective()];
    private float[] lightVPFlat = new float[LightCaps.effective() * 16];
    private float[] lightNear = new float[LightCaps.effective()];
    private float[] lightFar = new float[LightCaps.effective()];
    private float[] lightDirFlat = new float[LightCaps.effective() * 3];
    private float[] texelWorld = new float[LightCaps.effective()];
    private float[] lightInWater = new float[LightCaps.effective()];

    /** Scratch pos for section lookups. */
    private final BlockPos.MutableBlockPos scratchProbe = new BlockPos.MutableBlockPos();

    /** Reused scratch matrices and direction. */
    private final Matrix4f scratchMv = new Matrix4f();
    private final Matrix4f scratchProj = new Matrix4f();
    private final Matrix4f scratchView = new Matrix4f();
    private final Vector3f scratchDir = new Vector3f();

    /** Per-source visible-section list, reused across sources. */
    private final ArrayList<SectionRenderDispatcher.RenderSection> visibleSections =
            new ArrayList<>(512);

    /** Reused per-frame gather buffer, filled by FlashlightCollector.gather. */
    private final ArrayList<FlashlightCollector.Light> lights = new ArrayList<>();

    /**
     * Reused per-frame entity candidate list (filled once per frame, culled
     * per source by distance + angular cone).
     */
    private final ArrayList<Entity> frameEntities = new ArrayList<>(256);

    /**
     * Uniform handles resolved once per shader instance (weak-keyed so a
     * recompiled instance resolves fresh).
     */
    private static final WeakHashMap<ShaderInstance, UniformRefs> UNIFORM_CACHE = new WeakHashMap<>();

    private int profSections;
    private int profEntities;

    private static final int MAX_FORCED_COMPILES_PER_FRAME = 16;
    private int forcedCompileBudget;
    private SectionRenderDispatcher passDispatcher;
    private RenderRegionCache passRegionCache;

    /** Current tile origin, re-asserted by {@link #reassertSodiumShadowTarget()}. */
    private int sodiumTileX;
    private int sodiumTileY;

    private static final class UniformRefs {

        final Uniform on, count, lightVP, lightNear, lightFar, lightDir;
        final Uniform texelWorld, atlasCols, atlasRows, texelU, texelV, texel;
        final Uniform tintOn, inWater, shadowPcf;

        UniformRefs(ShaderInstance s) {
            on = s.getUniform("VerityShadowMapOn");
            count = s.getUniform("VerityShadowCount");
            lightVP = s.getUniform("VerityLightVP");
            lightNear = s.getUniform("VerityLightNear");
            lightFar = s.getUniform("VerityLightFar");
            lightDir = s.getUniform("VerityLightDir");
            texelWorld = s.getUniform("VerityShadowTexelWorldArr");
            atlasCols = s.getUniform("VerityShadowAtlasCols");
            atlasRows = s.getUniform("VerityShadowAtlasRows");
            texelU = s.getUniform("VerityShadowTexelU");
            texelV = s.getUniform("VerityShadowTexelV");
            texel = s.getUniform("VerityShadowTexel");
            tintOn = s.getUniform("VerityShadowTintOn");
            inWater = s.getUniform("VerityLightInWater");
            shadowPcf = s.getUniform("VerityShadowPcf");
        }
    }

    private ShadowMapRenderer() {
        ensureCapacity();
    }

    /**
     * Reallocates the per-light arrays when the effective light cap changed and
     * forces a fresh atlas layout and cache rebuild.
     */
    private void ensureCapacity() {
        int cap = LightCaps.effective();
        if (cap == capacity && lightVP != null && lightVP.length == cap) {
            return;
        }
        capacity = cap;
        cacheOx = new double[cap];
        cacheOy = new double[cap];
        cacheOz = new double[cap];
        cacheDx = new double[cap];
        cacheDy = new double[cap];
        cacheDz = new double[cap];
        cacheMode = new int[cap];
        cacheLampMul = new float[cap];
        cacheTick = new long[cap];
        cacheValid = new boolean[cap];
        lightVP = new Matrix4f[cap];
        for (int i = 0; i < cap; i++) {
            lightVP[i] = new Matrix4f();
        }
        lightVPFlat = new float[cap * 16];
        lightNear = new float[cap];
        lightFar = new float[cap];
        lightDirFlat = new float[cap * 3];
        texelWorld = new float[cap];
        lightInWater = new float[cap];
        for (int i = 0; i < cap; i++) {
            cacheValid[i] = false;
            // Long.MIN_VALUE goes with cacheValid false. Real ticks are written only by
            // storeTerrainTileToCache.
            cacheTick[i] = Long.MIN_VALUE;
        }
        // Force a fresh layout + cache rebuild on the next pass.
        cacheCols = -1;
        cacheRows = -1;
        cacheTileRes = -1;
        cacheN = -1;
        cacheColored = false;
        cacheWasOn = false;
        shadowCount = 0;
        atlasCapacity = 0;
    }

    /**
     * @return the active terrain-shadow backend: the compat backend when one is
     * offered, otherwise the vanilla backend.
     */
    private TerrainShadowBackend backend() {
        TerrainShadowBackend b = backend;
        // Resolved on first use and then kept, so the compat backend is not queried again.
        if (b == null) {
            TerrainShadowBackend compat = FlashlightCompat.terrainBackend();
            b = compat != null ? compat : new VanillaTerrainShadowBackend();
            backend = b;
        }
        return b;
    }

    /**
     * Lays out the grid for at least n tiles. It then (re)allocates the depth, tint and cache
     * targets at one shared size, so a tile rectangle means the same pixels in each, and frees the
     * targets that are not wanted.
     */
    private void ensureAtlas(int n, boolean wantTint, boolean useCache) {
        // The configured resolution is clamped to 1024..4096 before the grid, texture-size and
        // VRAM limits shrink it further.
        int wantedTile = Math.max(1024, Math.min(4096, Config.effectiveShadowMapRes()));
        // Keep the capacity high-water: the atlas lays out for capacity tiles, so a
        // light count below capacity never invalidates the layout.
        atlasCapacity = Math.max(atlasCapacity, n);
        int cap = atlasCapacity;
        // This gives a near-square grid. A capacity of 5 gives cols = ceil(sqrt 5) = 3 and rows =
        // ceil(5/3) = 2, leaving one tile unused.
        int cols = Math.max(1, (int) Math.ceil(Math.sqrt(cap)));
        int rows = Math.max(1, (int) Math.ceil((double) cap / cols));
        // The atlas must fit both MAX_ATLAS_DIM and the hardware texture size limit.
        int usableDim = Math.min(MAX_ATLAS_DIM, LightCaps.maxTextureSize());
        // Tiles are square, so the longer side of the grid bounds the tile size, e.g. 8192 / 3 =
        // 2730 pixels.
        int maxTile = Math.max(256, usableDim / Math.max(cols, rows));
        int tile = Math.min(wantedTile, maxTile);
        tile = Math.max(256, tile); // re-clamp the floor
        // VRAM ceiling: 8 bytes/px per target across the live target set; halve the
        // tile size until the atlas fits the budget.
        int targets = 1 + (wantTint ? 1 : 0) + (useCache ? 1 : 0) + ((wantTint && useCache) ? 1 : 0);
        long budget = LightCaps.vramBudgetBytes();
        while (tile > 256) {
            // The byte count is computed in long. At an 8192-pixel atlas with four targets it
            // reaches 8192*8192*8*4 = 2,147,483,648, one past the int range.
            long bytes = (long) cols * tile * rows * tile * 8L * targets;
            if (bytes <= budget) {
                break;
            }
            tile >>= 1;
        }
        // The halving can drop below the floor when the tile is not a power of two. With usableDim
        // 8192 and 3 columns, maxTile is 2730, which halves through 1365, 682 and 341 to 170, so
        // the floor is applied again.
        tile = Math.max(256, tile); // re-clamp after the VRAM halving
        int w = cols * tile;
        int h = rows * tile;
        // atlasW and atlasH still hold the previous layout here. They are only assigned at the end
        // of this method, and every resize check below depends on that order.
        if (fbo != null && (atlasW != w || atlasH != h)) {
            // Atlas size changed: rebuild at the new size.
            fbo.destroyBuffers();
            fbo = null;
        }
        if (fbo == null) {
            fbo = new TextureTarget(w, h, true, Minecraft.ON_OSX);
            fbo.setClearColor(1F, 1F, 1F, 1F);
        }
        // Colored-tint atlas: same size and layout as the depth atlas.
        if (wantTint) {
            if (tintFbo != null && (atlasW != w || atlasH != h)) {
                tintFbo.destroyBuffers();
                tintFbo = null;
            }
            if (tintFbo == null) {
                tintFbo = new TextureTarget(w, h, true, Minecraft.ON_OSX);
                tintFbo.setClearColor(1F, 1F, 1F, 1F);
            }
        } else if (tintFbo != null) {
            tintFbo.destroyBuffers();
            tintFbo = null;
        }
        // Static-terrain cache atlases (same layout as above), only while the cache
        // is on; otherwise they are freed.
        if (useCache) {
            if (cacheFbo != null && (atlasW != w || atlasH != h)) {
                cacheFbo.destroyBuffers();
                cacheFbo = null;
            }
            if (cacheFbo == null) {
                cacheFbo = new TextureTarget(w, h, true, Minecraft.ON_OSX);
                cacheFbo.setClearColor(1F, 1F, 1F, 1F);
            }
            if (wantTint) {
                if (cacheTintFbo != null && (atlasW != w || atlasH != h)) {
                    cacheTintFbo.destroyBuffers();
                    cacheTintFbo = null;
                }
                if (cacheTintFbo == null) {
                    cacheTintFbo = new TextureTarget(w, h, true, Minecraft.ON_OSX);
                    cacheTintFbo.setClearColor(1F, 1F, 1F, 1F);
                }
            } else if (cacheTintFbo != null) {
                cacheTintFbo.destroyBuffers();
                cacheTintFbo = null;
            }
        } else {
            if (cacheFbo != null) {
                cacheFbo.destroyBuffers();
                cacheFbo = null;
            }
            if (cacheTintFbo != null) {
                cacheTintFbo.destroyBuffers();
                cacheTintFbo = null;
            }
        }
        tileRes = tile;
        atlasCols = cols;
        atlasRows = rows;
        atlasW = w;
        atlasH = h;
    }

    /**
     * Marks the pass inactive while shadows are disabled.
     */
    public static void update() {
        if (!enabled) {
            INSTANCE.active = false;
            return;
        }
        if (!RenderSystem.isOnRenderThread()) {
            return;
        }
    }

    /**
     * Runs the shadow pass through the active terrain backend.
     */
    public static void renderShadowPass(LevelRenderer lr, double camX, double camY, double camZ) {
        INSTANCE.backend().renderPass(INSTANCE, lr, camX, camY, camZ);
    }

    /**
     * Same entry point for Sodium hosts; the active backend decides the terrain path.
     */
    public static void renderShadowPassSodium(LevelRenderer lr, double camX, double camY, double camZ) {
        INSTANCE.backend().renderPass(INSTANCE, lr, camX, camY, camZ);
    }

    /**
     * Resets all level-scoped shadow state when the client level object changed
     * since the last shadow pass.
     */
    private static void checkLevelIdentity(Object level) {
        if (level == null) return;
        // Levels are compared by identity. The weak reference avoids keeping an old level alive,
        // and a null level leaves all state untouched.
        if (lastLevelRef.get() != level) {
            lastLevelRef = new WeakReference<>(level);
            onLevelChanged("level-identity-change");
        }
    }

    /**
     * Full level-scoped reset: the shadow/tint caches, the world-render shadow
     * phase flags, visibility state and the backend's own latches.
     */
    public static void onLevelChanged(String reason) {
        INSTANCE.resetCacheForLevelChange();
        WorldRenderState.shadowPassActive = false;
        WorldRenderState.shadowTintPassActive = false;
        FlashlightVisibility.onLevelChanged();
        INSTANCE.backend().onLevelChanged();
        if (Config.debugParticleShadows || Config.debugTintAtlas) {
            LOGGER.info("[OmegaFlashlight][lifecycle] shadow/tint cache + Sodium terrain-shadow latches reset ({})", reason);
        }
    }

    /** Clears the per-tile cache state and marks the pass inactive. */
    private void resetCacheForLevelChange() {
        for (int i = 0; i < cacheValid.length; i++) {
            cacheValid[i] = false;
            cacheTick[i] = Long.MIN_VALUE;
        }
        cacheCols = -1; cacheRows = -1; cacheTileRes = -1; cacheN = -1;
        cacheColored = false; cacheWasOn = false;
        shadowCount = 0;
        atlasCapacity = 0;
        active = false;
    }

    public void doRenderShadowPass(LevelRenderer lr, double camX, double camY, double camZ) {
        long omegaProfTotal = FlashlightProfiler.begin();
        int omegaPrevFbo = 0;
        int[] omegaPrevViewport = new int[4];
        int omegaPrevTex0 = 0;
        boolean omegaBindCaptured = false;
        try {
            ensureCapacity();
            // ensureCapacity runs first, so the per-light arrays match the current cap even on the
            // early returns.
            if (!enabled || shadowShader == null || lr == null) {
                active = false;
                return;
            }
            boolean fancy = fancyShadows();
            final long currentGameTick;
            Minecraft mc = Minecraft.getInstance();
            if (!RenderSystem.isOnRenderThread()) {
                active = false;
                return;
            }
            // A level/dimension switch rebuilds level-scoped state from scratch.
            checkLevelIdentity(mc.level);
            float pt = mc.getTimer().getGameTimeDeltaPartialTick(true);
            int n = prepareSources(mc, pt);
            // n is capped at LightCaps.effective(), and gathered lights beyond it get no tile.
            if (n <= 0) {
                active = false;
                return;
            }

            // Colored stained-glass tint is a fancy feature and needs backend support.
            boolean coloredGlass = fancy
                    && Config.flashlightColoredGlass
                    && backend().coloredGlassAvailable(shadowTintShader != null);
            // Static-terrain cache: the config toggle gates the existence of the
            // cache atlases; ensureAtlas allocates or frees them live.
            boolean useCache = Config.shadowTerrainCache
                    && backend().supportsTerrainCache();
            ensureAtlas(n, coloredGlass, useCache);
            if (fbo == null) {
                active = false;
                return;
            }
            // This must follow ensureAtlas, which sets the layout it compares against. It turns
            // the cache off when no cache atlas exists.
            useCache = prepareTerrainCacheFrame(n, coloredGlass, useCache);
            // Game tick for the per-tile cache refresh; Long.MIN_VALUE (no level)
            // forces a full re-render.
            currentGameTick = mc.level != null ? mc.level.getGameTime() : Long.MIN_VALUE;

            ViewArea va = ((LevelRendererSectionsAccessor) lr).omegaflashlight$getViewArea();
            if (va == null) {
                active = false;
                return;
            }
            ViewAreaInvoker vai = (ViewAreaInvoker) va;

            // Capture the current framebuffer, viewport and unit-0 texture to restore afterwards.
            omegaPrevFbo = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
            GL11.glGetIntegerv(GL11.GL_VIEWPORT, omegaPrevViewport);
            omegaPrevTex0 = RenderSystem.getShaderTexture(0);
            omegaBindCaptured = true;
            RenderSystem.setShaderTexture(0, InventoryMenu.BLOCK_ATLAS);

            fbo.bindWrite(true);

            RenderType[] layers = {RenderType.solid(), RenderType.cutoutMipped(), RenderType.cutout()};
            EntityRenderDispatcher disp = mc.getEntityRenderDispatcher();

            // Uncompiled sections are force-compiled, a bounded number per frame.
            passDispatcher = lr.getSectionRenderDispatcher();
            passRegionCache = passDispatcher != null ? new RenderRegionCache() : null;
            forcedCompileBudget = MAX_FORCED_COMPILES_PER_FRAME;

            renderAllSources(mc, vai, disp, layers, coloredGlass, fancy, pt, camX, camY, camZ,
                    useCache, currentGameTick, n);

            if (coloredGlass && tintFbo != null) {
                debugReadbackTint(false);
            }

            passDispatcher = null;
            passRegionCache = null;

            // Results are published only after every tile has rendered. A throw goes to fail,
            // which leaves active false.
            publishPassResult(n);

            recordPassProfiling(n);
        } catch (Throwable t) {
            // Any error sets the static enabled flag to false, so every later pass returns at
            // once.
            fail(t);
        } finally {
            // Always restore the previous framebuffer, viewport and unit-0 texture.
            if (omegaBindCaptured) {
                GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, omegaPrevFbo);
                GL11.glViewport(omegaPrevViewport[0], omegaPrevViewport[1],
                        omegaPrevViewport[2], omegaPrevViewport[3]);
                RenderSystem.setShaderTexture(0, omegaPrevTex0);
            }
            FlashlightProfiler.end(FlashlightProfiler.Section.SHADOW_TOTAL, omegaProfTotal);
        }
    }

    /**
     * Renders source {@code idx} into grid tile {@code idx}: light matrices,
     * terrain, entities, particles and weather.
     */
    private void renderOneSource(Minecraft mc,
                                 ViewAreaInvoker vai, EntityRenderDispatcher disp,
                                 FlashlightCollector.Light light, int idx, RenderType[] layers,
                                 boolean coloredGlass, float pt,
                                 double camX, double camY, double camZ, boolean useCache, long currentGameTick) {
        Vec3 origin = light.origin;
        Vec3 dir = light.dir;
        int mode = light.mode;

        // The eye is placed relative to the camera, so the float matrices stay small. Terrain
        // sections and entities are translated by the same camera offset.
        double exRel = origin.x - camX;
        double eyRel = origin.y - camY;
        double ezRel = origin.z - camZ;
        // Example: an outer angle of 30 degrees gives 30*2+14 = 74 degrees. Any outer angle above
        // 53 degrees hits the 120-degree cap.
        float fovDeg = Math.min(120f, Flashlight.outerAngleDeg(mode) * 2f + 14f);
        float near = 0.05f;
        // The far plane covers the beam range plus 4 blocks and is never under 20. For example,
        // range 16 at lampMul 2 gives 36.
        float far = Math.max(20f, Flashlight.range(mode) * light.lampMul + 4f);

        Matrix4f proj = scratchProj.setPerspective((float) Math.toRadians(fovDeg), 1F, near, far);
        float upx, upy, upz;
        // setLookAt needs an up vector that is not parallel to the view direction. When |dir.y|
        // exceeds 0.95 (within about 18 degrees of vertical for a unit direction), world +Z is
        // used instead of +Y.
        if (Math.abs(dir.y) > 0.95) {
            upx = 0;
            upy = 0;
            upz = 1;
        } else {
            upx = 0;
            upy = 1;
            upz = 0;
        }
        Matrix4f view = scratchView.setLookAt(
                (float) exRel, (float) eyRel, (float) ezRel,
                (float) (exRel + dir.x), (float) (eyRel + dir.y), (float) (ezRel + dir.z),
                upx, upy, upz);
        Matrix4f vp = lightVP[idx].set(proj).mul(view);
        // Each light takes 16 consecutive floats in JOML's column-major order, starting at idx*16.
        vp.get(lightVPFlat, idx * 16);
        lightNear[idx] = near;
        lightFar[idx] = far;
        Vector3f nd = scratchDir.set((float) dir.x, (float) dir.y, (float) dir.z).normalize();
        lightDirFlat[idx * 3] = nd.x;
        lightDirFlat[idx * 3 + 1] = nd.y;
        lightDirFlat[idx * 3 + 2] = nd.z;
        float fovRad = (float) Math.toRadians(fovDeg);
        // This is the world width of one texel at the far plane. Far 36 with a 90-degree fov gives
        // 2*36*tan(45°)/2048 ≈ 0.035 blocks at tileRes 2048.
        texelWorld[idx] = (2f * far * (float) Math.tan(fovRad * 0.5F)) / tileRes;
        lightInWater[idx] = light.inWater ? 1f : 0f;

        // Tiles fill the grid row by row. With 3 columns, source 4 lands at column 1, row 1, i.e.
        // pixel (tileRes, tileRes).
        int col = idx % atlasCols;
        int row = idx / atlasCols;
        int vx = col * tileRes;
        int vy = row * tileRes;
        // These are stored before terrain runs, so reassertSodiumShadowTarget can restore this
        // tile's viewport during the backend's draw.
        sodiumTileX = vx;
        sodiumTileY = vy;

        fbo.bindWrite(false);
        GL11.glViewport(vx, vy, tileRes, tileRes);
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);

        // A tile served from the cache keeps its content; otherwise clear it.
        if (!terrainTileWithinCache(idx, origin, nd, mode, light.lampMul, useCache, currentGameTick)) {
            clearTerrainTile(vx, vy, coloredGlass);
        }

        // With an external shader pipeline the tile is still cleared and its matrices are still
        // published, but nothing is drawn into it.
        if (FlashlightCompat.externalShaderPipelineActive()) return;

        // ---- terrain, through the active backend.
        TerrainSourceView tv = new TerrainSourceView(mc, vai, idx, vx, vy, layers, coloredGlass, useCache, currentGameTick, view, proj, nd, origin, mode, light.lampMul, far, fovDeg, camX, camY, camZ);
        backend().renderSourceTerrain(this, tv);

        // ---- entities, drawn into the same atlas tile.
        if (passFancy && mc.level != null) {
            long omegaProfEnt = FlashlightProfiler.begin();
            GL11.glViewport(vx, vy, tileRes, tileRes);
            // Vanilla blob shadows are switched off so they do not write into the depth tile. The
            // finally block switches them back on.
            disp.setRenderShadow(false);
            RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
            // Render with the tile's perspective as projection and the light view
            // on the model-view stack.
            RenderSystem.backupProjectionMatrix();
            RenderSystem.setProjectionMatrix(proj, VertexSorting.ORTHOGRAPHIC_Z);
            Matrix4fStack mvStack = RenderSystem.getModelViewStack();
            mvStack.pushMatrix();
            try {
                mvStack.mul(view);
                RenderSystem.applyModelViewMatrix();

                if (shadowBuffers == null) {
                    shadowBuffers = MultiBufferSource.immediate(new ByteBufferBuilder(256));
                }
                MultiBufferSource.BufferSource src = shadowBuffers;
                PoseStack ps = new PoseStack();

                // Squared reach with an 8-block margin beyond the far plane, compared against the
                // squared distance to avoid a square root for rejected entities.
                double reach2 = (far + 8.0) * (far + 8.0);
                double ednx = dir.x, edny = dir.y, ednz = dir.z;
                // Angular-cone cull against the light's projection half-angle.
                float cosHalf = (float) Math.cos(
                        Math.toRadians(Math.min(120.0, Flashlight.outerAngleDeg(mode) * 2.0 + 14.0) * 0.5));
                int ecnt = frameEntities.size();
                for (int ei = 0; ei < ecnt; ei++) {
                    Entity e = frameEntities.get(ei);
                    // The entity that owns the light casts no shadow into its own beam.
                    if (light.owner != null && e == light.owner) continue;
                    double ex = Mth.lerp(pt, e.xOld, e.getX());
                    double ey = Mth.lerp(pt, e.yOld, e.getY());
                    double ez = Mth.lerp(pt, e.zOld, e.getZ());
                    // The test point is the entity's interpolated position raised to half its
                    // bounding-box height.
                    double cx = ex - origin.x, cy = ey + e.getBbHeight() * 0.5 - origin.y, cz = ez - origin.z;
                    double d2 = cx * cx + cy * cy + cz * cz;
                    if (d2 > reach2) continue;
                    double dlen = Math.sqrt(d2);
                    // Wide cone margin: only entities clearly outside the cone are dropped.
                    if (dlen > 0.001 && (cx * ednx + cy * edny + cz * ednz) / dlen < (cosHalf - 0.15))
                        continue;
                    float yaw = Mth.lerp(pt, e.yRotO, e.getYRot());
                    disp.render(e, ex - camX, ey - camY, ez - camZ, yaw, pt, ps, src, disp.getPackedLightCoords(e, pt));
                    profEntities++;
                }
                // Flushing here draws the batched entities while the light matrices are still on
                // the stacks.
                src.endBatch();
            } finally {
                // Unwind the matrices and entity render state on every path.
                mvStack.popMatrix();
                RenderSystem.applyModelViewMatrix();
                RenderSystem.restoreProjectionMatrix();
                disp.setRenderShadow(true);
                RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
                RenderSystem.depthFunc(GL11.GL_LEQUAL);
                RenderSystem.disableBlend();
                FlashlightProfiler.end(FlashlightProfiler.Section.SHADOW_ENTITIES, omegaProfEnt);
            }
        }

        // ---- particles + weather.
        if (passFancy && mc.level != null && (Config.particleShadows || Config.weatherShadows)) {
            fbo.bindWrite(false);
            GL11.glViewport(vx, vy, tileRes, tileRes);
            RenderSystem.enableDepthTest();
            RenderSystem.depthFunc(GL11.GL_LEQUAL);
            RenderSystem.depthMask(true);
            RenderSystem.disableBlend();
            ParticleShadowCaster.castInto(mc, view, proj, origin, dir, far, fovDeg, idx, camX, camY, camZ, pt);
            WeatherShadowCaster.castInto(mc, view, proj, origin, dir, far, fovDeg, idx, camX, camY, camZ, pt, mc.level.getGameTime());
            RenderSystem.depthFunc(GL11.GL_LEQUAL);
            RenderSystem.disableBlend();
            RenderSystem.depthMask(true);
        }
    }

    /**
     * Vanilla terrain backend: renders this source's terrain sections into its
     * tile (or blits the cached tile), then the translucent tint pass.
     */
    public void renderVanillaSourceTerrain(TerrainSourceView v) {
        Vec3 origin = v.origin;
        Vector3f nd = v.nd;
        float far = v.far;
        float fovDeg = v.fovDeg;
        Matrix4f view = v.view;
        Matrix4f proj = v.proj;
        int vx = v.vx;
        int vy = v.vy;
        boolean coloredGlass = v.coloredGlass;
        Minecraft mc = v.mc;
        ViewAreaInvoker vai = v.vai;
        RenderType[] layers = v.layers;
        double camX = v.camX;
        double camY = v.camY;
        double camZ = v.camZ;
        if (shouldBlitCachedTerrain(v)) {
            blitCachedTerrainTile(v);
            return;                        // cached static terrain, current
        }

        // Search radius in sections: far 36 gives ceil(2.25)+1 = 4, a 9x9x9 block of 729 lookups,
        // capped by the render distance.
        int rs = Mth.ceil(far / 16.0F) + 1;
        rs = Math.min(rs, mc.options.getEffectiveRenderDistance());

        BlockPos lightBlock = BlockPos.containing(origin.x, origin.y, origin.z);
        SectionPos lsp = SectionPos.of(lightBlock);

        // Squared distance with a 24-block margin, compared against the squared distance to each
        // section centre.
        float farMargin = (far + 24f) * (far + 24f);
        // Cone cull around the light direction, widened by each section's angular radius.
        double secRadius = 8.0 * Math.sqrt(3.0); // half-diagonal of a 16^3 section
        double halfFovRad = Math.toRadians(fovDeg) * 0.5;
        // Half-angle to the frustum corners plus a small margin.
        double coneHalf = Math.atan(Math.tan(halfFovRad) * Math.sqrt(2.0))
                + Math.toRadians(4.0);
        double dnx = nd.x, dny = nd.y, dnz = nd.z;

        visibleSections.clear();
        for (int sx = -rs; sx <= rs; sx++) {
            for (int sy = -rs; sy <= rs; sy++) {
                for (int sz = -rs; sz <= rs; sz++) {
                    scratchProbe.set(
                            (lsp.x() + sx) << 4, (lsp.y() + sy) << 4, (lsp.z() + sz) << 4);
                    SectionRenderDispatcher.RenderSection s = vai.omegaflashlight$getRenderSectionAt(scratchProbe);
                    if (s == null) continue;
                    BlockPos o = s.getOrigin();
                    double scx = o.getX() + 8 - origin.x;
                    double scy = o.getY() + 8 - origin.y;
                    double scz = o.getZ() + 8 - origin.z;
                    double sd2 = scx * scx + scy * scy + scz * scz;
                    if (sd2 > farMargin) continue;
                    double sd = Math.sqrt(sd2);
                    // When the light is inside the section's sphere, asin(secRadius / sd) has no
                    // value, so such sections are always kept.
                    if (sd > secRadius) {   // light outside the section's sphere: cone test
                        double centerDot = (scx * dnx + scy * dny + scz * dnz) / sd;
                        double sectorMargin = Math.asin(secRadius / sd);
                        double allowed = coneHalf + sectorMargin;
                        // Once the allowed angle reaches pi every direction passes, and cos would
                        // stop decreasing with the angle, so the test is skipped.
                        if (allowed < Math.PI && centerDot < Math.cos(allowed)) continue;
                    }
                    // Budgeted sync compile for sections that have never been built.
                    if (passDispatcher != null && passRegionCache != null
                            && forcedCompileBudget > 0
                            && s.getCompiled() == SectionRenderDispatcher.CompiledSection.UNCOMPILED) {
                        passDispatcher.rebuildSectionSync(s, passRegionCache);
                        forcedCompileBudget--;
                    }
                    visibleSections.add(s);
                }
            }
        }

        // Solid pass: opaque occluders.
        RenderSystem.setShaderTexture(0, InventoryMenu.BLOCK_ATLAS);
        long omegaProfTerrain = FlashlightProfiler.begin();
        int cnt = visibleSections.size();
        for (int i = 0; i < cnt; i++) {
            SectionRenderDispatcher.RenderSection s = visibleSections.get(i);
            BlockPos o = s.getOrigin();
            Matrix4f mv = scratchMv.set(view).translate((float) (o.getX() - camX), (float) (o.getY() - camY), (float) (o.getZ() - camZ));
            boolean drew = false;
            for (RenderType rt : layers) {
                if (s.getCompiled().isEmpty(rt)) continue;
                VertexBuffer vb = s.getBuffer(rt);
                if (vb == null) continue;
                vb.bind();
                vb.drawWithShader(mv, proj, shadowShader);
                drew = true;
            }
            if (drew) profSections++;
        }
        VertexBuffer.unbind();
        FlashlightProfiler.end(FlashlightProfiler.Section.SHADOW_TERRAIN, omegaProfTerrain);

        if (coloredGlass && tintFbo != null) {
            // Copy the terrain depth into the tint atlas so translucent blocks are
            // depth-tested against the opaque occluders.
            blitTile(fbo, tintFbo, vx, vy, GL11.GL_DEPTH_BUFFER_BIT);
            tintFbo.bindWrite(true);
            GL11.glViewport(vx, vy, tileRes, tileRes);
            RenderSystem.depthMask(false); // translucency must not write depth
            RenderSystem.enableDepthTest();
            RenderSystem.depthFunc(GL11.GL_LEQUAL);
            // Multiply RGB into the white-cleared target; alpha keeps the minimum.
            RenderSystem.enableBlend();
            // For RGB, src*DST_COLOR + dst*0 multiplies each pane's color into the white-cleared
            // target, so stacked panes combine. For alpha, GL_MIN ignores the factors and keeps
            // the lowest value.
            RenderSystem.blendFuncSeparate(
                    GlStateManager.SourceFactor.DST_COLOR, GlStateManager.DestFactor.ZERO,
                    GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE);
            GL20.glBlendEquationSeparate(GL14.GL_FUNC_ADD, GL14.GL_MIN);
            RenderType tl = RenderType.translucent();
            int tintSectionCount = visibleSections.size();
            for (int i = 0; i < tintSectionCount; i++) {
                SectionRenderDispatcher.RenderSection s = visibleSections.get(i);
                if (s.getCompiled().isEmpty(tl)) continue;
                VertexBuffer vb = s.getBuffer(tl);
                if (vb == null) continue;
                BlockPos o = s.getOrigin();
                Matrix4f mv = scratchMv.set(view).translate((float) (o.getX() - camX), (float) (o.getY() - camY), (float) (o.getZ() - camZ));
                vb.bind();
                vb.drawWithShader(mv, proj, shadowTintShader);
            }
            VertexBuffer.unbind();
            // The blend equation was set directly through GL, so it is put back to ADD by hand.
            GL20.glBlendEquationSeparate(GL14.GL_FUNC_ADD, GL14.GL_FUNC_ADD);
            RenderSystem.disableBlend();
            RenderSystem.depthMask(true);
            RenderSystem.defaultBlendFunc();
            fbo.bindWrite(true); // re-bind the depth atlas for entities/casters
        }

        // Snapshot this tile into the static-terrain cache.
        storeTerrainTileToCache(v);
        profTerrainRendered++;
    }

    // ════ backend toolkit, shared with the terrain backends ════
    public boolean prepareTerrainCacheFrame(int n, boolean coloredGlass, boolean useCache) {
        staggerConsumed = false;
        if (useCache && cacheFbo == null) useCache = false; // no cache atlas allocated
        // A change in grid, tile size, light count or tint mode drops every cached tile. A change
        // in n alone also invalidates, even though the atlas layout stays at capacity.
        boolean layoutChanged = atlasCols != cacheCols || atlasRows != cacheRows
                || tileRes != cacheTileRes || n != cacheN || coloredGlass != cacheColored;
        // The cache atlases are freed while the cache is off, so after it turns back on no stored
        // tile is trusted.
        boolean cacheTurnedOn = useCache && !cacheWasOn;
        if (layoutChanged || cacheTurnedOn) {
            for (int i = 0; i < cacheValid.length; i++) cacheValid[i] = false;
        }
        cacheCols = atlasCols; cacheRows = atlasRows; cacheTileRes = tileRes;
        cacheN = n; cacheColored = coloredGlass; cacheWasOn = useCache;
        return useCache;
    }

    private boolean terrainCacheMatches(int idx, Vec3 origin, Vector3f nd, int mode, float lampMul) {
        // Position and normalized direction match within 1e-4 per component. A different mode, or
        // a lamp multiplier further off than that, forces a re-render.
        final double EPS = 1e-4;
        return Math.abs(origin.x - cacheOx[idx]) <= EPS && Math.abs(origin.y - cacheOy[idx]) <= EPS && Math.abs(origin.z - cacheOz[idx]) <= EPS
                && Math.abs(nd.x - cacheDx[idx]) <= EPS && Math.abs(nd.y - cacheDy[idx]) <= EPS && Math.abs(nd.z - cacheDz[idx]) <= EPS
                && mode == cacheMode[idx] && Math.abs(lampMul - cacheLampMul[idx]) <= EPS;
    }

    public boolean terrainTileWithinCache(int idx, Vec3 origin, Vector3f nd, int mode, float lampMul,
                                             boolean useCache, long tick) {
        // A tick of Long.MIN_VALUE means no level tick. The cache is then neither read here nor
        // written by storeTerrainTileToCache.
        if (!useCache || tick == Long.MIN_VALUE || !cacheValid[idx]) return false;
        if (!terrainCacheMatches(idx, origin, nd, mode, lampMul)) return false;
        return tick - cacheTick[idx] < Config.effectiveShadowTerrainRefreshTicks();
    }

    public boolean shouldBlitCachedTerrain(TerrainSourceView v) {
        int idx = v.idx;
        if (!v.useCache || v.currentGameTick == Long.MIN_VALUE || !cacheValid[idx]) return false;
        if (!terrainCacheMatches(idx, v.origin, v.nd, v.mode, v.lampMul)) return false;
        if (v.currentGameTick - cacheTick[idx] < Config.effectiveShadowTerrainRefreshTicks()) return true;
        // Only the first expired tile of a frame re-renders. Later expired tiles keep blitting
        // their old content until a following frame. staggerConsumed is reset once per frame in
        // prepareTerrainCacheFrame.
        if (!staggerConsumed) {
            staggerConsumed = true;
            return false; // refresh this source's terrain this frame
        }
        return true; // another expired tile already refreshes this frame
    }

    public void blitCachedTerrainTile(TerrainSourceView v) {
        int vx = v.vx;
        int vy = v.vy;
        blitTile(cacheFbo, fbo, vx, vy, GL11.GL_DEPTH_BUFFER_BIT);
        if (v.coloredGlass && tintFbo != null && cacheTintFbo != null) {
            blitTile(cacheTintFbo, tintFbo, vx, vy, GL11.GL_COLOR_BUFFER_BIT);
        }
        fbo.bindWrite(false); // the blit changed the framebuffer binding
        GL11.glViewport(vx, vy, tileRes, tileRes);
        profCacheHits++;
    }

    public void storeTerrainTileToCache(TerrainSourceView v) {
        if (!v.useCache || cacheFbo == null || v.currentGameTick == Long.MIN_VALUE) return;
        int idx = v.idx;
        int vx = v.vx;
        int vy = v.vy;
        blitTile(fbo, cacheFbo, vx, vy, GL11.GL_DEPTH_BUFFER_BIT);
        if (v.coloredGlass && tintFbo != null && cacheTintFbo != null) {
            blitTile(tintFbo, cacheTintFbo, vx, vy, GL11.GL_COLOR_BUFFER_BIT);
        }
        boolean wasInvalid = !cacheValid[idx];
        cacheOx[idx] = v.origin.x; cacheOy[idx] = v.origin.y; cacheOz[idx] = v.origin.z;
        cacheDx[idx] = v.nd.x; cacheDy[idx] = v.nd.y; cacheDz[idx] = v.nd.z;
        cacheMode[idx] = v.mode; cacheLampMul[idx] = v.lampMul;
        // Stagger freshly stored tiles so their refreshes spread over the window.
        int window = Math.max(1, Config.effectiveShadowTerrainRefreshTicks());
        // Example with a 20-tick window: tile 3 stored fresh at tick 1000 is recorded as tick 997.
        // It then expires at tick 1017 instead of 1020, so tiles built together do not all expire
        // on one tick. Re-storing an already valid tile records the real tick.
        cacheTick[idx] = wasInvalid ? (v.currentGameTick - (idx % window)) : v.currentGameTick;
        cacheValid[idx] = true;
        fbo.bindWrite(false); // the blit changed the framebuffer binding
        GL11.glViewport(vx, vy, tileRes, tileRes);
    }

    private void clearTerrainTile(int vx, int vy, boolean coloredGlass) {
        if (coloredGlass && tintFbo != null) clearTileRect(tintFbo, vx, vy);
        clearTileRect(fbo, vx, vy);
    }

    private void clearTileRect(TextureTarget target, int vx, int vy) {
        target.bindWrite(false);
        boolean scissorWas = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        // The scissor confines the clear to this tile, so the other tiles keep their content.
        RenderSystem.enableScissor(vx, vy, tileRes, tileRes);
        RenderSystem.depthMask(true); // the depth clear needs the depth mask on
        // White color and depth 1.0 mean no tint and no occluder. The tint multiply starts from
        // this white.
        RenderSystem.clearColor(1F, 1F, 1F, 1F);
        RenderSystem.clearDepth(1.0);
        RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);
        if (!scissorWas) RenderSystem.disableScissor();
    }

    // ════ backend seams ════
    public void markInactive() {
        active = false;
    }

    public void guardLevelIdentity(Object level) {
        checkLevelIdentity(level);
    }

    public int prepareSources(Minecraft mc, float pt) {
        ensureCapacity();
        FlashlightCollector.gather(mc, pt, lights);
        // Lights past the cap stay in the list but are never rendered or counted in shadowCount.
        return Math.min(lights.size(), LightCaps.effective());
    }

    public void prepareAtlas(int n, boolean wantTint, boolean wantCache) {
        ensureAtlas(n, wantTint, wantCache);
    }

    /** Renders every visible source into its tile, after gathering the
     * per-frame entity candidates. */
    public void renderAllSources(Minecraft mc, ViewAreaInvoker vai, EntityRenderDispatcher disp,
                                 RenderType[] layers, boolean coloredGlass, boolean fancy, float pt,
                                 double camX, double camY, double camZ, boolean useCache, long currentGameTick, int n) {
        passFancy = fancy;
        frameEntities.clear();
        if (fancy && mc.level != null) {
            for (Entity e : mc.level.entitiesForRendering()) {
                if (e.isInvisible()) continue; // invisible entities cast no shadow
                frameEntities.add(e);
            }
        }
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        RenderSystem.disableBlend();

        profSections = 0;
        profEntities = 0;
        profCacheHits = 0;
        profTerrainRendered = 0;

        for (int li = 0; li < n; li++) {
            // A source that is not visible gets no draw this frame. Its tile and its per-light
            // array slots keep what was last written at that index.
            if (!FlashlightVisibility.visible(li)) continue;
            FlashlightCollector.Light light = lights.get(li);
            renderOneSource(mc, vai, disp, light, li, layers, coloredGlass, pt, camX, camY, camZ, useCache, currentGameTick);
        }
        // Cleared after the pass, so the list holds no entity references between frames.
        frameEntities.clear();
    }

    public void debugTintReadback(boolean sodium) {
        debugReadbackTint(sodium);
    }

    public void publishPassResult(int n) {
        shadowCount = n;
        active = true;
    }

    public void recordPassProfiling(int n) {
        FlashlightProfiler.recordShadow(profSections, profEntities, n, atlasW, atlasH, tileRes, false);
        FlashlightProfiler.recordShadowCache(profCacheHits, profTerrainRendered);
    }

    /** Terrain tiles rendered this pass (not served from the cache). */
    public int terrainDrawnCount() {
        return profTerrainRendered;
    }

    /** Disables the shadow renderer after an error. */
    public void failPass(Throwable t) {
        fail(t);
    }

    public TextureTarget terrainAtlas() {
        return fbo;
    }

    public TextureTarget tintAtlas() {
        return tintFbo;
    }

    public int currentTileRes() {
        return tileRes;
    }

    public void blitAtlasTile(TextureTarget src, TextureTarget dst, int vx, int vy, int mask) {
        blitTile(src, dst, vx, vy, mask);
    }

    public void incProfTerrainRendered() {
        profTerrainRendered++;
    }

    // ════ tint readback diagnostic ════
    // Reads tile 0 of the tint atlas back and logs its statistics once per path.
    private static volatile boolean tintReadbackVanillaLogged = false;
    private static volatile boolean tintReadbackSodiumLogged = false;
    private static int tintReadbackVanillaAttempts = 0;
    private static int tintReadbackSodiumAttempts = 0;
    private static final int TINT_READBACK_MAX_ATTEMPTS = 400;

    /**
     * Reads tile 0 from the atlas corner. At tileRes 2048 the buffer is 2048*2048*4 = 16 MiB,
     * allocated on every attempt.
     */
    private void debugReadbackTint(boolean sodiumPath) {
        if (!Config.debugTintAtlas || tintFbo == null || tileRes <= 0) return;
        if (sodiumPath ? tintReadbackSodiumLogged : tintReadbackVanillaLogged) return;
        try {
            int w = Math.min(tileRes, 4096), h = Math.min(tileRes, 4096);
            ByteBuffer buf = BufferUtils.createByteBuffer(w * h * 4);
            boolean scissorWasOn = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
            if (scissorWasOn) GL11.glDisable(GL11.GL_SCISSOR_TEST);
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, tintFbo.frameBufferId);
            GL11.glReadBuffer(GL30.GL_COLOR_ATTACHMENT0);
            GL11.glReadPixels(0, 0, w, h, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buf);
            if (scissorWasOn) GL11.glEnable(GL11.GL_SCISSOR_TEST);
            long total = (long) w * h, tinted = 0, near = 0, colored = 0;
            long sr = 0, sg = 0, sb = 0, sa = 0, written = 0; // mean color of written (near-glass) pixels
            int fr = -1, fg = -1, fb = -1, fa = -1, minA = 256, nr = -1, ng = -1, nb = -1; // first colored and lowest-alpha pixel
            long redDom = 0, blueDom = 0; // clearly red or clearly blue colored pixels
            for (int i = 0; i < total; i++) {
                int p = i * 4;
                int r = buf.get(p) & 0xFF, g = buf.get(p + 1) & 0xFF, b = buf.get(p + 2) & 0xFF, a = buf.get(p + 3) & 0xFF;
                // Tinted: non-white rgb. Near: alpha dropped below 250.
                boolean isTint = r < 250 || g < 250 || b < 250;
                boolean isNear = a < 250;
                if (isTint) tinted++;
                if (isNear) {
                    near++;
                    sr += r;
                    sg += g;
                    sb += b;
                    sa += a;
                    written++;
                    if (a < minA) {
                        minA = a;
                        nr = r;
                        ng = g;
                        nb = b;
                    }
                }
                if (isTint && (Math.abs(r - g) > 12 || Math.abs(g - b) > 12 || Math.abs(r - b) > 12)) {
                    colored++;
                    if (fr < 0) {
                        fr = r;
                        fg = g;
                        fb = b;
                        fa = a;
                    }
                    if (r > g + 12 && r > b + 12) redDom++;
                    if (b > r + 12 && b > g + 12) blueDom++;
                }
            }
            int attempts = sodiumPath ? ++tintReadbackSodiumAttempts : ++tintReadbackVanillaAttempts;
            // Retry until glass shows up or the attempt limit is reached.
            if (near == 0 && attempts < TINT_READBACK_MAX_ATTEMPTS) return;
            if (sodiumPath) tintReadbackSodiumLogged = true;
            else tintReadbackVanillaLogged = true;
            String meanRGBA = written > 0
                    ? String.format("(%d,%d,%d,%d)", sr / written, sg / written, sb / written, sa / written)
                    : "(none written)";
            LOGGER.info("[OmegaFlashlight][debugTintAtlas] ATLAS READBACK ({} path, after {} attempts) tile0 {}x{}: "
                            + "coloredPixels={} tintedPixels={} nearPixels(glassDepthWritten)={} / {} total. "
                            + "firstColoredRGBA={} meanWrittenRGBA={} nearestGlassRGB(minAlpha={})={} redDom={} blueDom={}. "
                            + "coloredPixels>0 == stained-glass color IS in the atlas "
                            + "(WRITE ok -> look at receiver/gate); coloredPixels==0 but nearPixels>0 == translucent drawn but color "
                            + "collapsed to gray/white (WRITE color bug); nearPixels==0 == nothing translucent reached the atlas "
                            + "(draw/gather bug).",
                    sodiumPath ? "SODIUM" : "VANILLA", attempts, w, h, colored, tinted, near, total,
                    fr < 0 ? "(none)" : String.format("(%d,%d,%d,%d)", fr, fg, fb, fa),
                    meanRGBA, minA == 256 ? -1 : minA,
                    nr < 0 ? "(none)" : String.format("(%d,%d,%d)", nr, ng, nb), redDom, blueDom);
        } catch (Throwable t) {
            LOGGER.warn("[OmegaFlashlight][debugTintAtlas] tint atlas readback failed", t);
        }
    }

    /**
     * Re-binds the active shadow (or tint) atlas and the current tile viewport
     * while a Sodium shadow pass is running.
     */
    public static void reassertSodiumShadowTarget() {
        ShadowMapRenderer r = INSTANCE;
        if (!WorldRenderState.shadowPassActive) return;
        // The tint atlas is the target while the tint sub-pass runs, otherwise the depth atlas.
        // Outside a shadow pass nothing is re-bound.
        TextureTarget target = WorldRenderState.shadowTintPassActive ? r.tintFbo : r.fbo;
        if (target == null) return;
        target.bindWrite(false);
        GL11.glViewport(r.sodiumTileX, r.sodiumTileY, r.tileRes, r.tileRes);
    }

    /**
     * Reallocates the per-light arrays when the light cap changed.
     */
    public static void ensureUploadCapacity() {
        INSTANCE.ensureCapacity();
    }

    public static boolean isActive() {
        return INSTANCE.active;
    }

    public static int resolution() {
        int r = INSTANCE.tileRes;
        // Reports 2048 until an atlas has been laid out.
        return r > 0 ? r : 2048;
    }

    /**
     * Binds the shadow depth atlas to sampler 5 while the pass is active.
     */
    public static void bindTexture() {
        if (!INSTANCE.active || INSTANCE.fbo == null) return;
        RenderSystem.setShaderTexture(5, INSTANCE.fbo.getDepthTextureId());
    }

    /**
     * The shadow atlas depth texture id, or 0 when inactive.
     */
    public static int depthTexId() {
        return INSTANCE.active && INSTANCE.fbo != null ? INSTANCE.fbo.getDepthTextureId() : 0;
    }

    /**
     * The colored-tint atlas color texture id. Gated on {@link #active} and a
     * live {@code tintFbo}; 0 otherwise.
     */
    public static int colorTexId() {
        return INSTANCE.active && INSTANCE.tintFbo != null
                ? INSTANCE.tintFbo.getColorTextureId() : 0;
    }

    /**
     * Binds the colored-tint atlas to sampler 6. Gated on {@link #active} and a
     * live {@code tintFbo}.
     */
    public static void bindColorTexture() {
        if (!INSTANCE.active || INSTANCE.tintFbo == null) return;
        RenderSystem.setShaderTexture(6, INSTANCE.tintFbo.getColorTextureId());
    }

    public static int shadowCount() {
        return INSTANCE.shadowCount;
    }

    public static float[] lightVPFlat() {
        return INSTANCE.lightVPFlat;
    }

    public static float[] lightNear() {
        return INSTANCE.lightNear;
    }

    public static float[] lightFar() {
        return INSTANCE.lightFar;
    }

    public static float[] lightDirFlat() {
        return INSTANCE.lightDirFlat;
    }

    public static float[] texelWorldArr() {
        return INSTANCE.texelWorld;
    }

    public static float[] lightInWaterArr() {
        return INSTANCE.lightInWater;
    }

    public static int atlasCols() {
        return INSTANCE.atlasCols;
    }

    public static int atlasRows() {
        return INSTANCE.atlasRows;
    }

    public static int atlasWidth() {
        return INSTANCE.atlasW;
    }

    public static int atlasHeight() {
        return INSTANCE.atlasH;
    }

    public static int tileResolution() {
        return INSTANCE.tileRes;
    }

    public static void applyUniforms(ShaderInstance shader) {
        if (shader == null) return;
        INSTANCE.ensureCapacity(); // float arrays must cover the live capacity
        UniformRefs u;
        // WeakHashMap is not thread-safe, so the lookup and insert hold its lock together.
        synchronized (UNIFORM_CACHE) {
            u = UNIFORM_CACHE.get(shader);
            if (u == null) {
                u = new UniformRefs(shader);
                UNIFORM_CACHE.put(shader, u);
            }
        }
        // The on flag is uploaded even while inactive, so shaders see 0. The other uniforms keep
        // whatever was last uploaded.
        if (u.on != null) {
            u.on.set(INSTANCE.active ? 1 : 0);
            u.on.upload();
        }
        if (INSTANCE.active) {
            int n = INSTANCE.shadowCount;
            setU(u.count, n);
            setU(u.lightVP, INSTANCE.lightVPFlat);
            setU(u.lightNear, INSTANCE.lightNear);
            setU(u.lightFar, INSTANCE.lightFar);
            setU(u.lightDir, INSTANCE.lightDirFlat);
            setU(u.texelWorld, INSTANCE.texelWorld);
            setU(u.inWater, INSTANCE.lightInWater);
            setU(u.atlasCols, INSTANCE.atlasCols);
            setU(u.atlasRows, INSTANCE.atlasRows);
            // Avoids a division by zero before the first atlas layout.
            setU(u.texelU, INSTANCE.atlasW > 0 ? 1F / INSTANCE.atlasW : 0F);
            setU(u.texelV, INSTANCE.atlasH > 0 ? 1F / INSTANCE.atlasH : 0F);
            setU(u.texel, INSTANCE.tileRes > 0 ? 1F / INSTANCE.tileRes : 0F);
            setU(u.shadowPcf, samplingPcfTaps());
            if (u.tintOn != null) {
                // On only while a tint atlas exists to sample.
                u.tintOn.set(Config.flashlightColoredGlass && colorTexId() != 0 ? 1 : 0);
                u.tintOn.upload();
            }
        }
    }

    private static void setU(Uniform u, int v) {
        if (u != null) {
            u.set(v);
            u.upload();
        }
    }

    private static void setU(Uniform u, float v) {
        if (u != null) {
            u.set(v);
            u.upload();
        }
    }

    private static void setU(Uniform u, float[] v) {
        if (u != null) {
            u.set(v);
            u.upload();
        }
    }

    /**
     * Leaves the read and draw framebuffers bound to src and dst. Every caller re-binds its target
     * and viewport afterwards.
     */
    private void blitTile(TextureTarget src, TextureTarget dst, int vx, int vy, int mask) {
        // An enabled scissor would clip the blit; disable it for the copy.
        boolean scissorWasOn = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        if (scissorWasOn) GL11.glDisable(GL11.GL_SCISSOR_TEST);
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, src.frameBufferId);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, dst.frameBufferId);
        int x1 = vx + tileRes;
        int y1 = vy + tileRes;
        // Source and destination rectangles are identical because all atlases share one layout.
        // Depth blits require GL_NEAREST filtering.
        GL30.glBlitFramebuffer(vx, vy, x1, y1, vx, vy, x1, y1, mask, GL11.GL_NEAREST);
        if (scissorWasOn) GL11.glEnable(GL11.GL_SCISSOR_TEST);
    }

    private void fail(Throwable t) {
        enabled = false;
        active = false;
        // Never leave the shadow atlas bound after an error: re-bind the main target.
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc != null && RenderSystem.isOnRenderThread()) {
                // The main target is re-bound so the frame after an error does not draw into the
                // shadow atlas. Any failure while doing so is swallowed so the error is still
                // logged.
                mc.getMainRenderTarget().bindWrite(true);
            }
        } catch (Throwable ignored) {
        }
        LOGGER.error("[OmegaFlashlight] Flashlight shadow-map renderer disabled after error", t);
    }
}
