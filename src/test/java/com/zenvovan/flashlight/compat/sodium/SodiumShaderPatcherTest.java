/*
 * Checks SodiumShaderPatcher.patch on small hand-written vertex and fragment sources, and checks a
 * game session started without Sodium. One session is opened before all tests and closed after
 * them, and the text-only patch tests run while it is open, because the fragment patch sizes its
 * arrays from what LightCaps probes in that session's GL context. The patch tests cover where
 * lines are inserted at the anchors, that patching twice adds nothing, and that a source with a
 * missing anchor comes back unchanged.
 */
package com.zenvovan.flashlight.compat.sodium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.boot.HostRunner;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules by which Sodium's chunk shaders are patched, and the game without Sodium. The session without Sodium
 * also gives the GL context that LightCaps probes when the fragment patch sizes its arrays.
 */
class SodiumShaderPatcherTest {

    private static HostRunner host;

    @BeforeAll
    static void startWithoutSodium() throws Exception {
        Path dir = Files.createTempDirectory("nosodium");
        // No flavour flag, only the run directory, so the startup log reports Sodium as absent.
        host = HostRunner.start("--run-dir", dir.toString());
    }

    @AfterAll
    static void stop() {
        host.close();
    }

    @Test
    void withoutSodiumNoneOfItRuns() {
        String start = host.startOutput();
        // Detection finds neither the class signal nor the config signal, so the vanilla
        // soft-light mixin stays applied.
        assertTrue(start.contains("present=false (classSignal=none, configSignal=none) -> vanilla soft-light mixin APPLIED"), start);
        String out = host.run("key G", "tick 1", "render", "uniforms");
        // Even after a lit frame and a uniforms dump, no output line names Sodium in either
        // spelling.
        assertFalse(out.contains("sodium:") || out.contains("Sodium"), out);
    }

    /**
     * Holds both vertex anchors: the position line that adds _vert_position, and a v_Color
     * assignment that reads _vert_color. The names are not declared; the patcher matches text
     * only.
     */
    private static final String VSH = """
            #version 330 core
            out vec4 v_Color;
            vec3 _get_draw_translation() { return vec3(0.0); }
            void main() {
                vec3 translation = _get_draw_translation();
                vec3 position = _vert_position + translation;
                v_Color = _vert_color * 0.5;
            }
            """;

    /**
     * The albedo line varies per case, and fogArg is the first argument of _linearFog, the
     * variable the light is applied to just before fog.
     */
    private static String fsh(String albedo, String fogArg) {
        return "#version 330 core\nuniform sampler2D u_BlockTex;\nout vec4 fragColor;\nvoid main() {\n"
                + "    vec4 diffuseColor = texture(u_BlockTex, v_TexCoord);\n    " + albedo + "\n"
                + "    fragColor = _linearFog(" + fogArg + ", v_FragDistance, u_FogStart, u_FogEnd);\n}\n";
    }

    @Test
    void vertexAnchorsGetTheVerityVaryings() {
        String out = SodiumShaderPatcher.patch(VSH);
        int main = out.indexOf("void main(");
        assertTrue(out.indexOf("out vec3 v_VerityWorldPosRelCam;") < main && out.contains("out vec4 v_VerityVertColor;"), out);
        // The varying assignments are appended to the anchor statements themselves, so they see
        // the final position and the raw vertex colour.
        assertTrue(out.contains("vec3 position = _vert_position + translation;\n"
                + "    v_VerityWorldPosRelCam = position; v_VerityLocalPos = _vert_position;"), out);
        assertTrue(out.contains("v_Color = _vert_color * 0.5; v_VerityVertColor = _vert_color;"), out);
        // The position line not ending its line still gets the assignment after it.
        String sameLine = SodiumShaderPatcher.patch(VSH.replace("translation;\n", "translation; gl_Position = vec4(position, 1.0);\n"));
        // When more code follows the position statement on its line, the assignment still lands
        // directly after that statement's semicolon, on a new indented line.
        assertTrue(sameLine.contains("translation;\n    v_VerityWorldPosRelCam = position;"), sameLine);
    }

    @Test
    void fragmentAnchorsLightTheDiffuseColourBeforeFogAndCaptureTheAlbedo() {
        for (String form : new String[] {"diffuseColor *= v_Color;", "diffuseColor = diffuseColor * v_Color;", "diffuseColor = v_Color * diffuseColor;"}) {
            String out = SodiumShaderPatcher.patch(fsh(form, "diffuseColor"));
            assertTrue(out.indexOf("uniform int VeritySpotCount;") < out.indexOf("void main("), out);
            // The albedo is captured on the same line, just before the multiply, so it holds the
            // texture colour without the vertex tint.
            assertTrue(out.contains("omega_blockAlbedo = diffuseColor.rgb; " + form), out);
            assertTrue(out.contains("if (VerityShadowTintPass == 1) {") && out.contains(
                    "diffuseColor = omega_verityLight(diffuseColor, omega_blockAlbedo); // OMEGA_VERITY_PATCHED\n    fragColor = _linearFog("), out);
        }
        // Without a v_Color multiply the light adds over white.
        String noAlbedo = SodiumShaderPatcher.patch(fsh("diffuseColor.a *= 1.0;", "diffuseColor"));
        // With no recognised v_Color multiply there is no captured albedo, so white is passed
        // instead.
        assertTrue(noAlbedo.contains("diffuseColor = omega_verityLight(diffuseColor, vec3(1.0));"), noAlbedo);
    }

    @Test
    void patchingTwiceChangesNothingMore() {
        String vsh = SodiumShaderPatcher.patch(VSH);
        String fsh = SodiumShaderPatcher.patch(fsh("diffuseColor *= v_Color;", "diffuseColor"));
        // Patched output must be a fixed point: a second patch returns equal text for both shader
        // kinds.
        assertEquals(vsh, SodiumShaderPatcher.patch(vsh));
        assertEquals(fsh, SodiumShaderPatcher.patch(fsh));
    }

    @Test
    void missingAnchorsLeaveTheSourceUnchanged() {
        String noPosition = VSH.replace("vec3 position = _vert_position + translation;", "vec3 position = translation;");
        // assertSame: the very same String instance is returned, not just equal text.
        assertSame(noPosition, SodiumShaderPatcher.patch(noPosition));
        String noBlockTex = fsh("diffuseColor *= v_Color;", "diffuseColor").replace("u_BlockTex", "u_Tex");
        assertSame(noBlockTex, SodiumShaderPatcher.patch(noBlockTex));
        // The fog's first argument is no plain variable to light: the preamble is taken out again.
        String expression = fsh("diffuseColor *= v_Color;", "diffuseColor * 2.0");
        // Only equality is asserted here, unlike the two cases above.
        assertEquals(expression, SodiumShaderPatcher.patch(expression));
        assertNull(SodiumShaderPatcher.patch(null));
    }
}
