package com.zenvovan.flashlight.client;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

import org.slf4j.Logger;

/**
 * Live profiler for the flashlight render pipeline.
 *
 * <p>Timed sections: GATHER, SHADOW_TOTAL, SHADOW_TERRAIN, SHADOW_ENTITIES, SOFTLIGHT_UNIFORMS,
 * SHADER_APPLY_HOOK and VOLBEAM. Counters: shader binds, uniform uploads, sections rendered, entities
 * rendered, source count, atlas size, tile resolution, cache hit and terrain tiles cached/rendered.
 *
 * <p>Values are accumulated every frame; once per second the per-frame averages are written to the
 * log as two lines and stored for the HUD overlay. All hooks are no-ops while disabled.
 */
public final class FlashlightProfiler {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Master enable. False = hooks do nothing. */
    public static volatile boolean enabled = false;

    /** Whether to draw the last report into the corner HUD (default on). */
    public static volatile boolean hud = true;

    // ---------------------------------------------------------------------------------------------------
    // Timed sections. The ordinal indexes the nanos arrays.
    public enum Section {
        GATHER, SHADOW_TOTAL, SHADOW_TERRAIN, SHADOW_ENTITIES, SOFTLIGHT_UNIFORMS, SHADER_APPLY_HOOK, VOLBEAM
    }

    /**
     * The arrays are sized from Section, so a new section only needs an enum entry, and ordinals
     * index the arrays.
     */
    private static final int N = Section.values().length;
    /** Section nanos summed over the current report window. */
    private static final long[] accumNanos = new long[N];
    /** Section nanos of the current frame; {@link #frameEnd} folds them into {@link #accumNanos}. */
    private static final long[] frameNanos = new long[N];

    // Per-frame counters.
    private static int shaderBinds;
    private static int uniformUploads;
    private static int sectionsRendered;
    private static int entitiesRendered;
    /**
     * recordShadow overwrites this, while recordSources only raises it, so the frame keeps the
     * larger value.
     */
    private static int sourceCount;
    private static int atlasW;
    private static int atlasH;
    private static int tileRes;
    private static boolean cacheHit;
    private static int terrainTilesCached;
    private static int terrainTilesRendered;

    // Sums across frames in the current report window.
    private static long accShaderBinds;
    private static long accUniformUploads;
    private static long accSectionsRendered;
    private static long accEntitiesRendered;
    private static long accSourceCount;
    /**
     * The atlas and tile sizes are not averaged; the report shows the last frame's values.
     */
    private static int lastAtlasW;
    private static int lastAtlasH;
    private static int lastTileRes;
    /**
     * Counts frames that had a cache hit, not tiles.
     */
    private static long accCacheHit;
    private static long accTerrainCached;
    private static long accTerrainRendered;
    private static int frames;           // frames accumulated in this window
    private static long windowStartNanos;

    // Last report lines, drawn into the HUD when 'hud' is set.
    private static volatile String hudLine1 = "";
    private static volatile String hudLine2 = "";
    private static volatile boolean haveReport = false;

    /** Report window (nanos). */
    private static final long WINDOW_NANOS = 1_000_000_000L;

    private FlashlightProfiler() {}

    // ---------------------------------------------------------------------------------------------------
    // Enable/disable control.
    /** Toggle the profiler. Returns the new state. */
    public static boolean toggle() {
        setEnabled(!enabled);
        return enabled;
    }

    /** Explicit enable/disable; enabling resets all accumulators. */
    public static void setEnabled(boolean on) {
        // Ignoring a repeat of the current state keeps a running window from being reset.
        if (on == enabled) return;
        enabled = on;
        if (on) {
            // Enabling discards values left over from before the profiler was disabled.
            reset();
            LOGGER.info("[FlashlightProfiler] ENABLED (reporting once per second to log{})", hud ? " + HUD" : "");
        } else {
            // Disabling hides the HUD; the accumulators are left untouched until the next enable
            // resets them.
            haveReport = false;
            LOGGER.info("[FlashlightProfiler] DISABLED");
        }
    }

