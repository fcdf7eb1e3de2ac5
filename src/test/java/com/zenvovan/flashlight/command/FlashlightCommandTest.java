/*
 * Checks the /flashlight subcommands end to end by sending player input to a live host through
 * HostRunner. It matches chat lines, entity dumps and the saved config in the host's output.
 * Placement cases assert on the entity's saved Mode, LampMul, LightColor and Rainbow, so they
 * follow how the mode, tier, colour and held lamp are parsed and clamped. Each test starts its own
 * host on a fresh temporary run directory.
 */
package com.zenvovan.flashlight.command;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.boot.HostRunner;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /flashlight place, remove, clear, profile and tintscene typed by the player, and the placed flashlight's saved data. */
class FlashlightCommandTest {

    @Test
    void placeParsesModeTierAndHex(@TempDir Path dir) {
        // {arguments, chat line, saved data of the one placed flashlight or null when nothing is placed}
        String[][] cases = {
            {"", "Placed a flashlight (mode 0)", "Rotation:[0.0f,0.0f],Mode:0,LampMul:1.0f,LightColor:16050643,Rainbow:0b"},
            {"MEDIUM", "Placed a flashlight (mode 1)", "Mode:1,"},
            {"7", "Placed a flashlight (mode 2)", "Mode:2,"},
            {"bogus", "Placed a flashlight (mode 0)", "Mode:0,"},
            {"1 improved", "Placed a flashlight (mode 1)", "Mode:1,LampMul:1.25f,LightColor:16050643,Rainbow:0b"},
            {"wide 3 ff8000", "Placed a flashlight (mode 2)", "Mode:2,LampMul:1.6f,LightColor:16744448,Rainbow:0b"},
            {"2 weird", "Unknown lamp tier: weird (use basic, improved or high_quality)", null},
            {"2 basic 12345", "Invalid hex colour: 12345 (use RRGGBB)", null},
        };
        try (HostRunner host = HostRunner.start("--run-dir", dir.toString())) {
            for (String[] c : cases) {
                // Clearing after each case leaves at most one placed flashlight, so each entity
                // dump reflects only that case's arguments. bogus falls back to mode 0 and 7 is
                // capped at 2. A tier of 3 gives the 1.6 multiplier, and ff8000 is 255·65536 +
                // 128·256 = 16744448.
                String out = host.run("/flashlight place " + c[0], "entities", "/flashlight clear");
                assertTrue(out.contains("[CHAT] " + c[1]), out);
                // A rejected case must leave no entity at all; an accepted one must show the
                // entity at a y beginning 65.62 together with the expected data fragment.
                assertTrue(c[2] == null ? !out.contains("[ENTITY]") : out.contains("placed_flashlight (0.5, 65.62") && out.contains(c[2]), out);
            }
            // The | marks the cursor, so completing the partial word im after a mode suggests only
            // improved.
            assertTrue(host.run("suggest /flashlight place wide im|").contains("[SUGGEST] [improved]"));
            // The mod's renderer is registered for the entity (it draws nothing).
            assertTrue(host.run("/flashlight place", "entities").contains("drawn by VerityPlacedFlashlightRenderer"));
        }
    }

    @Test
    void placeTakesTheHeldLamp(@TempDir Path dir) {
        try (HostRunner host = HostRunner.start("--run-dir", dir.toString())) {
            assertTrue(host.run("slot 5", "/flashlight place", "entities", "/flashlight clear", "slot 0")
                    .contains("Mode:0,LampMul:1.0f,LightColor:-1,Rainbow:0b"));
            // An improved lamp dyed with all 16 colours goes into the held flashlight.
            String out = host.run("give improved_lamp",
                    "craft inv:1 white_dye orange_dye magenta_dye light_blue_dye yellow_dye lime_dye pink_dye gray_dye",
                    "craft inv:2 light_gray_dye cyan_dye purple_dye blue_dye brown_dye green_dye red_dye black_dye",
                    "use", "click 2 shift", "click 33 shift", "close", "/flashlight place wide", "entities");
            // The 16 dyes give the improved lamp a mixed colour and Rainbow set, and a place
            // without a tier copies these and the lamp's 1.25 multiplier.
            assertTrue(out.contains("Mode:2,LampMul:1.25f,LightColor:9798795,Rainbow:1b"), out);
            // Naming a tier overrides the held lamp: basic resets the multiplier to 1.0, the
            // colour to the first case's default and Rainbow to off.
            assertTrue(host.run("/flashlight clear", "/flashlight place wide basic", "entities")
                    .contains("Mode:2,LampMul:1.0f,LightColor:16050643,Rainbow:0b"));
        }
    }

    @Test
    void onlyProfileWithoutOpLevel2(@TempDir Path dir) {
        try (HostRunner host = HostRunner.start("--run-dir", dir.toString(), "--op", "0")) {
            // At op level 0 each of these four subcommands fails to parse, and none of them places
            // an entity.
            for (String sub : new String[] {"place", "remove", "clear", "tintscene"}) {
                String out = host.run("/flashlight " + sub, "entities");
                assertTrue(out.contains("[CHAT] Incorrect argument for command"), out);
                assertFalse(out.contains("[ENTITY]"), out);
            }
            assertTrue(host.run("/flashlight profile on").contains("[CHAT] Flashlight profiler ON"));
            assertTrue(host.run("suggest /flashlight |").contains("[SUGGEST] [profile]"));
        }
    }

