package com.zenvovan.flashlight.client;

import static com.zenvovan.flashlight.client.Frames.config;
import static com.zenvovan.flashlight.client.Frames.rgb;
import static com.zenvovan.flashlight.client.Frames.uniform;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.boot.HostRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

/** A lit flashlight lights the world: the lights each frame's receivers get, their selection, and the light's extras. */
class FlashlightLightTest {
    private static final List<String> TERRAIN = List.of("rendertype_solid", "rendertype_cutout_mipped", "rendertype_cutout",
            "rendertype_translucent");

    @TempDir
    Path dir;

    private static float[] spot(String out, String shader, int light) {
        return Arrays.copyOfRange(uniform(out, shader, "VeritySpotData"), light * 10, light * 10 + 10);
    }

    /** Each light's camera-relative origin. */
    private static float[] origins(String out) {
        float[] d = uniform(out, "rendertype_solid", "VeritySpotData");
        float[] o = new float[d.length / 10 * 3];
        for (int i = 0; i < o.length; i++) o[i] = d[i / 3 * 10 + i % 3];
        return o;
    }

    private static float angleDeg(float[] spot, double x, double y, double z) {
        return (float) Math.toDegrees(Math.acos(Math.min(1, spot[3] * x + spot[4] * y + spot[5] * z)));
    }

    @Test
    void heldLightReachesTheReceiversEachFrame() throws Exception {
        try (HostRunner host = HostRunner.start("--run-dir", dir.toString())) {
            assertTrue(host.startOutput().contains("loaded built-in terrain core-shader pack 'omegaflashlight:omega_terrain'"));
            host.run(Frames.room());
            host.run("player add Bob 0.5 64 3.5", "tick 1");
            String off = host.run("render", "uniforms", "screenshot world off.png");

            // Origin 0.45 ahead of the eye and 0.12 down, straight ahead, narrow range and cone, base intensity,
            // warmth colour: 10 floats per light, in every terrain layer and on the entity drawn in the beam.
            String on = host.run("key G", "tick 1", "render", "uniforms", "screenshot world on.png");
            for (String shader : TERRAIN) {
                assertArrayEquals(new float[] {0, -0.12f, 0.45f, 0, 0, 1, 28, 0.8660f, 0.9848f, 1.6f}, spot(on, shader, 0), 1e-3f, shader);
                assertEquals(1, uniform(on, shader, "VeritySpotCount")[0]);
                assertEquals(1, uniform(on, shader, "VerityFlashEntitiesOn")[0]);
                assertArrayEquals(new float[] {0.956f, 0.915f, 0.829f}, Arrays.copyOf(uniform(on, shader, "VerityFlashColor"), 3), 1e-3f);
                // The shipped arrays are sized for 8 lights; the default cap of 16 resizes GLSL and JSON alike.
                assertEquals(160, uniform(on, shader, "VeritySpotData").length);
            }
            assertArrayEquals(spot(on, "rendertype_solid", 0), spot(on, "rendertype_entity_solid", 0));
            assertTrue((rgb(dir.resolve("on.png"), 427, 300) >> 16) > (rgb(dir.resolve("off.png"), 427, 300) >> 16) + 30, "Bob is lit");
            Frames.assertSpot(dir.resolve("on.png"), dir.resolve("off.png"));

            // Focus mode 1: the wide range and cone.
            String wide = host.run("key SHIFT down", "scroll 1", "key SHIFT up", "render", "uniforms rendertype_solid");
            assertArrayEquals(new float[] {18, 0.6947f, 0.9397f, 1.6f}, Arrays.copyOfRange(spot(wide, "rendertype_solid", 0), 6, 10), 1e-3f);

            // A red lamp in the flashlight colours the light.
            String red = host.run("give minecraft:red_dye", "craft basic_lamp minecraft:red_dye", "use", "click 2", "click 33",
                    "click 32", "click 2", "close", "render", "uniforms rendertype_solid");
            assertArrayEquals(new float[] {0xB0 / 255f, 0x2E / 255f, 0x26 / 255f},
                    Arrays.copyOf(uniform(red, "rendertype_solid", "VerityFlashColor"), 3), 1e-3f);

            // A fast turn: the beam lags behind the view, by at most about 5 degrees.
            String turn = host.run("look 90 0", "render", "uniforms rendertype_solid");
            float lag = angleDeg(spot(turn, "rendertype_solid", 0), -1, 0, 0);
            assertTrue(lag > 3f && lag < 5.05f, "lag " + lag);

            // Off, and with no flashlight in hand: the receivers are told there is no light.
            String dark = host.run("key G", "tick 1", "render", "uniforms");
            for (String shader : TERRAIN) assertEquals(0, uniform(dark, shader, "VerityFlashEntitiesOn")[0], shader);
            assertEquals(1, uniform(host.run("key G", "tick 1", "render", "uniforms rendertype_solid"), "rendertype_solid",
                    "VerityFlashEntitiesOn")[0]);
            assertEquals(0, uniform(host.run("slot 1", "render", "uniforms rendertype_solid"), "rendertype_solid",
                    "VerityFlashEntitiesOn")[0]);

            // Walking bobs the beam from side to side; sprinting also tilts it down.
            host.run("slot 0", "look 0 0", "render 40");
            float[] walking = spot(host.run("walk 10", "render", "uniforms rendertype_solid"), "rendertype_solid", 0);
            assertTrue(Math.abs(walking[3]) > 2e-3f && Math.abs(walking[4]) < 2e-3f, Arrays.toString(walking));
            float[] sprinting = spot(host.run("walk 10 sprint", "render 30", "uniforms rendertype_solid"), "rendertype_solid", 0);
            assertTrue(sprinting[4] < -0.015f, Arrays.toString(sprinting));

            // A light held under water is marked as in water.
            String water = host.run("setblock 0 66 8 minecraft:water", "tp 0.5 65.5 8.5", "tick 1", "render", "uniforms rendertype_solid");
            assertEquals(1f, uniform(water, "rendertype_solid", "VerityLightInWater")[0]);
        }
    }

