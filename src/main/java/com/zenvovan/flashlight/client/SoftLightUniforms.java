/*
 * Collects the active spot lights once per frame into flat float arrays and uploads them to shader
 * uniforms. beginFrame increments frameId; the first call to activeSpotCount, ensureGathered or
 * apply in a new frame runs gather, which stores camera-relative origins, directions, range, cone
 * cosines and intensity at 10 floats per light, plus 3 colour floats per light. apply finds each
 * shader's uniforms through a weakly keyed cache. When no light and no shadow map is active, apply
 * zeroes the counts once per shader per idle period; otherwise it uploads the arrays and lets
 * ShadowMapRenderer set its own uniforms.
 */
package com.zenvovan.flashlight.client;

import com.zenvovan.flashlight.Config;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;

/**
 * Packs the active spot lights into uniform arrays and uploads them to shaders.
 */
public final class SoftLightUniforms {
    /**
     * Per light at offset i*10: 0-2 origin minus camera, 3-5 direction, 6 range times lampMul, 7
     * outer cone cosine, 8 inner cone cosine, 9 intensity. Light 2 occupies indices 20 to 29.
     */
    private static float[] SPOT_DATA = new float[LightCaps.effective() * 10];
    private static final float[] FLASH_COLOR = new float[3];
    private static float[] FLASH_COLOR_ARR = new float[LightCaps.effective() * 3];

    /**
     * The light capacity the arrays were last sized for; ensureCapacity compares it with the
     * current LightCaps value.
     */
    private static int capacity = LightCaps.effective();

    /**
     * Reallocating drops the old contents, which is why gather calls this before it writes
     * anything.
     */
    private static void ensureCapacity() {
        int cap = LightCaps.effective();
        if (cap != capacity || SPOT_DATA.length != cap * 10) {
            SPOT_DATA = new float[cap * 10];
            FLASH_COLOR_ARR = new float[cap * 3];
            capacity = cap;
        }
    }

    /**
     * Bumped by beginFrame; when it differs from cachedFrame the next reader runs gather again.
     * Only the frame is cached, so the camera position given by the first caller in a frame is
     * used for the whole frame.
     */
    static int frameId = 0;
    private static int cachedFrame = -1;

    private static int cachedSpotCount = 0;

    private static boolean anyActive = false;

    private static boolean prevActive = false;

    /**
     * Incremented each time lighting goes from active to inactive, so shaders cleared during an
     * earlier idle period are cleared again.
     */
    private static int clearGen = 1;

    public static int clearGen() { return clearGen; }

    public static boolean anyActive() { return anyActive; }

    public static int activeSpotCount(double camX, double camY, double camZ) {
        if (cachedFrame != frameId) gather(camX, camY, camZ);
        return cachedSpotCount;
    }

    private SoftLightUniforms() {}

    public static void beginFrame() {
        frameId++;
    }

    /**
     * Reused every gather; FlashlightCollector.gather fills it, and its size becomes the spot
     * count.
     */
    private static final ArrayList<FlashlightCollector.Light> LIGHTS = new ArrayList<>();

    private static void gather(double camX, double camY, double camZ) {
        ensureCapacity();
        Minecraft mc = Minecraft.getInstance();
        float pt = mc.getTimer().getGameTimeDeltaPartialTick(true);
        float flick = FlashlightFlicker.value();
        float baseIntensity = Flashlight.intensity();
        FlashlightCollector.gather(mc, pt, LIGHTS);
        int count = LIGHTS.size();
        for (int i = 0; i < count; i++) {
            FlashlightCollector.Light l = LIGHTS.get(i);
            int o = i * 10;
            SPOT_DATA[o]     = (float) (l.origin.x - camX);
            SPOT_DATA[o + 1] = (float) (l.origin.y - camY);
            SPOT_DATA[o + 2] = (float) (l.origin.z - camZ);
            SPOT_DATA[o + 3] = (float) l.dir.x;
            SPOT_DATA[o + 4] = (float) l.dir.y;
            SPOT_DATA[o + 5] = (float) l.dir.z;
            SPOT_DATA[o + 6] = Flashlight.range(l.mode) * l.lampMul;
            SPOT_DATA[o + 7] = Flashlight.cosCutoff(l.mode);
            SPOT_DATA[o + 8] = Flashlight.cosInner(l.mode);
            // Intensity is base times lamp multiplier times flicker: 2.0 × 0.5 × 0.9 gives 0.9.
            SPOT_DATA[o + 9] = baseIntensity * l.lampMul * flick;
            int c = i * 3;
            FLASH_COLOR_ARR[c]     = l.colR;
            FLASH_COLOR_ARR[c + 1] = l.colG;
            FLASH_COLOR_ARR[c + 2] = l.colB;
        }
        // Lights that are not visible get zero range and intensity so they have no effect.
        for (int i = 0; i < count; i++) {
            // Visibility is checked by the same index i, so a hidden light keeps its slot and only
            // its range and intensity are zeroed.
            if (!FlashlightVisibility.visible(i)) {
                int o = i * 10;
                SPOT_DATA[o + 6] = 0.0f;
                SPOT_DATA[o + 9] = 0.0f;
            }
        }
        cachedSpotCount = count;
        Flashlight.color(FLASH_COLOR);
        cachedFrame = frameId;
        // A running shadow map keeps the state active even when no lights were collected.
        anyActive = (count > 0) || ShadowMapRenderer.isActive();
        if (prevActive && !anyActive) clearGen++;
        prevActive = anyActive;
    }

