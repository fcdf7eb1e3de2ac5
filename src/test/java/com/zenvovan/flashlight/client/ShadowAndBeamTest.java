package com.zenvovan.flashlight.client;

import static com.zenvovan.flashlight.client.Frames.config;
import static com.zenvovan.flashlight.client.Frames.rgb;
import static com.zenvovan.flashlight.client.Frames.uniform;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.boot.HostRunner;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Shadow atlas, its casters and cache, and the volumetric beam, read back from the host. */
class ShadowAndBeamTest {
    private static final int SKY = 0x05080F;

    @TempDir
    Path dir;

    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    void atlasGivesEachLightATileAndTheReceiversItsProjection() throws Exception {
        config(dir, "flashlightShadows = true\nshadowMapRes = 4096\n");
        try (HostRunner host = HostRunner.start("--run-dir", dir.toString())) {
            // Three lights: the own one, a narrow one behind the eye and a wide improved one ahead pointing +x.
            String out = host.run("tp 0.5 64 3.5", "look -90 0", "/flashlight place wide improved", "look 0 0", "tp 0.5 64 -2",
                    "/flashlight place", "tp 0.5 64 0.5", "key G", "tick 1", "render", "uniforms rendertype_solid",
                    "uniform rendertype_solid VerityLightVP", "uniform rendertype_solid VeritySpotData");
            assertEquals(1, uniform(out, "rendertype_solid", "VerityShadowMapOn")[0]);
            assertEquals(3, uniform(out, "rendertype_solid", "VerityShadowCount")[0]);
            // Three tiles make a 2x2 grid; 4096-texel tiles would need 2 GiB over the depth, tint and cache atlases,
            // so the budget halves them to 2048: texels of 1/4096 of the atlas.
            assertEquals(2, uniform(out, "rendertype_solid", "VerityShadowAtlasCols")[0]);
            assertEquals(2, uniform(out, "rendertype_solid", "VerityShadowAtlasRows")[0]);
            assertEquals(1 / 4096f, uniform(out, "rendertype_solid", "VerityShadowTexelU")[0], 1e-7f);
            assertEquals(1 / 4096f, uniform(out, "rendertype_solid", "VerityShadowTexelV")[0], 1e-7f);
            assertEquals(1, uniform(out, "rendertype_solid", "VerityShadowTintOn")[0]);
            assertArrayEquals(new float[] {0.05f, 0.05f, 0.05f}, Arrays.copyOf(uniform(out, "rendertype_solid", "VerityLightNear"), 3));
            // Far: the range plus 4, at least 20 (the wide improved lamp reaches 13.75).
            assertArrayEquals(new float[] {32, 32, 20}, Arrays.copyOf(uniform(out, "rendertype_solid", "VerityLightFar"), 3));
            // The improved lamp scales the wide light's range and intensity.
            assertArrayEquals(new float[] {13.75f, 0.4695f, 0.8480f, 2f}, Arrays.copyOfRange(
                    uniform(out, "rendertype_solid", "VeritySpotData"), 26, 30), 1e-3f);
            // Each light's projection looks down its beam: a point 5 ahead of its origin lands in the tile's centre.
            float[] vp = uniform(out, "rendertype_solid", "VerityLightVP");
            float[] spots = uniform(out, "rendertype_solid", "VeritySpotData");
            for (int i = 0; i < 3; i++) {
                int o = i * 10;
                Vector4f p = new Matrix4f().set(vp, i * 16).transform(new Vector4f(spots[o] + 5 * spots[o + 3],
                        spots[o + 1] + 5 * spots[o + 4], spots[o + 2] + 5 * spots[o + 5], 1));
                assertEquals(0, p.x / p.w, 1e-3, "light " + i);
                assertEquals(0, p.y / p.w, 1e-3, "light " + i);
                assertTrue(p.w > 0 && Math.abs(p.z / p.w) < 1, "light " + i);
            }

            // ' stops the pass and the receivers are told; a second press brings it back.
            String killed = host.run("key '", "tick 1", "render", "uniforms rendertype_solid");
            assertTrue(killed.contains("Shadow atlas pass -> OFF"));
            assertEquals(0, uniform(killed, "rendertype_solid", "VerityShadowMapOn")[0]);
            assertEquals(1, uniform(host.run("key '", "tick 1", "render", "uniforms rendertype_solid"), "rendertype_solid",
                    "VerityShadowMapOn")[0]);

            // Without the tint shader no tint atlas is drawn, and the receivers are told not to sample one.
            Class<?> smr = Class.forName("com.zenvovan.flashlight.client.ShadowMapRenderer", true, Thread.currentThread().getContextClassLoader());
            Field tint = smr.getField("shadowTintShader");
            Object tintShader = tint.get(null);
            tint.set(null, null);
            assertEquals(0, uniform(host.run("render", "uniforms rendertype_solid"), "rendertype_solid", "VerityShadowTintOn")[0]);
            tint.set(null, tintShader);

            // An error inside the pass (a light without its matrix) disables the pass, logged once.
            Field instance = smr.getDeclaredField("INSTANCE");
            Field lightVP = smr.getDeclaredField("lightVP");
            instance.setAccessible(true);
            lightVP.setAccessible(true);
            ((Object[]) lightVP.get(instance.get(null)))[0] = null;
            String failed = host.run("render 3", "uniforms rendertype_solid");
            assertEquals(1, count(failed, "Flashlight shadow-map renderer disabled after error"), failed);
            assertEquals(0, uniform(failed, "rendertype_solid", "VerityShadowMapOn")[0]);
        }
    }

