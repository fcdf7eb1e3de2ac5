package com.zenvovan.flashlight.compat.iris;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.boot.HostRunner;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Iris loaded, with and without a shader pack in use. Every session here starts with Iris loaded: Mixin
 * prepares its configs with the first session's flags.
 */
class IrisCompatTest {

    /** A session with the beam and shadows on; the starter flashlight is switched on by the caller (key G). */
    private static HostRunner start(Path dir, String iris) throws IOException {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/omegaflashlight-startup.toml"), "volumetricBeam = true\nflashlightShadows = true\n");
        return HostRunner.start(iris, "--run-dir", dir.toString());
    }

    private static BufferedImage screenshot(HostRunner host, Path dir) throws IOException {
        host.run("screenshot world shot.png");
        return ImageIO.read(dir.resolve("shot.png").toFile());
    }

    private static int green(BufferedImage image, int x, int y) {
        return (image.getRGB(x, y) >> 8) & 0xFF;
    }

    @Test
    void packInUseStandsDownTheVanillaBeamAndShadowDrawsUntilBracketForcesTheBeam(@TempDir Path dir) throws IOException {
        try (HostRunner host = start(dir, "--iris-pack")) {
            // Bob stands in the beam, his head below the screen centre.
            host.run("player add Bob 0.5 64 3.5", "key G", "tick 1", "render 2");
            BufferedImage shot = screenshot(host, dir);
            // His shadow tile is cleared but he is not drawn into it: the beam above his head is as bright as beside him.
            assertTrue(green(shot, 427, 210) > green(shot, 380, 240) * 8 / 10);
            assertTrue(host.run("key ]", "tick 1").contains("[OVERLAY] Beam under Iris: FORCED ON"));
            host.run("render 2");
            // The vanilla beam now draws as well, over Iris's.
            assertTrue(green(screenshot(host, dir), 380, 240) > green(shot, 380, 240) * 3 / 2);
        }
    }

    @Test
    void packProgramsAreInjectedAndTheirUseUploadsTheLight(@TempDir Path dir) throws IOException {
        try (HostRunner host = start(dir, "--iris-pack")) {
            String out = host.run("key G", "tick 1", "render", "uniforms gbuffers_terrain", "uniforms gbuffers_entities");
            // Either anchor line: the pack's two programs compiled and linked with the flashlight term, and each use uploaded it.
            for (String program : new String[] {"gbuffers_terrain", "gbuffers_entities"}) {
                assertTrue(out.contains("[UNIFORM] " + program + " VeritySpotCount = [1]"), out);
                assertTrue(out.contains("28.00, 0.8660, 0.9848, 1.600, 0 x150]"), out);
                assertTrue(out.contains("[UNIFORM] " + program + " VerityFlashColor = [0.9560, 0.9150, 0.8290, 0 x45]"), out);
                assertTrue(out.contains("[UNIFORM] " + program + " VerityScreenSize = [854.0, 480.0]"), out);
            }
        }
    }

    @Test
    void beamIsDrawnIntoThePipelineTargetAtFinalize(@TempDir Path dir) throws IOException {
        try (HostRunner host = start(dir, "--iris-pack")) {
            assertTrue(host.run("key G", "tick 1", "render").contains("[iris-beam-diag] DRAW spots=1 w=854 h=480 flip=[]"));
            BufferedImage shot = screenshot(host, dir);
            assertTrue(green(shot, 427, 240) > 100 && green(shot, 20, 20) < 20);
        }
    }

    @Test
    void withoutPackTheVanillaPathRuns(@TempDir Path dir) throws IOException {
        try (HostRunner host = start(dir, "--iris")) {
            String out = host.run("player add Bob 0.5 64 3.5", "key G", "tick 1", "render 2", "uniforms");
            assertFalse(out.contains("gbuffers_") || out.contains("iris-beam"), out);
            // The vanilla beam is drawn, and Bob into his shadow tile: the beam above his head is shadowed.
            BufferedImage shot = screenshot(host, dir);
            assertTrue(green(shot, 380, 240) > 60 && green(shot, 427, 210) < green(shot, 380, 240) / 2);
        }
    }

    private static int count(String text, String part) {
        return text.split(part, -1).length - 1;
    }

    @Test
    void injectorRules() {
        String vanilla = "#version 330 core\nuniform mat4 iris_ModelViewMat;\nuniform mat4 iris_ProjMat;\nout vec4 fragColor;\n"
                + "void main() {\n    vec4 color = vec4(1.0);\n    vec3 finalDiffuse = vec3(0.2);\n"
                + "    color.rgb *= finalDiffuse;\n    fragColor = color;\n}\n";
        String out = IrisShaderInjector.injectFragment(vanilla, "vanilla");
        assertTrue(out.contains("color.rgb *= finalDiffuse + verityFlashlightRadiance();"), out);
        assertTrue(out.contains("inverse(iris_ProjMat * iris_ModelViewMat)"), out);
        assertTrue(out.startsWith("#version 330 core\nuniform int VeritySpotCount;\nuniform float VeritySpotData["), out);
        assertEquals(out, IrisShaderInjector.injectFragment(out, "vanilla"));

        // The other anchor and the longer matrix names (whose prefixes are the shorter ones); a uniform already declared stays single.
        String sodium = "#version 330 core\nuniform mat4 iris_ModelViewMatrix;\nuniform mat4 iris_ProjectionMatrix;\nuniform int VeritySpotCount;\n"
                + "out vec4 fragColor;\nvoid main() {\n    vec4 sceneColor = vec4(1.0);\n    vec3 directLight = vec3(0.1);\n"
                + "    vec3 indirectLight = vec3(0.0);\n    vec3 blockLight = vec3(0.0);\n"
                + "    sceneColor.rgb *= directLight + indirectLight + blockLight;\n    fragColor = sceneColor;\n}\n";
        out = IrisShaderInjector.injectFragment(sodium, "sodium");
        assertTrue(out.contains("sceneColor.rgb *= directLight + indirectLight + blockLight + verityFlashlightRadiance();"), out);
        assertTrue(out.contains("inverse(iris_ProjectionMatrix * iris_ModelViewMatrix)"), out);
        assertEquals(1, count(out, "uniform int VeritySpotCount;"), out);
        assertEquals(1, count(out, "uniform vec2 VerityScreenSize;"), out);

        // No anchor line, or no matrices: the source comes back unchanged.
        String noAnchor = vanilla.replace("color.rgb *= finalDiffuse;", "color.rgb *= 0.5;");
        assertEquals(noAnchor, IrisShaderInjector.injectFragment(noAnchor, "vanilla"));
        String noMatrices = vanilla.replace("uniform mat4 iris_ModelViewMat;\n", "");
        assertEquals(noMatrices, IrisShaderInjector.injectFragment(noMatrices, "vanilla"));
    }
}
