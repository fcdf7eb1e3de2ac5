// Stand-in for Minecraft's FastColor (net.minecraft.util): packed ARGB colour helpers.
package net.minecraft.util;

public final class FastColor {
    private FastColor() {}

    /**
     * This stub lacks ARGB32's alpha, multiply and lerp.
     */
    public static final class ARGB32 {
        private ARGB32() {}

        public static int red(int c) {
            return (c >> 16) & 0xFF;
        }

        public static int green(int c) {
            return (c >> 8) & 0xFF;
        }

        public static int blue(int c) {
            return c & 0xFF;
        }

        public static int color(int a, int r, int g, int b) {
            return a << 24 | r << 16 | g << 8 | b;
        }
    }
}