    /** Reset every accumulator and start a new window. */
    private static void reset() {
        for (int i = 0; i < N; i++) { accumNanos[i] = 0L; frameNanos[i] = 0L; }
        accShaderBinds = accUniformUploads = accSectionsRendered = accEntitiesRendered = 0;
        accSourceCount = 0; accCacheHit = 0;
        accTerrainCached = accTerrainRendered = 0;
        sourceCount = 0; entitiesRendered = 0; sectionsRendered = 0; uniformUploads = 0; shaderBinds = 0;
        terrainTilesCached = terrainTilesRendered = 0;
        atlasW = atlasH = tileRes = 0; cacheHit = false; lastAtlasW = lastAtlasH = lastTileRes = 0;
        frames = 0;
        windowStartNanos = System.nanoTime();
        haveReport = false;
    }

    // ---------------------------------------------------------------------------------------------------
    // Per-frame hooks.

    /** Start timing a section.
     * @return the start timestamp, or 0 when disabled. Pair with {@link #end}. */
    public static long begin() { return enabled ? System.nanoTime() : 0L; }

    /** End a section started via {@link #begin}: add the elapsed nanos to that section for the
     * current frame. No-op when disabled or when {@code start==0} (disabled at begin-time). */
    public static void end(Section section, long start) {
        if (!enabled) return;
        // A start of 0 means timing began while disabled; without this check, nanoTime() - 0 would
        // add a huge bogus duration.
        if (start == 0L) return;
        // Several begin/end pairs for one section in a frame add up.
        frameNanos[section.ordinal()] += System.nanoTime() - start;
    }

    // ---- counter bumps ----

    /** Count one shader bind this frame. */
    public static void countShaderBind() { if (!enabled) return; shaderBinds++; }

    /** Count one uniform upload this frame. */
    public static void countUniformUpload() { if (!enabled) return; uniformUploads++; }

    /** Record a shadow pass's counters. */
    public static void recordShadow(int sections, int entities, int sources, int aw, int ah, int tile, boolean hit) {
        if (!enabled) return;
        // Sections and entities add up across passes; sources, atlas, tile and hit take the last
        // pass's values.
        sectionsRendered += sections; entitiesRendered += entities; sourceCount = sources;
        atlasW = aw; atlasH = ah; tileRes = tile; cacheHit = hit;
    }

    /** Record terrain tiles served from the cache ({@code cached}) and re-rendered ({@code rendered});
     * any cached tile marks the frame as a cache hit. */
    public static void recordShadowCache(int cached, int rendered) {
        if (!enabled) return;
        terrainTilesCached += cached;
        terrainTilesRendered += rendered;
        // This only ever sets the hit flag, so a later call with zero cached tiles does not clear
        // it within the frame.
        if (cached > 0) cacheHit = true;
    }

    /** Record the light-source count, keeping the frame's maximum. */
    public static void recordSources(int sources) {
        if (!enabled) return;
        if (sources > sourceCount) sourceCount = sources;
    }

    // ---------------------------------------------------------------------------------------------------
    // Per-frame end + once-per-second report.

    /** Fold the frame's values into the window accumulators and report once the window has elapsed. */
    public static void frameEnd() {
        if (!enabled) return;
        // Fold this frame's per-frame nanos into the report accumulators.
        for (int i = 0; i < N; i++) { accumNanos[i] += frameNanos[i]; frameNanos[i] = 0L; }
        accShaderBinds += shaderBinds;
        accUniformUploads += uniformUploads;
        accSectionsRendered += sectionsRendered;
        accEntitiesRendered += entitiesRendered;
        // This sums each frame's source count, so the report shows the average per frame.
        accSourceCount += sourceCount;
        if (cacheHit) accCacheHit++;
        accTerrainCached += terrainTilesCached;
        accTerrainRendered += terrainTilesRendered;
        lastAtlasW = atlasW; lastAtlasH = atlasH; lastTileRes = tileRes;
        frames++;
        // Reset the per-frame counters for the next frame.
        shaderBinds = uniformUploads = sectionsRendered = entitiesRendered = sourceCount = 0;
        terrainTilesCached = terrainTilesRendered = 0; cacheHit = false;

        long now = System.nanoTime();
        // Report divides by frames, so it is only called with frames > 0.
        if (now - windowStartNanos >= WINDOW_NANOS && frames > 0) {
            report(now);
        }
    }

