package com.zenvovan.flashlight.client;

import net.minecraft.util.Mth;

/**
 * The colour of a rainbow lamp (every dye): the hue turns once every {@link #CYCLE_MS}, read from
 * the clock, so the item tint and the beam show the same colour at the same moment.
 */
public final class RainbowColor {
    private static final long CYCLE_MS = 4000L;

    private RainbowColor() {}

    /** The current rainbow colour as 0xRRGGBB. */
    public static int now() {
        float hue = (System.currentTimeMillis() % CYCLE_MS) / (float) CYCLE_MS;
        return Mth.hsvToRgb(hue, 1.0f, 1.0f) & 0xFFFFFF;
    }

    /** Writes the current rainbow colour into {@code rgb} as red, green and blue in 0..1. */
    public static void now(float[] rgb) {
        int c = now();
        rgb[0] = ((c >> 16) & 0xFF) / 255f;
        rgb[1] = ((c >> 8) & 0xFF) / 255f;
        rgb[2] = (c & 0xFF) / 255f;
    }
}