    @Test
    void castersTintAtlasAndTerrainCacheRefresh() throws Exception {
        String settings = "flashlightShadows = true\nshadowMapRes = 1024\nweatherShadows = true\ndebugParticleShadows = true\n"
                + "debugTintAtlas = true\nshadowTerrainRefreshTicks = 10\n";
        config(dir, settings);
        try (HostRunner host = HostRunner.start("--run-dir", dir.toString())) {
            // A particle 4 blocks into the beam and rain: both drawn into the light's tile.
            String cast = host.run("key G", "tick 1", "particle 0.5 65.6 4.5", "weather rain", "render");
            assertTrue(cast.contains("[particleShadow] src=0 read(alive)=1 culled(dist/cone)=0 gated(alpha/size)=0 drawn(quads)=1 "), cast);
            assertTrue(cast.contains(" viewport=[0,0 1024x1024]"), cast);
            assertTrue(cast.matches("(?s).*\\[weatherShadow] src=0 rainLevel=1.0 scanned\\(cols\\)=\\d+ drawn\\(cols\\)=[1-9].*"), cast);

            // The static light's terrain tile is served from the cache; the tint atlas readback reports it held no glass.
            String still = host.run("weather clear", "/flashlight profile on", "render 400");
            assertTrue(still.contains("[debugTintAtlas] ATLAS READBACK (VANILLA path, after 400 attempts) tile0 1024x1024: coloredPixels=0"
                    + " tintedPixels=0 nearPixels(glassDepthWritten)=0 / 1048576 total."), still);
            assertTrue(still.contains("atlas=1024x1024 tile=1024 cacheHit=true cache=1/1"), still);

            // Refreshed every tick, each frame after a tick renders the tile anew.
            Files.writeString(dir.resolve("config/omegaflashlight-startup.toml"), settings.replace("Ticks = 10", "Ticks = 1"));
            String ticking = "";
            for (int i = 0; i < 1000 && count(ticking, "cacheHit=") < 2; i++) ticking += host.run("tick 1", "render");
            assertTrue(ticking.substring(ticking.lastIndexOf("cacheHit=")).startsWith("cacheHit=false cache=0/1"), ticking);

            // The dark room, the held light off and a light placed at its start point, seen from the side.
            host.run(Frames.room());
            host.run("key G", "tp 0.5 64 0.5", "/flashlight place", "tp -4.5 64 1.5", "tick 1", "render", "screenshot world room.png");
            Frames.assertShadowAndTint(dir.resolve("room.png"));
        }
    }

    @Test
    void beamShaftFollowsTheConeAtFullAndScaledResolution() throws Exception {
        config(dir, "volumetricBeam = true\nvolBeamRenderScale = 1.0\n");
        try (HostRunner host = HostRunner.start("--run-dir", dir.toString())) {
            // A placed light 6.5 ahead of the eye, pointing +x: its shaft runs from the screen centre to the left edge.
            String full = host.run("look -90 0", "/flashlight place", "tp 0.5 64 -6", "look 0 0", "render", "uniforms verity_volbeam",
                    "uniforms verity_volcomposite", "screenshot world full.png");
            assertArrayEquals(new float[] {854, 480}, uniform(full, "verity_volbeam", "VerityScreenSize"));
            assertEquals(16, uniform(full, "verity_volbeam", "VerityBeamSpotIndex").length);
            assertTrue(full.contains("verity_volcomposite VerityScreenSize = never"));
            int inside = rgb(dir.resolve("full.png"), 100, 240) >> 16;
            assertTrue(inside > 40, "inside " + inside);
            assertEquals(SKY, rgb(dir.resolve("full.png"), 427, 60));
            assertEquals(SKY, rgb(dir.resolve("full.png"), 600, 240));

            // At half scale the beam is marched into a smaller target and composited onto the frame.
            Files.writeString(dir.resolve("config/omegaflashlight-startup.toml"), "volumetricBeam = true\nvolBeamRenderScale = 0.5\n");
            String half = host.run("render", "uniforms verity_volbeam", "uniforms verity_volcomposite", "screenshot world half.png");
            assertArrayEquals(new float[] {427, 240}, uniform(half, "verity_volbeam", "VerityScreenSize"));
            assertArrayEquals(new float[] {854, 480}, uniform(half, "verity_volcomposite", "VerityScreenSize"));
            assertEquals(inside, rgb(dir.resolve("half.png"), 100, 240) >> 16, 8);
            // Its screen rectangle, which bounds the work, covers the visible cone out to the screen's edge.
            assertTrue((rgb(dir.resolve("half.png"), 2, 240) >> 16) > 40);
            assertEquals(SKY, rgb(dir.resolve("half.png"), 600, 240));

            Files.writeString(dir.resolve("config/omegaflashlight-startup.toml"), "volumetricBeam = false\n");
            host.run("render", "screenshot world off.png");
            assertEquals(SKY, rgb(dir.resolve("off.png"), 100, 240));
        }
    }
}