    @Test
    void otherLightsJoinNearestFirstUpToTheCapAndOutOfViewConesAreCulled() throws Exception {
        config(dir, "maxLightSources = 3\nswapFlashlightControls = true\ntestLightActive = true\ntestLightPx = 0.5\n"
                + "testLightPy = 65.62\ntestLightPz = 10.0\ntestLightDx = 1.0\ntestLightDy = 0.0\ntestLightDz = 0.0\n");
        try (HostRunner host = HostRunner.start("--run-dir", dir.toString())) {
            // Own light, Bob's (6.2 away, pointing -x), a placed one 3 ahead, one 2.5 behind pointing away, the test light 9.5 ahead.
            String near = host.run("player add Bob 2.5 64 6.5 90 0", "as Bob use", "use", "tp 0.5 64 3.5", "/flashlight place",
                    "tp 0.5 64 -2", "look 180 0", "/flashlight place", "look 0 0", "tp 0.5 64 0.5", "tick 1", "render 2", "uniforms",
                    "uniform rendertype_solid VeritySpotData", "screenshot world marker.png");
            // The cap of 3 sizes every array below the shipped 8; the own light comes first, then the nearest visible
            // ones: the placed one ahead and Bob's, not the test light, and not the nearer one pointing out of view.
            assertEquals(30, uniform(near, "rendertype_solid", "VeritySpotData").length);
            assertEquals(30, uniform(near, "rendertype_entity_solid", "VeritySpotData").length);
            assertEquals(3, uniform(near, "rendertype_solid", "VeritySpotCount")[0]);
            assertArrayEquals(new float[] {0, -0.12f, 0.45f, 0, 0, 3, 1.55f, -0.12f, 6}, origins(near), 1e-4f);
            // The test light's marker: a yellow line from its position along its direction.
            assertEquals(0xFFDC50, rgb(dir.resolve("marker.png"), 400, 240));

            // From 8 ahead Bob's light and the one behind point out of view; the test light, now nearest, joins.
            String far = host.run("tp 0.5 64 8", "render", "uniform rendertype_solid VeritySpotData");
            assertArrayEquals(new float[] {0, -0.12f, 0.45f, 0, 0, -4.5f, 0, 0, 2}, origins(far), 1e-4f);
        }
    }

