/*
 * Runs one real game session per test on a fresh temporary run directory, writes and reads
 * config/omegaflashlight-startup.toml around it, and reads the mod's static state by reflection
 * through the session's class loader. Screen tests parse the "screen" dump: widget finds a
 * control's line and scrolls it into view, press clicks at a fraction along its track, and click
 * also returns the screen afterwards. Sessions are opened with try-with-resources, so each one is
 * closed before the file it wrote is checked after its block.
 */
package com.zenvovan.flashlight.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.boot.HostRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The config file (load, correction, reload, presets, locks, reset), the config screen and the persisted test light. */
class ConfigFileAndScreenTest {

    /**
     * An instance field, so each test method gets its own empty directory and begins with no
     * config file unless writeConfig writes one.
     */
    @TempDir
    Path dir;

    private Path file() {
        return dir.resolve("config/omegaflashlight-startup.toml");
    }

    private void writeConfig(String toml) throws Exception {
        // The temporary directory starts empty, so the config folder has to exist before the file
        // is written.
        Files.createDirectories(file().getParent());
        Files.writeString(file(), toml);
    }

    private HostRunner start() {
        return HostRunner.start("--run-dir", dir.toString());
    }

    @Test
    void fileIsWrittenCorrectedAndReloaded() throws Exception {
        try (HostRunner host = start()) {
            // With no file present, the first start writes one with comments, range notes and
            // defaults, including the CUSTOM preset.
            String toml = Files.readString(file());
            assertTrue(toml.contains("# Flashlight color warmth: 0 = cool white, 1 = warm/incandescent. Default 0.45.\n"
                    + "# Range: 0.0 ~ 1.0\nflashlightWarmth = 0.45\n"), toml);
            assertTrue(toml.contains("qualityPreset = \"CUSTOM\""), toml);
        }
        // Deliberately bad input: rangeWide 500 is out of range, angleNarrow is a word, and
        // flickerMobs mixes a padded mixed-case id with "bad" and a number.
        writeConfig("rangeNarrow = 40\nrangeWide = 500\nangleNarrow = \"wide\"\nflickerMobs = [\"Minecraft:Zombie \", \"bad\", 5]\n"
                + "batteryMediumCapacity = 1000\n");
        try (HostRunner host = start()) {
            String warnings = host.startOutput();
            // The file is read before the batteries are registered: the starter kit's batteries have its capacity.
            assertTrue(warnings.contains("medium_battery {minecraft:max_damage=1000,"), warnings);
            assertTrue(warnings.contains("rangeWide was 500, corrected to 128.0"), warnings);
            assertTrue(warnings.contains("angleNarrow was wide, corrected to 30.0"), warnings);
            String toml = Files.readString(file());
            // The file is rewritten with the corrected values; only the string id survives in
            // flickerMobs, kept as written.
            assertTrue(toml.contains("rangeWide = 128.0") && toml.contains("angleNarrow = 30.0")
                    && toml.contains("flickerMobs = [\"Minecraft:Zombie \"]"), toml);
            String screen = host.run("key O", "tick 1", "screen");
            assertTrue(screen.contains("\"Narrow Range: 40\"") && screen.contains("\"Wide Range: 128\""), screen);
            // In memory the surviving id is lower-cased and trimmed, and "bad" is dropped.
            assertEquals(java.util.Set.of("minecraft:zombie"), get("Config", "flickerMobs"));

            // An edit on disk while the game runs reaches the cached values.
            Files.writeString(file(), Files.readString(file()).replace("rangeNarrow = 40.0", "rangeNarrow = 64.0"));
            assertTrue(host.run("close", "key O", "tick 1", "screen").contains("\"Narrow Range: 64\""));
        }
    }

