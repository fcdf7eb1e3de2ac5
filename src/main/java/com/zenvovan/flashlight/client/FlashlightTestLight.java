package com.zenvovan.flashlight.client;

import com.zenvovan.flashlight.Config;

/**
 * One static test light: it is set and cleared in memory and in the config, and restored from
 * config at load.
 */
public final class FlashlightTestLight {

    public static volatile boolean active;
    public static volatile double px, py, pz;   // position
    public static volatile double dx, dy, dz;   // direction
    public static volatile int mode;            // beam mode

    private FlashlightTestLight() {}

    /** Set the test light and persist it to the config. */
    public static void set(double px, double py, double pz, double dx, double dy, double dz, int mode) {
        FlashlightTestLight.px = px; FlashlightTestLight.py = py; FlashlightTestLight.pz = pz;
        FlashlightTestLight.dx = dx; FlashlightTestLight.dy = dy; FlashlightTestLight.dz = dz;
        FlashlightTestLight.mode = mode;
        // The light is active in memory even if persisting fails below.
        active = true;
        // Persist so the light survives a restart; config failures are ignored.
        try {
            // Both the spec values and the in-memory mirrors are written, because restore reads
            // only the mirrors.
            Config.TEST_LIGHT_ACTIVE.set(true);
            Config.TEST_LIGHT_PX.set(px); Config.TEST_LIGHT_PY.set(py); Config.TEST_LIGHT_PZ.set(pz);
            Config.TEST_LIGHT_DX.set(dx); Config.TEST_LIGHT_DY.set(dy); Config.TEST_LIGHT_DZ.set(dz);
            Config.TEST_LIGHT_MODE.set(mode);
            // Mirror the in-memory copies.
            Config.testLightActive = true;
            Config.testLightPx = px; Config.testLightPy = py; Config.testLightPz = pz;
            Config.testLightDx = dx; Config.testLightDy = dy; Config.testLightDz = dz;
            Config.testLightMode = mode;
            Config.SPEC.save();
        } catch (Throwable ignored) {}
    }

    /** Deactivate the test light and persist that. */
    public static void clear() {
        // Position, direction and mode are kept; only the active flag changes.
        active = false;
        try {
            Config.TEST_LIGHT_ACTIVE.set(false);
            Config.testLightActive = false;
            Config.SPEC.save();
        } catch (Throwable ignored) {}
    }

    /** Restore the test light from the config values; only the in-memory fields are set. */
    public static void restore() {
        try {
            // When the config says inactive, the current fields and the active flag are left as
            // they are.
            if (Config.testLightActive) {
                px = Config.testLightPx; py = Config.testLightPy; pz = Config.testLightPz;
                dx = Config.testLightDx; dy = Config.testLightDy; dz = Config.testLightDz;
                mode = Config.testLightMode;
                active = true;
            }
        } catch (Throwable ignored) {}
    }
}