    /** Average the window: log the two summary lines, store the HUD lines, then reset the window. */
    private static void report(long now) {
        int f = frames;
        double inv = 1.0 / f;
        // ms/frame for each timed section (nanos->ms).
        double gatherMs = msAvg(Section.GATHER, inv);
        double shTotalMs = msAvg(Section.SHADOW_TOTAL, inv);
        double shTerrMs = msAvg(Section.SHADOW_TERRAIN, inv);
        double shEntMs = msAvg(Section.SHADOW_ENTITIES, inv);
        double softMs = msAvg(Section.SOFTLIGHT_UNIFORMS, inv);
        double applyMs = msAvg(Section.SHADER_APPLY_HOOK, inv);
        double volMs = msAvg(Section.VOLBEAM, inv);
        // Frame-average counters.
        long binds = Math.round(accShaderBinds * inv);
        long uploads = Math.round(accUniformUploads * inv);
        long sections = Math.round(accSectionsRendered * inv);
        long ents = Math.round(accEntitiesRendered * inv);
        long srcs = Math.round(accSourceCount * inv);
        // With 60 frames and 30 hits, 60 >= 60 is true, so exactly half counts as a hit.
        boolean cache = (accCacheHit * 2) >= f; // at least half the frames hit the cache
        long terrCached = Math.round(accTerrainCached * inv);
        long terrRendered = Math.round(accTerrainRendered * inv);

        // Live FPS and approximate frame time for context.
        Minecraft mc = Minecraft.getInstance();
        int fps = mc != null ? mc.getFps() : 0;
        // Derived from FPS rather than measured; 60 FPS gives 16.7 ms.
        double frameMs = fps > 0 ? 1000.0 / fps : 0.0;

        String l1 = String.format(
            "[FlashlightProfiler] FPS=%d frame=%.1fms | shadowTotal=%.1fms (terrain=%.1f ent=%.1f) "
            + "softUniforms=%.1fms applyHook=%.1fms volbeam=%.1fms gather=%.2fms",
            fps, frameMs, shTotalMs, shTerrMs, shEntMs, softMs, applyMs, volMs, gatherMs);
        String l2 = String.format(
            "  binds=%d uploads=%d sections=%d ent=%d srcs=%d atlas=%dx%d tile=%d cacheHit=%s cache=%d/%d",
            binds, uploads, sections, ents, srcs, lastAtlasW, lastAtlasH, lastTileRes, cache,
            terrCached, terrCached + terrRendered);

        LOGGER.info(l1);
        LOGGER.info(l2);

        // This depends on l1 starting with exactly this prefix.
        hudLine1 = l1.substring("[FlashlightProfiler] ".length());
        // trim drops the two leading spaces used to indent the log line.
        hudLine2 = l2.trim();
        haveReport = true;

        // Reset the window.
        for (int i = 0; i < N; i++) accumNanos[i] = 0L;
        accShaderBinds = accUniformUploads = accSectionsRendered = accEntitiesRendered = 0;
        accSourceCount = 0; accCacheHit = 0; accTerrainCached = accTerrainRendered = 0; frames = 0;
        // The next window starts at now, not at the previous start plus WINDOW_NANOS, so each
        // frame's overshoot is not carried over.
        windowStartNanos = now;
    }

    private static double msAvg(Section s, double invFrames) {
        // For example, 120,000,000 ns over 60 frames gives 2.0 ms.
        return accumNanos[s.ordinal()] * invFrames / 1.0e6;
    }

    // ---------------------------------------------------------------------------------------------------
    // HUD overlay: draws the last report into the top-left corner as text.

    /** RenderFrameEvent.Post — mark the end of a frame and let {@link #frameEnd()} fold + maybe report. */
    public static void onRenderFramePost(RenderFrameEvent.Post e) {
        // Runs every frame; frameEnd returns at once while disabled.
        frameEnd();
    }

    /** RenderGuiEvent.Post — draw the compact report in the top-left corner. */
    public static void onRenderGui(RenderGuiEvent.Post e) {
        if (!enabled || !hud || !haveReport) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.font == null) return;
        GuiGraphics g = e.getGuiGraphics();
        // Colours are ARGB with full alpha; the three lines sit 10 px apart.
        int x = 3, y = 3, color = 0xFFFFFF55;
        g.drawString(mc.font, "FlashlightProfiler", x, y, 0xFF55FFFF, true);
        g.drawString(mc.font, hudLine1, x, y + 10, color, true);
        g.drawString(mc.font, hudLine2, x, y + 20, color, true);
    }
}