    @Test
    void everyKindOfControlEditsAndSavesItsValue() throws Exception {
        try (HostRunner host = start()) {
            assertTrue(host.run("key O", "tick 1").contains("[KEY] O press"));
            click(host, "Quality Preset", 0.5);
            click(host, "Warmth", 0.75);
            click(host, "Flicker", 0.5);
            assertSaved("qualityPreset = \"LOW\"", "flashlightWarmth = 0.75", "flashlightFlickerEnabled = false");

            // One scroll step moves every row by 24 pixels, which the next assertion checks.
            int y = y(host, "Quality Preset");
            host.run("scroll -1");
            assertEquals(y - 24, y(host, "Quality Preset"));
            click(host, "Narrow Range", 0.3);
            click(host, "Beam Steps", 0.3);
            click(host, "Beam Render Scale", 0.5);
            // These three saved numbers are what the three slider positions above map to.
            assertSaved("rangeNarrow = 41.0", "volBeamSteps = 63", "volBeamRenderScale = 0.25");

            // The dependent toggles follow the shadows toggle at once; each keeps its own saved choice.
            assertEquals(false, get("Config", "particleShadows"));
            press(host, "Flashlight Shadows", 0.5);
            assertEquals(true, get("Config", "particleShadows"));
            click(host, "Particle Shadows", 0.5);
            click(host, "Flashlight Shadows", 0.5);
            press(host, "Particle Shadows", 0.5);
            // Particle Shadows is clicked once with shadows on and once, by press, with them off;
            // the field reads false while shadows are off, yet the file ends with particleShadows
            // = true.
            assertEquals(false, get("Config", "particleShadows"));
            assertEquals(false, get("Config", "flashlightColoredGlass"));
            click(host, "Shadow Map Resolution", 0.55);
            click(host, "Shadow Edge", 0.5);
            click(host, "Overlay Style", 0.5);
            click(host, "Percent Position", 0.5);
            assertSaved("flashlightShadows = false", "particleShadows = true", "shadowMapRes = 3072", "shadowPcfTaps = 1",
                    "overlayStyle = \"MINIMAL\"", "overlayPercentPosition = \"RIGHT\"");

            // Reset asks twice; the armed state runs out after 60 ticks.
            assertTrue(click(host, "Reset to Defaults", 0.5).contains("\"Click again to reset\""));
            // After 60 ticks without a second click, the label returns and the reset is disarmed.
            assertTrue(host.run("tick 60", "screen").contains("\"Reset to Defaults\""));
            click(host, "Reset to Defaults", 0.5);
            assertTrue(click(host, "Click again", 0.5).contains("\"Overlay Style: Default\""));
            // A confirmed reset writes the defaults back, for example rangeNarrow 28.0 and
            // shadowMapRes 2048.
            assertSaved("qualityPreset = \"CUSTOM\"", "rangeNarrow = 28.0", "shadowMapRes = 2048", "overlayStyle = \"DEFAULT\"");

            // From the mod list over another screen: Done goes back to that screen.
            host.run("close", "use");
            assertTrue(host.run("mods").contains("[MODS] omegaflashlight (config)"));
            assertTrue(host.run("mods config omegaflashlight").contains("[SCREEN] OmegaFlashlightConfigScreen"));
            assertTrue(click(host, "Done", 0.5).contains("[SCREEN] FlashlightScreen"));
        }
    }

    @Test
    void presetsBundleTheirValuesOnlyWhenNotCustom() throws Exception {
        // No preset is written, so the default CUSTOM applies and the effective values are the
        // written ones, except shadowPcfTaps 5, which reads 4.
        writeConfig("shadowMapRes = 3072\nvolBeamSteps = 100\nvolBeamRenderScale = 0.75\nshadowTerrainRefreshTicks = 50\nshadowPcfTaps = 5\n");
        try (HostRunner host = start()) {
            host.run("key O", "tick 1");
            assertEquals(List.of(3072, 100, 0.75f, 50, 4), effective());
            // The click switches to the preset (LOW, as in the test above), whose bundled values
            // replace the custom ones.
            click(host, "Quality Preset", 0.5);
            assertEquals(List.of(1024, 8, 0.25f, 20, 1), effective());
        }
    }

    @Test
    void lockedControlsAreGreyedAndResetKeepsTheirValues() throws Exception {
        // Lock names are matched without regard to case: "RangeNarrow" locks rangeNarrow.
        writeConfig("lockedOptions = [\"RangeNarrow\", \"qualityPreset\"]\nrangeNarrow = 50.0\nqualityPreset = \"HIGH\"\nrangeWide = 60.0\n");
        try (HostRunner host = start()) {
            host.run("key O", "tick 1");
            assertTrue(click(host, "Quality Preset", 0.5).contains("\"Quality Preset: High\" inactive"));
            // Clicking a locked slider at 0.9 leaves it at 50, while the unlocked Wide Range line
            // ends without "inactive".
            String screen = click(host, "Narrow Range", 0.9);
            assertTrue(screen.contains("\"Narrow Range: 50\" inactive") && screen.contains("\"Wide Range: 60\"\n"), screen);
            click(host, "Reset to Defaults", 0.5);
            // Reset changes only unlocked values: Wide Range goes to 18, and the locked ones keep
            // 50 and HIGH.
            assertTrue(click(host, "Click again", 0.5).contains("\"Wide Range: 18\""));
            assertSaved("rangeNarrow = 50.0", "qualityPreset = \"HIGH\"", "rangeWide = 18.0");
        }
        writeConfig("lockedOptions = [\"all\"]\n");
        try (HostRunner host = start()) {
            String screens = host.run("key O", "tick 1", "screen", "scroll -30", "screen");
            for (String line : screens.lines().filter(l -> l.startsWith("[WIDGET]") && !l.endsWith("hidden")).toList()) {
                // With everything locked, a visible widget is inactive exactly when it is not
                // Done.
                assertTrue(line.endsWith("inactive") != line.contains("\"Done\""), line);
            }
        }
    }