    @Test
    void occlusionQueriesHideALightBehindAnEntityWhileItStands() throws Exception {
        try (HostRunner host = HostRunner.start("--run-dir", dir.toString())) {
            // A placed light 4.5 ahead pointing away, and Bob right in front of the eye hiding all of its cone.
            host.run("tp 0.5 64 5", "/flashlight place", "tp 0.5 64 0.5", "player add Bob 0.5 64 1.0", "key G", "tick 1");
            assertEquals(2, uniform(host.run("render", "uniforms rendertype_solid"), "rendertype_solid", "VeritySpotCount")[0]);
            // The query a frame issues decides the next frame: the hidden light drops out.
            assertEquals(1, uniform(host.run("render 2", "uniforms rendertype_solid"), "rendertype_solid", "VeritySpotCount")[0]);
            assertEquals(2, uniform(host.run("player remove Bob", "render 2", "uniforms rendertype_solid"), "rendertype_solid",
                    "VeritySpotCount")[0]);
        }
    }

    @Test
    void emissiveModelShowsWhileTheFlickerIsAboveHalf() throws Exception {
        // Bob counts as a flicker mob: 12 blocks ahead he makes the light strobe.
        config(dir, "flickerMobs = [\"minecraft:player\"]\n");
        try (HostRunner host = HostRunner.start("--run-dir", dir.toString())) {
            host.run("player add Bob 0.5 64 12.5", "key G");
            boolean dim = false, bright = false;
            for (int i = 0; i < 24; i++) {
                String out = host.run("tick 1", "render", "uniforms rendertype_solid", "screenshot world f.png");
                float flicker = spot(out, "rendertype_solid", 0)[9] / 1.6f;
                assertTrue(flicker >= 0.079f && flicker <= 0.381f || flicker >= 0.799f && flicker <= 1.001f, "flicker " + flicker);
                // The held item: grey, with the white emissive model drawn over it when the flicker is above half.
                int item = rgb(dir.resolve("f.png"), 700, 450) >> 16;
                assertEquals(flicker > 0.5f ? 189 : 144, item, "flicker " + flicker);
                dim |= flicker < 0.5f;
                bright |= flicker > 0.5f;
            }
            assertTrue(dim && bright);
        }
    }

    @Test
    void loginLogoutAndRespawnResetTheRendererAndVerityModIsReported() throws Exception {
        config(dir, "debugTintAtlas = true\n");
        try (HostRunner host = HostRunner.start("--run-dir", dir.toString())) {
            assertTrue(host.startOutput().contains("latches reset (client-logging-in)"));
            assertFalse(host.startOutput().contains("VerityMod"));
            assertTrue(host.run("respawn").contains("latches reset (client-respawn-or-dimension-change)"));
            assertTrue(host.run("logout").contains("latches reset (client-logging-out)"));
        }
        // A class of that mod on the class path: the shared core-shader files are reported once at start.
        Path classes = Path.of(FlashlightLightTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path verity = classes.resolve("com/veritymod/VerityMod.class");
        ClassWriter cw = new ClassWriter(0);
        cw.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, "com/veritymod/VerityMod", null, "java/lang/Object", null);
        Files.createDirectories(verity.getParent());
        Files.write(verity, cw.toByteArray());
        try (HostRunner host = HostRunner.start("--run-dir", dir.toString())) {
            assertTrue(host.startOutput().contains("WARN OmegaFlashlight - [OmegaFlashlight] DETECTED 'VerityMod'"), host.startOutput());
        } finally {
            Files.delete(verity);
        }
    }
}
