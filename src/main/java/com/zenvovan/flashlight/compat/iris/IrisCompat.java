/*
 * Answers whether Iris is loaded and whether a shader pack is in use, preferring the mod list and
 * caching its answer once that list exists.
 */
package com.zenvovan.flashlight.compat.iris;

import com.zenvovan.flashlight.compat.CompatDetection;

import net.neoforged.fml.ModList;

public final class IrisCompat {

    private IrisCompat() {
    }

    private static volatile Boolean loadedCache;

    public static boolean isPresent() {
        Boolean c = loadedCache;
        if (c != null) return c;
        try {
            ModList ml = ModList.get();
            if (ml != null) {
                boolean loaded = ml.isLoaded(CompatDetection.MODID_IRIS);
                loadedCache = loaded;
                return loaded;
            }
        } catch (Throwable ignored) {
        }
        // Mod list not available yet: fall back to a class probe without caching
        return CompatDetection.irisPresent();
    }

    /**
     * Short-circuits so the reflective check in CompatDetection runs only when the mod is present.
     */
    public static boolean isActive() {
        return isPresent() && CompatDetection.irisActive();
    }
}