    @Test
    void testLightIsRestoredAfterRestartUntilTheDiagnosticClearsIt() throws Exception {
        try (HostRunner host = start()) {
            host.run("/flashlight tintscene");
        }
        // Closing the session has already saved the active test light.
        assertTrue(Files.readString(file()).contains("testLightActive = true"));
        try (HostRunner host = start()) {
            assertEquals(true, get("client.FlashlightTestLight", "active"));
            assertEquals(1.0, get("client.FlashlightTestLight", "dx"));
            // The restored light lasts 30 ticks: it is still on after 29 and off after the 30th.
            host.run("tick 29");
            assertEquals(true, get("client.FlashlightTestLight", "active"));
            host.run("tick 1");
            assertEquals(false, get("client.FlashlightTestLight", "active"));
        }
        assertTrue(Files.readString(file()).contains("testLightActive = false"));
    }

    private void assertSaved(String... lines) throws Exception {
        String toml = Files.readString(file());
        // Newlines on both sides make each entry match a whole line, so the file must end with a
        // newline for its last entry to match.
        for (String line : lines) assertTrue(toml.contains("\n" + line + "\n"), line + " in\n" + toml);
    }

    private static List<Object> effective() throws Exception {
        // List equality also compares the boxed types, so these methods must return Integer and
        // Float values exactly as the expected lists hold them.
        return List.of(get("Config", "effectiveShadowMapRes()"), get("Config", "effectiveVolBeamSteps()"),
                get("Config", "effectiveVolBeamRenderScale()"), get("Config", "effectiveShadowTerrainRefreshTicks()"),
                get("Config", "effectiveShadowPcfTaps()"));
    }

    /** A static field, or a static method when the name ends in "()", of a mod class in the running session. */
    private static Object get(String cls, String member) throws Exception {
        // The session's context class loader is used, so the class comes from the running game and
        // not from this test's own loader.
        Class<?> c = Class.forName("com.zenvovan.flashlight." + cls, true, Thread.currentThread().getContextClassLoader());
        return member.endsWith("()") ? c.getMethod(member.substring(0, member.length() - 2)).invoke(null) : c.getField(member).get(null);
    }

    /** The widget's line in the screen's list, scrolled into view first when it is hidden. */
    private static Matcher widget(HostRunner host, String label) {
        String screen = host.run("screen");
        // Groups 1 to 3 are the widget's x, y and width; the height is matched but not captured.
        Matcher m = Pattern.compile("at (\\d+),(\\d+) (\\d+)x\\d+ \"" + Pattern.quote(label) + ".*").matcher(screen);
        assertTrue(m.find(), label + " in\n" + screen);
        if (!m.group().endsWith("hidden")) return m;
        // Scrolls (100 - y) / 24 rows with integer division, then looks again; for example y = 340
        // gives "scroll -10".
        host.run("scroll " + (100 - Integer.parseInt(m.group(2))) / 24);
        return widget(host, label);
    }

    private static int y(HostRunner host, String label) {
        return Integer.parseInt(widget(host, label).group(2));
    }

    /** Clicks the widget at a fraction of its slider track (as the only input line, so no reload follows it). */
    private static void press(HostRunner host, String label, double at) {
        Matcher m = widget(host, label);
        // The track is taken to run 4 pixels in from each side: with x = 10, width 200 and at =
        // 0.5, the click lands at 10 + 4 + 96 = 110, and 10 pixels below the top edge.
        double x = Integer.parseInt(m.group(1)) + 4 + at * (Integer.parseInt(m.group(3)) - 8);
        host.run("mouse click " + x + " " + (Integer.parseInt(m.group(2)) + 10));
    }

    /** Clicks the widget; returns the screen afterwards. */
    private static String click(HostRunner host, String label, double at) {
        press(host, label, at);
        // The screen dump is taken in a separate run, after the click has been handled.
        return host.run("screen");
    }
}
