package com.zenvovan.flashlight.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** Reads what the host printed for a frame: uniform values and screenshot pixels; the dark room scene. */
public final class Frames {
    private Frames() {}

    /** The values the shader's uniform last received, as the host's uniform verb printed them last in {@code out}. */
    static float[] uniform(String out, String shader, String name) {
        Matcher m = Pattern.compile("\\[UNIFORM] [a-z]+:" + Pattern.quote(shader) + " " + name + " = \\[(.*)]").matcher(out);
        String last = null;
        while (m.find()) last = m.group(1);
        if (last == null) throw new AssertionError("no " + shader + " " + name + " in:\n" + out);
        List<Float> v = new ArrayList<>();
        for (String t : last.split(", ")) {
            if (t.startsWith("0 x")) {
                for (int i = Integer.parseInt(t.substring(3)); i > 0; i--) v.add(0f);
            } else if (t.startsWith("... ")) {
                for (int i = Integer.parseInt(t.split(" ")[1]); i > 0; i--) v.add(Float.NaN);
            } else {
                v.add(Float.parseFloat(t));
            }
        }
        float[] a = new float[v.size()];
        for (int i = 0; i < a.length; i++) a[i] = v.get(i);
        return a;
    }

    /** A screenshot pixel as 0xRRGGBB. */
    static int rgb(Path png, int x, int y) throws IOException {
        return ImageIO.read(png.toFile()).getRGB(x, y) & 0xFFFFFF;
    }

    /**
     * setblock lines of a dark stone room (floor, roof, side walls, the far wall at z 9) before a player at 0.5 64 0.5
     * looking +z, with a stone pillar at x -1 z 4 and a red stained-glass block at 1 65 4 between them.
     */
    public static String[] room() {
        List<String> lines = new ArrayList<>();
        for (int x = -7; x <= 7; x++) {
            for (int z = -1; z <= 9; z++) {
                lines.add("setblock " + x + " 63 " + z + " stone");
                lines.add("setblock " + x + " 68 " + z + " stone");
                for (int y = 64; y < 68; y++) {
                    if (z == 9 || Math.abs(x) == 7 || x == -1 && z == 4) lines.add("setblock " + x + " " + y + " " + z + " stone");
                }
            }
        }
        lines.add("setblock 1 65 4 red_stained_glass");
        return lines.toArray(String[]::new);
    }

    /** In the room, the held light's spot on the far wall is bright, the wall outside it dark, and dark with the light off. */
    public static void assertSpot(Path on, Path off) throws IOException {
        int spot = rgb(on, 427, 160) & 0xFF, outside = rgb(on, 60, 240) & 0xFF, unlit = rgb(off, 427, 160) & 0xFF;
        assertTrue(spot > 200 && outside < 30 && unlit < 30, "spot " + spot + ", outside " + outside + ", light off " + unlit);
    }

    /**
     * Seen from -4.5 64 1.5, a light placed at the room's start point lights the far wall: the pillar's shadow is
     * dark beside the lit wall, and the wall behind the red glass is tinted red.
     */
    public static void assertShadowAndTint(Path side) throws IOException {
        int lit = rgb(side, 200, 150), shadow = rgb(side, 300, 240), tint = rgb(side, 110, 260);
        assertTrue((lit & 0xFF) > 200 && (shadow & 0xFF) < 30, String.format("lit %06X, shadow %06X", lit, shadow));
        assertTrue(tint >> 16 > 200 && (tint & 0xFF) < (tint >> 16) - 40, String.format("tint %06X", tint));
    }

    static void config(Path runDir, String toml) throws IOException {
        Files.createDirectories(runDir.resolve("config"));
        Files.writeString(runDir.resolve("config/omegaflashlight-startup.toml"), toml);
    }
}
