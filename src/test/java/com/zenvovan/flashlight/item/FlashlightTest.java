package com.zenvovan.flashlight.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.boot.HostRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The flashlight from the starter kit: its menu, the G key, Shift+scroll, swapped controls and battery drain. */
class FlashlightTest {

    private static HostRunner start(Path dir, String config) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/omegaflashlight-startup.toml"), config);
        return HostRunner.start("--run-dir", dir.toString());
    }

    /** The battery damages of the flashlight in the given inventory line prefix, and whether it is on: "1000/0 on". */
    private static String state(HostRunner h, String slot) {
        String line = h.run("inventory").lines().filter(l -> l.startsWith("[INV] " + slot + ": 1 omegaflashlight:flashlight"))
                .findFirst().orElseThrow();
        Matcher m = Pattern.compile(" minecraft:damage=(\\d+)").matcher(line);
        StringBuilder b = new StringBuilder();
        while (m.find()) b.append(b.isEmpty() ? "" : "/").append(m.group(1));
        return b + (line.contains("flashlight_on=true") ? " on" : " off");
    }

    @Test
    void menuTakesBatteriesAndLampOnlyAndKeepsThem(@TempDir Path dir) throws Exception {
        try (HostRunner h = start(dir, "")) {
            h.run("give small_battery", "give minecraft:red_dye");
            assertTrue(h.run("use").contains("[MENU] opened omegaflashlight:flashlight_menu #1 \"Flashlight\" screen FlashlightScreen"));
            // Both battery slots are full: the small battery (hotbar 1 = menu 31) stays.
            assertFalse(h.run("click 31 shift", "menu").contains("[MENU] slot 0: 1 omegaflashlight:small"));
            // Out of the flashlight: hotbar end first; in: the battery to slot 0, the dye nowhere.
            String moved = h.run("click 0 shift", "click 31 shift", "click 2 shift", "click 32 shift", "menu");
            assertTrue(moved.contains("[MENU] slot 0: 1 omegaflashlight:small_battery"), moved);
            assertTrue(moved.contains("[MENU] slot 32: 1 minecraft:red_dye"), moved);
            assertTrue(moved.contains("[MENU] slot 37: 1 omegaflashlight:basic_lamp"), moved);
            assertTrue(moved.contains("[MENU] slot 38: 1 omegaflashlight:medium_battery"), moved);
            // Clicks: a battery and the dye do not go into the lamp slot, the lamp not into a battery slot.
            String clicks = h.run("click 38", "click 2", "click 38", "click 32", "click 1", "click 32", "click 37", "click 1", "click 2");
            assertTrue(clicks.contains("[CLICK] slot 2 left carried 1 omegaflashlight:medium_battery"), clicks);
            assertTrue(clicks.contains("[CLICK] slot 1 left carried 1 minecraft:red_dye"), clicks);
            assertTrue(clicks.contains("[CLICK] slot 1 left carried 1 omegaflashlight:basic_lamp"), clicks);
            assertTrue(clicks.contains("[CLICK] slot 2 left carried 0"), clicks);

            String contents = "flashlight_contents=[1 omegaflashlight:small_battery {minecraft:max_damage=2400, minecraft:damage=0},"
                    + " 1 omegaflashlight:medium_battery {minecraft:max_damage=7200, minecraft:damage=0}, 1 omegaflashlight:basic_lamp]";
            h.run("close");
            assertTrue(h.run("inventory").contains(contents));
            String reopened = h.run("use", "menu");
            assertTrue(reopened.contains("[MENU] slot 0: 1 omegaflashlight:small_battery"), reopened);
            assertTrue(reopened.contains("[MENU] slot 2: 1 omegaflashlight:basic_lamp"), reopened);

            // Another player's menu opens on that player's side only.
            String other = h.run("close", "player add Bob 2 64 2", "as Bob give flashlight", "as Bob use", "screen");
            assertTrue(other.contains("[USE] Bob -> SUCCESS") && !other.contains("[MENU] opened") && other.contains("[SCREEN] none"), other);
        }
    }

    @Test
    void drainsBatteryOneFirstWhileHeldOrWornAndTurnsOffWhenEmpty(@TempDir Path dir) throws Exception {
        try (HostRunner h = start(dir, "batteryDrainPerTick = 1000\n")) {
            h.run("key G", "tick 1");
            assertEquals("1000/0 on", state(h, "*0"));
            h.run("tick 7");
            assertEquals("7200/800 on", state(h, "*0"));
            // In the inventory but not in a hand: no drain.
            h.run("slot 1", "tick 3");
            assertEquals("7200/800 on", state(h, "0"));
            h.run("slot 0", "offhand", "tick 1");
            assertEquals("7200/1800 on", state(h, "40"));
            h.run("offhand", "wear", "tick 1");
            assertEquals("7200/2800 on", state(h, "39"));
            // Charge but no lamp: stays on without draining.
            h.run("wear", "use", "click 2 shift", "close", "tick 3");
            assertEquals("7200/2800 on", state(h, "*0"));
            h.run("use", "click 38 shift", "close", "tick 4");
            assertEquals("7200/6800 on", state(h, "*0"));
            h.run("tick 1");
            assertEquals("7200/7200 off", state(h, "*0"));
        }
    }

    @Test
    void gTogglesTheFirstFlashlightAndShiftScrollCyclesFocus(@TempDir Path dir) throws Exception {
        try (HostRunner h = start(dir, "")) {
            assertFalse(h.run("slot 1", "key G", "tick 1").contains("[PACKET]"));
            String worn = h.run("slot 0", "wear", "key G", "tick 1");
            assertTrue(worn.contains("[PACKET] omegaflashlight:c2s_flashlight_action (1 bytes) C2SFlashlightAction[action=TOGGLE]"), worn);
            assertTrue(worn.contains("[SOUND] omegaflashlight:flashlight_switch"), worn);
            // An empty flashlight in the main hand comes first: it goes on, and off again at once (no charge); the worn one stays on.
            String inv = h.run("give flashlight", "key G", "tick 1", "inventory");
            assertTrue(inv.contains("[INV] *0: 1 omegaflashlight:flashlight {omegaflashlight:flashlight_on=false}"), inv);
            assertTrue(inv.contains("flashlight_on=true}, offhand"), inv);

            assertTrue(h.run("scroll -1").contains("[SCROLL] -1.0 hotbar slot 1"));
            h.run("slot 0", "key SHIFT down");
            String focus = h.run("scroll -1", "scroll -1", "scroll 1");
            assertTrue(focus.contains("[SOUND] omegaflashlight:flashlight_mode"), focus);
            assertTrue(focus.contains("[ACTIONBAR] Focus: Wide\n[SCROLL] -1.0 cancelled\n[PACKET]"), focus);
            assertTrue(focus.contains("[ACTIONBAR] Focus: Wider\n"), focus);
            assertTrue(focus.contains("[ACTIONBAR] Focus: Narrow\n"), focus);
            assertTrue(h.run("inventory").contains("flashlight_mode=0"));
            // An open screen gets the wheel; a worn flashlight alone still cycles.
            String screen = h.run("use", "scroll 1", "close");
            assertTrue(screen.contains("[SCROLL] 1.0 to screen") && !screen.contains("CYCLE_MODE"), screen);
            assertTrue(h.run("slot 1", "scroll 1").contains("[ACTIONBAR] Focus: Wide"));
            assertTrue(h.run("key SHIFT up", "scroll 1").contains("[SCROLL] 1.0 hotbar slot 0"));
        }
    }

    @Test
    void swappedControlsToggleOnRightClickAndOpenTheMenuWithG(@TempDir Path dir) throws Exception {
        try (HostRunner h = start(dir, "")) {
            h.run("use", "close");
            Files.writeString(dir.resolve("config/omegaflashlight-startup.toml"), "swapFlashlightControls = true\n");
            String use = h.run("use");
            assertTrue(use.contains("[SOUND] omegaflashlight:flashlight_switch") && !use.contains("[MENU]"), use);
            assertEquals("0/0 on", state(h, "*0"));
            String g = h.run("key G", "tick 1");
            assertTrue(g.contains("C2SFlashlightAction[action=OPEN_MENU]\n[MENU] opened omegaflashlight:flashlight_menu"), g);
            // Not in the main hand, G still toggles.
            h.run("close", "offhand", "key G", "tick 1");
            assertEquals("1/0 off", state(h, "40"));
        }
    }
}
