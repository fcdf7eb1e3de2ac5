/*
 * Probes at runtime for the rendering mods this compat layer adapts to, using class lookups,
 * loaded mixin config names and reflective calls into the Iris API, so none of those mods is
 * needed at compile time. The class probes keep no state and repeat their lookup on every call.
 * Only irisActive keeps state: it caches its reflected methods after the first successful
 * resolution and stops trying for good after any failure.
 */
package com.zenvovan.flashlight.compat;

import java.lang.reflect.Method;
import java.util.Locale;

import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;

public final class CompatDetection {

    public static final String MODID_SODIUM = "sodium";
    public static final String MODID_EMBEDDIUM = "embeddium";
    public static final String MODID_RUBIDIUM = "rubidium";

    public static final String MODID_IRIS = "iris";

    public static final String IRIS_API = "net.irisshaders.iris.api.v0.IrisApi";
    public static final String SODIUM_CLIENT_MOD = "net.caffeinemc.mods.sodium.client.SodiumClientMod";
    public static final String SODIUM_WORLD_RENDERER = "net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer";
    public static final String MODERN_PIPELINE_CLASS = "net.caffeinemc.mods.sodium.client.gl.shader.ShaderParser$ParsedShader";

    private CompatDetection() {
    }

    public static final String[] SODIUM_FAMILY_CLASSES = {
            "net.caffeinemc.mods.sodium.client.SodiumClientMod",
            "net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer",
            "net.caffeinemc.mods.sodium.neoforge.SodiumForgeMod",
            "me.jellysquid.mods.sodium.client.SodiumClientMod",
            "org.embeddedt.embeddium.impl.Embeddium",
            "org.embeddedt.embeddium.EmbeddiumMod"};

    /**
     * Loads with initialize=false so a probe never runs the target's static initializers; any
     * Throwable, including a linkage error from a partly present mod, counts as absent.
     */
    public static boolean classExists(String name) {
        try {
            Class.forName(name, false, CompatDetection.class.getClassLoader());
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean sodiumCorePresent() {
        return classExists(SODIUM_CLIENT_MOD) || classExists(SODIUM_WORLD_RENDERER);
    }

    /**
     * Returns the first name, in SODIUM_FAMILY_CLASSES order, that resolves, or null when none
     * does, so a caller can both test for and report the matching variant.
     */
    public static String sodiumFamilyClassMatch() {
        for (String n : SODIUM_FAMILY_CLASSES) {
            if (classExists(n)) return n;
        }
        return null;
    }

    public static boolean modernChunkPipelinePresent() {
        return classExists(MODERN_PIPELINE_CLASS);
    }

    public static boolean irisPresent() {
        return classExists(IRIS_API);
    }

    private static volatile boolean irisReflectResolved = false;
    private static volatile boolean irisReflectFailed = false;
    private static volatile Method irisGetInstance;
    private static volatile Method irisIsShaderPackInUse;

    /**
     * Resolves getInstance and isShaderPackInUse once, then invokes both on each call; a null
     * instance or a non-Boolean result reads as inactive. The first exception of any kind sets
     * irisReflectFailed, after which every call returns false without retrying.
     */
    public static boolean irisActive() {
        if (irisReflectFailed) {
            return false;
        }
        try {
            if (!irisReflectResolved) {
                Class<?> api = Class.forName(IRIS_API, false, CompatDetection.class.getClassLoader());
                irisGetInstance = api.getMethod("getInstance");
                irisIsShaderPackInUse = api.getMethod("isShaderPackInUse");
                // Set only after both methods are stored, so a later call that sees it true finds
                // both fields filled.
                irisReflectResolved = true;
            }
            Object instance = irisGetInstance.invoke(null);
            if (instance == null) {
                return false;
            }
            Object inUse = irisIsShaderPackInUse.invoke(instance);
            return (inUse instanceof Boolean) && (Boolean) inUse;
        } catch (Throwable t) {
            irisReflectFailed = true;
            return false;
        }
    }

    /**
     * Compares the names of registered mixin configs case-insensitively: a name starting with
     * sodium, or containing embeddium or rubidium anywhere, matches and is returned as written.
     * Null names are skipped, and null is returned when nothing matches or the mixin API throws.
     */
    public static String sodiumMixinConfigMatch() {
        try {
            for (Config cfg : Mixins.getConfigs()) {
                String n = cfg.getName();
                if (n == null) continue;
                String ln = n.toLowerCase(Locale.ROOT);
                if (ln.startsWith("sodium") || ln.contains("embeddium") || ln.contains("rubidium")) {
                    return n;
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }
}
