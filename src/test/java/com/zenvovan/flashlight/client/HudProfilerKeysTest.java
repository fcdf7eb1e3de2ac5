/*
 * Drives a live host through HostRunner commands and checks the results in its printed output and
 * in GUI screenshots read back as images. The battery test writes the startup config before the
 * host starts and rewrites it while the host runs, and each rewrite shows up by the next
 * screenshot. The overlay's geometry is read from exact pixel colours at fixed coordinates. The
 * profiler test polls renders until a report appears, then toggles keys and compares the overlay
 * messages. The translation test checks the key literals in the main sources against the English
 * lang file, then checks item names in tooltips.
 */
package com.zenvovan.flashlight.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.boot.HostRunner;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The battery HUD overlay, the profiler, the ] and ' keys, and the texts of the translation keys. */
class HudProfilerKeysTest {

    /**
     * Renders a frame before taking the GUI screenshot, which the host writes into the run
     * directory under the given name and which is read from there.
     */
    private static BufferedImage gui(HostRunner h, Path dir, String name) throws IOException {
        h.run("render", "screenshot gui " + name);
        return ImageIO.read(dir.resolve(name).toFile());
    }

    /** Whether any pixel of the rectangle has the colour (alpha included). */
    private static boolean any(BufferedImage img, int x0, int y0, int x1, int y1, int argb) {
        // The rectangle is half-open, x0..x1-1 by y0..y1-1, so an empty one returns false; the
        // match is on all 32 bits, so a translucent pixel with the same RGB does not count.
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if (img.getRGB(x, y) == argb) return true;
            }
        }
        return false;
    }

    /** Which of the six segments are drawn brighter than the frame grey, e.g. "111100". */
    private static String segments(BufferedImage img, int x0, int pitch, int y, int frameGrey) {
        StringBuilder b = new StringBuilder();
        // Samples one pixel per segment at x0 + k*pitch on row y and compares only the blue byte,
        // strictly above frameGrey; with x0 17 and pitch 8 the samples fall at x 17, 25, 33, 41,
        // 49 and 57.
        for (int k = 0; k < 6; k++) b.append((img.getRGB(x0 + k * pitch, y) & 0xFF) > frameGrey ? '1' : '0');
        return b.toString();
    }

    @Test
    void batteryOverlayShowsChargeInTheChosenStyleAndScale(@TempDir Path dir) throws Exception {
        Path config = dir.resolve("config/omegaflashlight-startup.toml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "batteryDrainPerTick = 1000\noverlayScale = 1.0\n");
        try (HostRunner h = HostRunner.start("--run-dir", dir.toString())) {
            // 9400 of 14400 left: 65%, ceil(0.65 * 6) = 4 segments, the fourth pulsing.
            h.run("key G", "tick 5");
            BufferedImage img = gui(h, dir, "default.png");
            // The frame spans x 8 to 71 and y 200 to 231: its opposite corners are frame grey, and
            // the pixels just left of it, right of it and above it are fully transparent.
            assertEquals(0xFF8B8B8B, img.getRGB(8, 200));
            assertEquals(0xFF8B8B8B, img.getRGB(71, 231));
            assertEquals(0, img.getRGB(7, 200) >>> 24);
            assertEquals(0, img.getRGB(72, 231) >>> 24);
            assertEquals(0, img.getRGB(8, 199) >>> 24);
            assertEquals("111100", segments(img, 17, 8, 215, 0x8B));
            assertEquals(0xFFFFFFFF, img.getRGB(14, 204));
            assertFalse(any(img, 72, 190, 200, 240, 0xFFFFFFFF));

            // Switching to slot 1 removes the overlay, so no frame-grey pixel is left anywhere in
            // the lower-left region.
            h.run("slot 1");
            assertFalse(any(gui(h, dir, "none.png"), 0, 190, 200, 240, 0xFF8B8B8B));

            Files.writeString(config, "batteryDrainPerTick = 1000\noverlayStyle = \"MINIMAL\"\noverlayShowPercent = true\n"
                    + "overlayPercentPosition = \"RIGHT\"\noverlayScale = 2.0\n");
            h.run("slot 0");
            img = gui(h, dir, "minimal.png");
            // At scale 2.0 the minimal frame covers x 8 to 135 and y 168 to 231, that is 128 by
            // 64, twice the default frame's 64 by 32, with the same left edge and bottom row.
            assertEquals(0xFF404040, img.getRGB(8, 168));
            assertEquals(0xFF404040, img.getRGB(135, 231));
            assertEquals(0, img.getRGB(136, 231) >>> 24);
            // The segment samples double as well, starting at x 26 with pitch 16, and the same
            // four of six are lit because the charge has not changed.
            assertEquals("111100", segments(img, 26, 16, 198, 0x40));
            assertTrue(any(img, 142, 190, 200, 210, 0xFFFFFFFF));
            assertFalse(any(img, 8, 168, 136, 232, 0xFFFFFFFF));

            // Without overlayPercentPosition the white text moves inside the frame and nothing
            // white is left to its right.
            Files.writeString(config, "overlayStyle = \"MINIMAL\"\noverlayShowPercent = true\noverlayScale = 2.0\n");
            img = gui(h, dir, "centre.png");
            assertTrue(any(img, 8, 168, 136, 232, 0xFFFFFFFF));
            assertFalse(any(img, 136, 160, 240, 240, 0xFFFFFFFF));
        }
    }

    @Test
    void profilerReportsOnceASecondAndKeysFlipTheirSwitches(@TempDir Path dir) throws Exception {
        try (HostRunner h = HostRunner.start("--run-dir", dir.toString())) {
            long start = System.nanoTime();
            String on = h.run("key P", "tick 1", "render");
            assertTrue(on.contains("[FlashlightProfiler] ENABLED") && on.contains("[OVERLAY] Flashlight profiler ON"), on);
            String report = "";
            while (!report.contains("binds=") && System.nanoTime() - start < 20_000_000_000L) report = h.run("render 5");
            // The poll gives up after 20 seconds, and the first report arrives no sooner than one
            // second after the profiler is enabled.
            assertTrue(System.nanoTime() - start >= 1_000_000_000L);
            assertTrue(Pattern.compile("\\[FlashlightProfiler] FPS=\\d+ frame=.*\n.*  binds=\\d+ uploads=").matcher(report).find(), report);
            BufferedImage img = gui(h, dir, "profiler.png");
            // The profiler overlay draws cyan in rows 3 to 12 and yellow in rows 13 to 32 at the
            // top left; turning the profiler off removes the cyan.
            assertTrue(any(img, 3, 3, 120, 13, 0xFF55FFFF));
            assertTrue(any(img, 3, 13, 120, 33, 0xFFFFFF55));

            String off = h.run("key P", "tick 1");
            assertTrue(off.contains("[FlashlightProfiler] DISABLED") && off.contains("[OVERLAY] Flashlight profiler OFF"), off);
            assertFalse(any(gui(h, dir, "off.png"), 3, 3, 120, 33, 0xFF55FFFF));

            // Each key is pressed twice with a tick after each press, so both states of each
            // switch are printed in order.
            String keys = h.run("key ]", "tick 1", "key ]", "tick 1", "key '", "tick 1", "key '", "tick 1");
            assertTrue(keys.contains("[OVERLAY] Beam under Iris: FORCED ON"), keys);
            assertTrue(keys.contains("[OVERLAY] Beam under Iris: gated OFF"), keys);
            assertTrue(keys.indexOf("[OVERLAY] Shadow atlas pass: OFF") < keys.indexOf("[OVERLAY] Shadow atlas pass: ON"), keys);
            assertTrue(keys.contains("[OVERLAY] Shadow atlas pass: OFF"), keys);
        }
    }

    @Test
    void everyTranslationKeyHasItsText(@TempDir Path dir) throws Exception {
        Path main = Path.of(System.getProperty("basedir", "."), "src/main");
        JsonObject lang = JsonParser.parseString(Files.readString(main.resolve("resources/assets/omegaflashlight/lang/en_us.json")))
                .getAsJsonObject();
        // Captures any double-quoted literal that starts with one of the four prefixes and a dot
        // and continues with lowercase letters, digits, underscores or dots.
        Pattern literal = Pattern.compile("\"((?:omegaflashlight|key|itemGroup|container)\\.[a-z0-9_.]+)\"");
        List<Path> sources;
        try (Stream<Path> files = Files.walk(main.resolve("java"))) {
            sources = files.filter(p -> p.toString().endsWith(".java")).toList();
        }
        for (Path source : sources) {
            Matcher m = literal.matcher(Files.readString(source));
            while (m.find()) assertTrue(lang.has(m.group(1)), m.group(1) + " in " + source);
        }
        // The item and block names, as the game shows them.
        try (HostRunner h = HostRunner.start("--run-dir", dir.toString())) {
            List<String> items = List.of("small_battery", "medium_battery", "large_battery", "basic_lamp", "improved_lamp",
                    "high_quality_lamp", "dye_table");
            for (int i = 0; i < items.size(); i++) {
                // Each item goes into slot i + 1, so slot 0 still holds the flashlight checked
                // below; a tooltip that still contains "omegaflashlight." means the name was shown
                // as a raw key.
                String name = h.run("give " + items.get(i), "slot " + (i + 1), "tooltip");
                assertFalse(name.contains("omegaflashlight."), name);
            }
            assertTrue(h.run("slot 0", "tooltip").contains("[TOOLTIP] Flashlight"));
        }
    }
}
