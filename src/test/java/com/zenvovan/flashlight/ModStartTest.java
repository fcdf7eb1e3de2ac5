package com.zenvovan.flashlight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.boot.HostRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod as the game loads it: registrations, config, payloads, command, and the first-login starter kit. */
class ModStartTest {

    @Test
    void startRegistersEverythingAndGivesTheStarterKit(@TempDir Path dir) throws Exception {
        try (HostRunner host = HostRunner.start("--run-dir", dir.toString())) {
            String start = host.startOutput();
            assertTrue(start.contains("registries: [data_component_type=5, sound_event=2, block=1, entity_type=1, item=8,"
                    + " block_entity_type=1, menu=2, recipe_serializer=1, creative_mode_tab=1]"), start);
            assertTrue(start.contains("[OmegaFlashlight] client setup done"), start);
            assertTrue(Files.readString(dir.resolve("config/omegaflashlight-startup.toml")).contains("spawnWithFlashlight = true"));
            assertTrue(start.contains("[RECIPE] unlocked omegaflashlight:lamp_dye"), start);

            String kit = start.substring(start.indexOf("[LOGIN]"));
            assertTrue(kit.contains("omegaflashlight:flashlight {omegaflashlight:flashlight_contents=[1 omegaflashlight:medium_battery"
                    + " {minecraft:max_damage=7200, minecraft:damage=0}, 1 omegaflashlight:medium_battery {minecraft:max_damage=7200,"
                    + " minecraft:damage=0}, 1 omegaflashlight:basic_lamp]}"), kit);

            // The creative inventory shows the mod's tab with its items in order.
            String tab = host.run("creative");
            assertTrue(tab.contains("[CREATIVE] omegaflashlight:flashlight_tab \"Omega Flashlight\""), tab);
            assertEquals(List.of("flashlight", "small_battery", "medium_battery", "large_battery", "basic_lamp", "improved_lamp",
                    "high_quality_lamp", "dye_table"), Pattern.compile("\\[CREATIVE\\] 1 omegaflashlight:(\\w+)").matcher(tab).results()
                    .map(m -> m.group(1)).toList());

            // The command and the payload are registered: both reach the server.
            assertTrue(host.run("suggest /flashlight |").contains("[SUGGEST] [clear, place, profile, remove, tintscene]"));
            assertTrue(host.run("key G", "tick 1").contains("[PACKET] omegaflashlight:c2s_flashlight_action"));

            // The weather diagnostic runs once, on the 30th server tick with a player online.
            String ticks = host.run("tick 28");
            assertFalse(ticks.contains("weatherShadow"), ticks);
            assertTrue(host.run("tick 1").contains("[OmegaFlashlight][weatherShadow] AUTO cleared test light"));
            // It leaves the weather clear: no rain sets in.
            host.run("tick 20");
            Object mc = Class.forName("net.minecraft.client.Minecraft", true, Thread.currentThread().getContextClassLoader())
                    .getMethod("getInstance").invoke(null);
            Object level = mc.getClass().getField("level").get(mc);
            assertEquals(0f, (float) level.getClass().getMethod("getRainLevel", float.class).invoke(level, 1f));

            // The kit is given once: a second login finds the flag set.
            host.run("logout", "login");
            assertFalse(host.run("inventory").contains("[INV] 1:"));
        }
    }

    @Test
    void noStarterKitWhenTurnedOff(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/omegaflashlight-startup.toml"), "spawnWithFlashlight = false\n");
        try (HostRunner host = HostRunner.start("--run-dir", dir.toString())) {
            assertFalse(host.run("inventory").contains("omegaflashlight:flashlight"));
        }
    }
}
