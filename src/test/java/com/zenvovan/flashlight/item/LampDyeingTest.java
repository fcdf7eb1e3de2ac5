/*
 * Drives a headless host through text commands to check basic lamps on the client and in crafting.
 * The client checks are the tooltip, the tint of each layer and the lamp_colored model property,
 * for a plain lamp and a dyed one. The crafting checks cover the lamp_dye recipe: how dye colours
 * mix, the set of dyes a lamp has taken, the rainbow tint that changes over time, and which grids
 * match at all. Each test starts its own host in a fresh temporary run directory and reads results
 * by searching the printed text. The given lamp sits in inventory slot 1, and each craft's result
 * is read from the next slot.
 */
package com.zenvovan.flashlight.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.boot.HostRunner;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Lamps: their colour on the client (tooltip, tint, model property) and the lamp_dye crafting recipe. */
class LampDyeingTest {

    @Test
    void lampShowsItsColour(@TempDir Path dir) throws Exception {
        try (HostRunner host = HostRunner.start("--run-dir", dir.toString())) {
            String plain = host.run("give basic_lamp", "slot 1", "tooltip", "tint 1", "property omegaflashlight:lamp_colored");
            // No '#' here means the uncoloured lamp shows no colour line in its tooltip.
            assertFalse(plain.contains("#"), plain);
            assertTrue(plain.contains("[TINT] layer 1 = FFFFFFFF") && plain.contains("lamp_colored = 0.0"), plain);

            String red = host.run("craft inv:1 minecraft:red_dye", "slot 2", "tooltip", "tint 0", "tint 1", "property omegaflashlight:lamp_colored");
            assertTrue(red.contains("[TOOLTIP] #B02E26 (color #B02E26)"), red);
            // Only layer 1 takes the dye, with alpha FF in front, while layer 0 stays white.
            assertTrue(red.contains("[TINT] layer 0 = FFFFFFFF") && red.contains("[TINT] layer 1 = FFB02E26"), red);
            assertTrue(red.contains("lamp_colored = 1.0"), red);
        }
    }

    @Test
    void dyesMixIntoTheLampsColour(@TempDir Path dir) throws Exception {
        try (HostRunner host = HostRunner.start("--run-dir", dir.toString())) {
            // Red B02E26 and blue 3C44AA average to (118,57,104), scaled up to their mean peak 173.
            String mixed = host.run("give basic_lamp", "craft inv:1 minecraft:red_dye minecraft:blue_dye");
            // Worked: red (176,46,38) and blue (60,68,170) average to (118,57,104). Scaling each
            // channel by 173/118 and truncating gives (173,83,152), which is AD5398 or 11359128.
            assertTrue(mixed.contains("-> 1 omegaflashlight:basic_lamp {omegaflashlight:lamp_color=11359128, omegaflashlight:lamp_dyes=18432}"), mixed);
            // The lamp's colour AD5398 counts as one dye; blue again adds no bit.
            String again = host.run("craft inv:2 minecraft:blue_dye minecraft:blue_dye");
            // Worked: the lamp (173,83,152) plus two blues sums to (293,219,492), which averages
            // to (97,73,164). The peaks 173, 170 and 170 have a mean of 171, so scaling by 171/164
            // gives (101,76,171), which is 654CAB or 6638763.
            assertTrue(again.contains("{omegaflashlight:lamp_color=6638763, omegaflashlight:lamp_dyes=18432}"), again);
        }
    }

    @Test
    void allSixteenDyesMakeARainbowLamp(@TempDir Path dir) throws Exception {
        try (HostRunner host = HostRunner.start("--run-dir", dir.toString())) {
            String half = host.run("give basic_lamp", "craft inv:1 minecraft:white_dye minecraft:orange_dye minecraft:magenta_dye"
                    + " minecraft:light_blue_dye minecraft:yellow_dye minecraft:lime_dye minecraft:pink_dye minecraft:gray_dye", "slot 2", "tint 1");
            // A value of 255 means eight bits are set, one for each of the eight dyes used here.
            assertTrue(half.contains("lamp_dyes=255}") && half.contains("[TINT] layer 1 = FFD4BA97"), half);

            String full = host.run("craft inv:2 minecraft:light_gray_dye minecraft:cyan_dye minecraft:purple_dye minecraft:green_dye"
                    + " minecraft:brown_dye minecraft:black_dye minecraft:blue_dye minecraft:red_dye", "slot 3");
            // With the other eight dyes added, all sixteen bits are set, giving 65535.
            assertTrue(full.contains("lamp_dyes=65535}"), full);
            // The (?s) flag lets .* cross line breaks, so replaceAll reduces the whole output to
            // the six hex digits of layer 1.
            String tint = "(?s).*layer 1 = FF(\\w{6}).*";
            int first = Integer.parseInt(host.run("tint 1").replaceAll(tint, "$1"), 16);
            // The one-second wait lets the clock-driven hue move between the two readings.
            Thread.sleep(1000);
            int later = Integer.parseInt(host.run("tint 1").replaceAll(tint, "$1"), 16);
            // The rainbow wins over the stored colour: a fully saturated hue that turns with the clock.
            assertNotEquals(first, later);
            for (int c : new int[] {first, later}) {
                // A top channel of 255 together with a bottom channel of 0 is a fully saturated,
                // full-brightness colour, whatever the hue.
                int r = c >> 16 & 0xFF, g = c >> 8 & 0xFF, b = c & 0xFF;
                assertEquals(255, Math.max(r, Math.max(g, b)), Integer.toHexString(c));
                assertEquals(0, Math.min(r, Math.min(g, b)), Integer.toHexString(c));
            }
        }
    }

    @Test
    void aColouredLampAloneClearsAndOtherGridsDoNotMatch(@TempDir Path dir) throws Exception {
        try (HostRunner host = HostRunner.start("--run-dir", dir.toString())) {
            host.run("give basic_lamp", "craft inv:1 minecraft:red_dye");
            // The expected line ends right after the item name, which shows the result carries no
            // colour or dye components.
            assertTrue(host.run("craft inv:2").contains("[CRAFT] omegaflashlight:lamp_dye -> 1 omegaflashlight:basic_lamp" + System.lineSeparator()));
            // Each of these grids fails to match: an uncoloured lamp alone, a foreign item beside
            // the dye, two lamps, and dyes with no lamp.
            for (String grid : new String[] {"inv:1", "inv:1 minecraft:red_dye minecraft:stone", "inv:1 inv:2 minecraft:red_dye",
                    "minecraft:red_dye minecraft:blue_dye"}) {
                assertTrue(host.run("craft " + grid).contains("[CRAFT] no recipe"), grid);
            }
        }
    }
}