    @Test
    void removeTakesTheFlashlightInSight(@TempDir Path dir) {
        try (HostRunner host = HostRunner.start("--run-dir", dir.toString())) {
            host.run("/flashlight place", "tp 0.5 64 -30");
            assertTrue(host.run("look 180 0", "/flashlight remove").contains("[CHAT] No placed flashlight in sight"));
            // Looking away finds nothing, and facing the flashlight from 3 blocks farther back
            // also finds nothing, so the search is bounded by distance as well as direction.
            assertTrue(host.run("look 0 0", "tp 0.5 64 -33", "/flashlight remove").contains("[CHAT] No placed flashlight in sight"));
            String out = host.run("tp 0.5 64 -30", "/flashlight remove", "entities");
            assertTrue(out.contains("[CHAT] Removed the placed flashlight"), out);
            assertFalse(out.contains("[ENTITY]"), out);
        }
    }

    @Test
    void clearRemovesEveryPlacedFlashlight(@TempDir Path dir) {
        try (HostRunner host = HostRunner.start("--run-dir", dir.toString())) {
            // The second flashlight is placed hundreds of blocks away, yet clear removes both; a
            // second clear on the empty world reports 0.
            host.run("/flashlight place", "tp 500.5 64 -700.5", "/flashlight place");
            String out = host.run("/flashlight clear", "entities", "/flashlight clear");
            assertTrue(out.contains("[CHAT] Removed 2 placed flashlights"), out);
            assertFalse(out.contains("[ENTITY]"), out);
            assertTrue(out.contains("[CHAT] Removed 0 placed flashlights"), out);
        }
    }

    @Test
    void profileSwitchesTheClientProfiler(@TempDir Path dir) {
        try (HostRunner host = HostRunner.start("--run-dir", dir.toString())) {
            // With no argument, profile toggles the profiler from off to on. on when it is already
            // on still reports ON, and toggle after off turns it on again.
            assertTrue(host.run("/flashlight profile").contains("[FlashlightProfiler] ENABLED"));
            assertTrue(host.run("/flashlight profile on").contains("[CHAT] Flashlight profiler ON"));
            assertTrue(host.run("/flashlight profile off").contains("[FlashlightProfiler] DISABLED"));
            assertTrue(host.run("/flashlight profile toggle").contains("[CHAT] Flashlight profiler ON"));
        }
    }

    @Test
    void tintsceneBuildsTheSceneAndSetsTheTestLight(@TempDir Path dir) throws Exception {
        try (HostRunner host = HostRunner.start("--run-dir", dir.toString())) {
            // The stone set at 12 71 3 beforehand reads back as air, so building the scene clears
            // that block; the other block reads check the glass and stone it places.
            String out = host.run("setblock 12 71 3 stone", "tp 10.5 70 3.5", "look 45 30", "/flashlight tintscene",
                    "block 14 72 4", "block 19 73 5", "block 8 69 0", "block 12 71 3", "/flashlight place", "entities");
            assertTrue(out.contains("[CHAT] Tint test scene built"), out);
            assertTrue(out.contains("[14, 72, 4] = Block{minecraft:red_stained_glass}") && out.contains("[19, 73, 5] = Block{minecraft:stone}")
                    && out.contains("[8, 69, 0] = Block{minecraft:stone}") && out.contains("[12, 71, 3] = Block{minecraft:air}"), out);
            // The player stands at x-1 facing +X.
            assertTrue(out.contains("placed_flashlight (9.5, 71.62") && out.contains("Rotation:[-90.0f,0.0f]"), out);
            // Building the scene also writes the test light into the startup config: position x
            // 11.5 and y 71.0, direction +x, mode 1.
            String config = Files.readString(dir.resolve("config/omegaflashlight-startup.toml"));
            assertTrue(config.contains("testLightActive = true") && config.contains("testLightPx = 11.5") && config.contains("testLightPy = 71.0")
                    && config.contains("testLightDx = 1.0") && config.contains("testLightMode = 1"), config);
        }
    }

    @Test
    void placedFlashlightKeepsItsDataThroughSaveAndLoad(@TempDir Path dir) {
        try (HostRunner host = HostRunner.start("--run-dir", dir.toString())) {
            // The hex 00ff80 becomes LightColor 65408 (255·256 + 128), and the look 90 -20 is kept
            // as the Rotation.
            host.run("look 90 -20", "/flashlight place medium high_quality 00ff80");
            String out = host.run("saveload", "entities");
            // One entity is written and read back with its data unchanged; in the clamped reload
            // below, Mode=7 becomes 2 and LampMul=-2f becomes 1.0 while the colour is kept.
            assertTrue(out.contains("[SAVELOAD] 1 entities"), out);
            assertTrue(out.contains("Rotation:[90.0f,-20.0f],Mode:1,LampMul:1.6f,LightColor:65408,Rainbow:0b"), out);
            // Loaded values go through the setters' clamping.
            assertTrue(host.run("saveload Mode=7 LampMul=-2f Rainbow=true", "entities").contains("Mode:2,LampMul:1.0f,LightColor:65408,Rainbow:1b"));
        }
    }
}
