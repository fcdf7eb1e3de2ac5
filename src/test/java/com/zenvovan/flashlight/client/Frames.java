package com.zenvovan.flashlight.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** Reads what the host printed for a frame: uniform values and screenshot pixels. */
final class Frames {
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

    static void config(Path runDir, String toml) throws IOException {
        Files.createDirectories(runDir.resolve("config"));
        Files.writeString(runDir.resolve("config/omegaflashlight-startup.toml"), toml);
    }
}
