/*
 * Drives a booted game through HostRunner text commands and checks its printed output for the dye
 * table. The first test places a table, checks that each dye slot refuses other items, fills the
 * inputs to get a red result, types a hex colour and checks the payload and result, then takes the
 * result, reloads the world and breaks the table. The second checks the dimmed backdrop, that
 * nothing is sent before all four inputs are in, and the results from the picker, slider and
 * number fields.
 */
package com.zenvovan.flashlight.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.boot.HostRunner;

import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The dye table: block, menu, screen and the C2SDyeTableColor payload that carries the picked colour to the server. */
class DyeTableTest {
    // Empties the focused field. Mouse positions are in the 427x240 GUI, where the panel's top-left is 125,37.
    private static final String[] CLEAR_FIELD = {"press END", "press BACKSPACE", "press BACKSPACE", "press BACKSPACE",
        "press BACKSPACE", "press BACKSPACE", "press BACKSPACE"};

    @Test
    void dyeTableColoursALampAndKeepsItsItems(@TempDir Path dir) throws Exception {
        try (HostRunner host = HostRunner.start("--run-dir", dir.toString())) {
            host.run("give dye_table", "give minecraft:red_dye 3", "give minecraft:green_dye 3", "give minecraft:blue_dye 3",
                    "give improved_lamp 2", "give minecraft:stone");
            // Using the block at y 63 places the table on top of it, at 2 64 0.
            assertTrue(host.run("slot 1", "useon 2 63 0", "block 2 64 0").contains("= Block{omegaflashlight:dye_table}"));
            assertTrue(host.run("useon 2 64 0").contains("[MENU] opened omegaflashlight:dye_table_menu"));

            // Each dye slot takes its own dye only: red is refused by the green slot, stone by the blue one.
            String refused = host.run("click 34", "click 1", "click 0", "click 38", "click 2", "click 38");
            // The red dye is still carried after clicking the green slot, so that slot refused it.
            assertTrue(refused.contains("[CLICK] slot 1 left carried 3 minecraft:red_dye"), refused);
            assertTrue(refused.contains("[CLICK] slot 2 left carried 1 minecraft:stone"), refused);
            String red = host.run("click 35 shift", "click 36 shift", "click 37 shift", "menu");
            // 16711680 is 0xFF0000.
            assertTrue(red.contains("[MENU] slot 4: 1 omegaflashlight:improved_lamp {omegaflashlight:lamp_color=16711680}"), red);

            // The hex field's colour reaches the server through the payload with all 24 bits.
            host.run("render", "mouse click 250 66");
            // END then six backspaces empty up to six characters, enough for a full hex value.
            host.run(CLEAR_FIELD);
            String picked = host.run("type FEDCBA", "tick 1", "menu");
            assertTrue(picked.contains("[PACKET] omegaflashlight:c2s_dye_table_color (5 bytes)"), picked);
            // 16702650 is 0xFEDCBA, the typed value, so all three bytes arrive unchanged.
            assertTrue(picked.contains("[MENU] slot 4: 1 omegaflashlight:improved_lamp {omegaflashlight:lamp_color=16702650}\n"), picked);

            String taken = host.run("click 4", "click 39", "menu");
            assertTrue(taken.contains("[CLICK] slot 4 left carried 1 omegaflashlight:improved_lamp {omegaflashlight:lamp_color=16702650}"), taken);
            String kept = "[MENU] slot 0: 2 minecraft:red_dye\n[MENU] slot 1: 2 minecraft:green_dye\n[MENU] slot 2: 2 minecraft:blue_dye\n"
                    + "[MENU] slot 3: 1 omegaflashlight:improved_lamp\n[MENU] slot 4: 1 omegaflashlight:improved_lamp {omegaflashlight:lamp_color=16702650}\n";
            // Taking the result uses one of each dye and one lamp, 3 to 2 and 2 to 1, and slot 4
            // refills from what remains.
            assertTrue(taken.contains(kept), taken);

            // After saving and reloading, the inputs and the field's text are restored.
            String reloaded = host.run("close", "saveload", "useon 2 64 0", "tick 1", "menu", "screen");
            assertTrue(reloaded.contains(kept) && reloaded.contains("value \"FEDCBA\""), reloaded);

            String broken = host.run("break 2 64 0");
            for (String drop : new String[] {"1 omegaflashlight:dye_table", "2 minecraft:red_dye", "2 minecraft:green_dye", "2 minecraft:blue_dye",
                    "1 omegaflashlight:improved_lamp"}) {
                // Each drop must match up to its newline, so a count such as 2 can't match inside
                // 12.
                assertTrue(broken.contains("[DROP] " + drop + "\n"), broken);
            }
        }
    }

    @Test
    void pickerSliderAndFieldsSetTheResultOnlyWithAllInputs(@TempDir Path dir) throws Exception {
        try (HostRunner host = HostRunner.start("--run-dir", dir.toString())) {
            host.run("setblock 2 64 0 omegaflashlight:dye_table", "give minecraft:red_dye", "give minecraft:green_dye", "give minecraft:blue_dye",
                    "give improved_lamp", "useon 2 64 0", "click 33 shift", "click 34 shift", "click 35 shift", "render");
            // The world behind the panel is dimmed once.
            host.run("screenshot gui dim.png");
            // Pixel 60,120 lies left of the panel, which starts at x 125, so it samples the dimmed
            // backdrop.
            assertEquals(0xC0101010, ImageIO.read(dir.resolve("dim.png").toFile()).getRGB(60, 120));
            // With no lamp in, dragging and typing must send no payload.
            String notReady = host.run("mouse click 160 60", "mouse release 160 60", "mouse click 233 54", "press END", "type 9");
            assertFalse(notReady.contains("[PACKET]"), notReady);

            host.run("click 36 shift", "render");
            assertEquals(0x82F8FF, result(host, "mouse click 156 54", "mouse drag 182 80", "mouse release 182 80"));
            assertEquals(0x407A7D, result(host, "mouse click 262 101", "mouse release 262 101"));
            host.run("mouse click 233 54");
            host.run(CLEAR_FIELD);
            // Typing 255 into this field sets the top byte and keeps 7A7D, turning 0x407A7D into
            // 0xFF7A7D.
            assertEquals(0xFF7A7D, result(host, "type 255"));
            host.run("mouse click 239 88");
            host.run(CLEAR_FIELD);
            // Typing 40 scales each channel to 40 percent: 255 to 102 (0x66), 122 to 49 (0x31),
            // 125 to 50 (0x32).
            assertEquals(0x663132, result(host, "type 40"));
        }
    }

    /** The colour of the server's result lamp after these screen actions. */
    private static int result(HostRunner host, String... actions) {
        host.run(actions);
        // One tick lets the payload reach the server before the menu is printed.
        String menu = host.run("tick 1", "menu");
        // The (?s) flag lets .* span lines; without a match the whole text is left and parseInt
        // throws.
        return Integer.parseInt(menu.replaceAll("(?s).*slot 4: .*lamp_color=(\\d+).*", "$1"));
    }
}
