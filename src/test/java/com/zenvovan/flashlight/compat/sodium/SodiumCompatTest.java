package com.zenvovan.flashlight.compat.sodium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvovan.flashlight.client.Frames;

import host.boot.HostRunner;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The mod on the Sodium stand-in, in its current form (--sodium) and its 0.6 form (--sodium06). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SodiumCompatTest {

    /** A stone block and a glass block in front of the player, and the light turned on. */
    private static final String[] LIT_SCENE = {"setblock 0 64 4 stone", "setblock 0 65 4 red_stained_glass", "key G", "tick 1"};
    private static final String DEPTH_WALK = "private terrain caster (depth/SOLID+CUTOUT): 1 section(s) in 1 region-draw(s)";
    private static final String TINT_WALK = "private terrain caster (tint/TRANSLUCENT): 1 section(s) drawn in 1 region-draw(s)";

    private static HostRunner start(Path dir, String flavour) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/omegaflashlight-startup.toml"), """
                flashlightShadows = true
                shadowTerrainCache = false
                debugParticleShadows = true
                debugTintAtlas = true
                """);
        return HostRunner.start(flavour, "--run-dir", dir.toString());
    }

    /** The first session of this JVM: Mixin prepared the mod's config with Sodium loaded. */
    @Test
    @Order(1)
    void sodiumTakesTheTerrainAndItsBackendRunsTheShadowPass(@TempDir Path dir) throws Exception {
        try (HostRunner host = start(dir, "--sodium")) {
            String start = host.startOutput();
            assertEquals(1, start.split("Sodium detection for vanilla LevelRendererSoftLightMixin", -1).length - 1, start);
            assertTrue(start.contains("present=true (classSignal=net.caffeinemc.mods.sodium.client.SodiumClientMod, configSignal=none)"
                    + " -> vanilla soft-light mixin DISABLED"), start);
            assertTrue(start.contains("Sodium detected — NOT loading the vanilla terrain core shaders"), start);
            assertFalse(start.contains("loaded built-in terrain core-shader pack"), start);
            // The services file names SodiumCompatService; its backend runs the pass ShadowPassTrigger starts.
            String frame = host.run(LIT_SCENE[2], LIT_SCENE[3], "render");
            assertTrue(frame.contains("[debugShadows] Sodium shadow pass: sources=1"), frame);

            // The dark room drawn by Sodium (the tint atlas no longer shown in its place): the held light's spot, none
            // with the light off, and a placed light's pillar shadow and red glass tint.
            Files.writeString(dir.resolve("config/omegaflashlight-startup.toml"), "flashlightShadows = true\nshadowTerrainCache = false\n");
            host.run(Frames.room());
            host.run("render", "screenshot world on.png", "key G", "tick 1", "render", "screenshot world off.png", "/flashlight place",
                    "tp -4.5 64 1.5", "tick 1", "render", "screenshot world side.png");
            Frames.assertSpot(dir.resolve("on.png"), dir.resolve("off.png"));
            Frames.assertShadowAndTint(dir.resolve("side.png"));
        }
    }

    @Test
    void eachChunkProgramBindReceivesTheLightOrTheShadowPassFlags(@TempDir Path dir) throws Exception {
        try (HostRunner host = start(dir, "--sodium")) {
            host.run(LIT_SCENE);
            String out = host.run("render", "uniforms");
            assertTrue(out.contains("chunk-fsh albedo capture: matched=true diffuseVar='diffuseColor'"), out);
            // Bind 1 is the shadow pass (depth, then the glass tint), bind 2 the frame's terrain.
            assertTrue(out.contains("[UNIFORM] sodium:chunk_solid bind 1 VeritySpotCount = [0]"), out);
            assertTrue(out.contains("[UNIFORM] sodium:chunk_solid bind 1 VerityShadowTintPass = [0]"), out);
            assertTrue(out.contains("[UNIFORM] sodium:chunk_translucent bind 1 VerityShadowTintPass = [1]"), out);
            assertTrue(out.contains("[UNIFORM] sodium:chunk_solid bind 2 VeritySpotCount = [1]"), out);
            assertTrue(out.contains("[UNIFORM] sodium:chunk_solid bind 2 VeritySpotData = [-3.934e-08, -0.1200, 0.4500, -8.742e-08, 0.000, 1.000, 28.00,"), out);
            assertTrue(out.contains("[UNIFORM] sodium:chunk_solid bind 2 VerityShadowMapOn = [1]"), out);
            assertTrue(out.contains("[UNIFORM] sodium:chunk_translucent bind 2 VerityShadowTintPass = [0]"), out);
            assertTrue(out.contains("[UNIFORM] sodium:chunk_translucent bind 2 VerityShadowTintOn = [1]"), out);
            assertFalse(out.contains("bind 3"), out);
        }
    }

    @Test
    void privateCasterFallsBackToTheLayerAfterAFailureUntilTheLevelChanges(@TempDir Path dir) throws Exception {
        try (HostRunner host = start(dir, "--sodium")) {
            host.run(LIT_SCENE);
            String walk = host.run("render");
            assertTrue(walk.contains(DEPTH_WALK) && walk.contains(TINT_WALK), walk);

            // A command batch too small for the region's sections makes the next walk fail.
            ClassLoader game = Thread.currentThread().getContextClassLoader();
            Field batch = Class.forName("com.zenvovan.flashlight.compat.sodium.SodiumPrivateTerrainShadow", true, game).getDeclaredField("batch");
            batch.setAccessible(true);
            batch.set(null, Class.forName("net.caffeinemc.mods.sodium.client.gl.device.MultiDrawBatch", true, game)
                    .getConstructor(int.class).newInstance(0));
            String failed = host.run("render");
            assertTrue(failed.contains("Sodium private terrain-shadow caster disabled after error"), failed);

            // Disabled: the shadow pass draws the solid layer through drawChunkLayer, so the cutout program is bound once.
            String fallback = host.run("render", "uniforms chunk_cutout");
            assertFalse(fallback.contains("disabled after error") || fallback.contains("chunk_cutout bind 2"), fallback);
            assertTrue(fallback.contains("[UNIFORM] sodium:chunk_cutout bind 1 VeritySpotCount = [1]"), fallback);

            String rearmed = host.run("logout", "login", "render");
            assertTrue(rearmed.contains(DEPTH_WALK) && !rearmed.contains("disabled after error"), rearmed);
        }
    }

    @Test
    void privateCasterWalksTheRegionsOnThe06Pipeline(@TempDir Path dir) throws Exception {
        try (HostRunner host = start(dir, "--sodium06")) {
            host.run(LIT_SCENE);
            String walk = host.run("render");
            assertTrue(walk.contains(DEPTH_WALK) && walk.contains(TINT_WALK), walk);
            assertFalse(walk.contains("ERROR"), walk);
        }
    }
}