    /**
     * Maps each shader, by identity, to the clearGen at which its counts were last zeroed, so
     * repeated calls while idle upload nothing.
     */
    private static final java.util.IdentityHashMap<ShaderInstance, Integer> CLEARED =
        new java.util.IdentityHashMap<>();

    /** Per-shader cached uniform refs, held weakly per shader instance. */
    private static final class UniformRefs {
        com.mojang.blaze3d.shaders.Uniform spotData;
        com.mojang.blaze3d.shaders.Uniform spotCount;
        com.mojang.blaze3d.shaders.Uniform lightCount;
        com.mojang.blaze3d.shaders.Uniform shadowMapOn;
        com.mojang.blaze3d.shaders.Uniform flColor;
        com.mojang.blaze3d.shaders.Uniform flColorArr;
        com.mojang.blaze3d.shaders.Uniform ambFloor;
        boolean resolved;
    }
    /**
     * Weak keys let a shader's entry disappear once nothing else holds that shader.
     */
    private static final java.util.WeakHashMap<ShaderInstance, UniformRefs> UNIFORM_CACHE =
        new java.util.WeakHashMap<>();

    /**
     * Looks up all seven uniform names once per shader; a name the shader lacks leaves its field
     * null, and every use checks for null.
     */
    private static UniformRefs refsFor(ShaderInstance shader) {
        UniformRefs r = UNIFORM_CACHE.get(shader);
        if (r == null) {
            r = new UniformRefs();
            UNIFORM_CACHE.put(shader, r);
        }
        if (!r.resolved) {
            r.spotData      = shader.getUniform("VeritySpotData");
            r.spotCount     = shader.getUniform("VeritySpotCount");
            r.lightCount    = shader.getUniform("VerityLightCount");
            r.shadowMapOn   = shader.getUniform("VerityShadowMapOn");
            r.flColor       = shader.getUniform("VerityFlashlightColor");
            r.flColorArr    = shader.getUniform("VerityFlashColor");
            r.ambFloor      = shader.getUniform("VerityAmbientFloor");
            r.resolved = true;
        }
        return r;
    }

    // Accessors; the returned arrays are reused.

    /** Ensure SPOT_DATA is filled for the current frame. Idempotent within a frame. */
    public static void ensureGathered(double camX, double camY, double camZ) {
        if (cachedFrame != frameId) gather(camX, camY, camZ);
    }

    public static float[] spotData() { return SPOT_DATA; }

    public static int spotCount() { return cachedSpotCount; }

    public static float[] flashColorArray() { return FLASH_COLOR_ARR; }

    public static float[] flashColorGlobal() { return FLASH_COLOR; }

    public static void apply(ShaderInstance shader, double camX, double camY, double camZ) {
        if (shader == null) return;
        long omegaProfT = com.zenvovan.flashlight.client.FlashlightProfiler.begin();
        try {
        if (cachedFrame != frameId) gather(camX, camY, camZ);
        UniformRefs refs = refsFor(shader);

        if (!anyActive) {
            Integer g = CLEARED.get(shader);
            // This shader was already zeroed in the current idle period, so nothing needs
            // uploading.
            if (g != null && g == clearGen) return;
            if (refs.spotCount  != null) { refs.spotCount.set(0); refs.spotCount.upload(); }
            // Clear the dynamic light count too.
            if (refs.lightCount != null) { refs.lightCount.set(0); refs.lightCount.upload(); }
            if (refs.shadowMapOn != null) { refs.shadowMapOn.set(0); refs.shadowMapOn.upload(); }
            CLEARED.put(shader, clearGen);
            return;
        }
        // Any active frame forgets which shaders were cleared, so every shader is zeroed again
        // when lights next go out.
        if (!CLEARED.isEmpty()) CLEARED.clear();

        // The dynamic light count is forced to 0 while spot data is in use.
        if (refs.lightCount != null) { refs.lightCount.set(0); refs.lightCount.upload(); }
        // Data and count are uploaded only together, so the shader never gets a count without
        // matching data.
        if (refs.spotData != null && refs.spotCount != null) {
            refs.spotData.set(SPOT_DATA);
            refs.spotData.upload();
            refs.spotCount.set(cachedSpotCount);
            refs.spotCount.upload();
            FlashlightProfiler.countUniformUpload();
        }
        if (refs.flColor != null) {
            refs.flColor.set(FLASH_COLOR[0], FLASH_COLOR[1], FLASH_COLOR[2]);
            refs.flColor.upload();
        }
        if (refs.flColorArr != null) {
            refs.flColorArr.set(FLASH_COLOR_ARR);
            refs.flColorArr.upload();
        }
        if (refs.ambFloor != null) {
            refs.ambFloor.set(Config.flashlightAmbientFloor);
            refs.ambFloor.upload();
        }
        ShadowMapRenderer.applyUniforms(shader);
        } finally {
            com.zenvovan.flashlight.client.FlashlightProfiler.end(
                com.zenvovan.flashlight.client.FlashlightProfiler.Section.SOFTLIGHT_UNIFORMS, omegaProfT);
        }
    }
}
