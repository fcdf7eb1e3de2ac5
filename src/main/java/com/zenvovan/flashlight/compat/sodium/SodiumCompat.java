package com.zenvovan.flashlight.compat.sodium;

import com.zenvovan.flashlight.compat.CompatDetection;

import net.neoforged.fml.ModList;

/**
 * Sodium detection (Sodium, Embeddium or Rubidium) and chunk-pipeline generation check.
 */
public final class SodiumCompat {

    /**
     * Cached mod-list presence result; only set once the mod list is available.
     */
    private static volatile Boolean loadedCache;
    /**
     * Evaluated once, when the class is initialised.
     */
    private static final boolean MODERN_08 = CompatDetection.modernChunkPipelinePresent();

    private SodiumCompat() {
    }

    public static boolean isPresent() {
        // Only a successful ModList answer is cached. While the mod list is null or throws, each
        // call falls back to sodiumCorePresent() and tries ModList again next time.
        Boolean c = loadedCache;
        if (c != null) return c;
        try {
            ModList ml = ModList.get();
            if (ml != null) {
                boolean loaded = ml.isLoaded(CompatDetection.MODID_SODIUM) || ml.isLoaded(CompatDetection.MODID_EMBEDDIUM) || ml.isLoaded(CompatDetection.MODID_RUBIDIUM);
                loadedCache = loaded;
                return loaded;
            }
        } catch (Throwable ignored) {
            // Mod list unavailable; fall through to the jar heuristics below.
        }
        return CompatDetection.sodiumCorePresent();
    }

    /**
     * True when {@link CompatDetection} reports the modern (0.8) chunk pipeline.
     */
    public static boolean isModernChunkPipeline() {
        return MODERN_08;
    }
}
