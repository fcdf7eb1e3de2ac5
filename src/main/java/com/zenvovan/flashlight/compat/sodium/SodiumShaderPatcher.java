/*
 * Rewrites chunk-shader GLSL text so spotlights, with shadow-map and glass-tint sampling, brighten
 * the terrain. patch decides by fixed substrings whether it holds the vertex or the fragment
 * shader. The vertex shader gains outputs for the camera-relative position, the local position and
 * the vertex color. The fragment shader gains the matching inputs, uniforms sized from LightCaps
 * and helper functions placed before main, plus a call inserted just before its fog statement. A
 * guard comment marks patched text so that a second pass returns it unchanged, and any Throwable
 * leaves the source as it was.
 */
package com.zenvovan.flashlight.compat.sodium;

import com.zenvovan.flashlight.client.LightCaps;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SodiumShaderPatcher {

    private static final Logger LOGGER = LoggerFactory.getLogger("OmegaFlashlight");

    private SodiumShaderPatcher() {}

    /**
     * Volatile flag that lets the albedo-capture diagnostic be logged once per process rather than
     * once per shader compile.
     */
    private static volatile boolean albedoCaptureLogged = false;

    /**
     * Together with VSH_POSITION_ANCHOR, this marks a source as the vertex shader.
     */
    private static final String VSH_MARKER = "_get_draw_translation";

    private static final String VSH_POSITION_ANCHOR =
            "vec3 position = _vert_position + translation;";

    /**
     * The start of the fragment shader's fog statement. Its first argument is taken as the diffuse
     * color variable, and the lighting code is inserted directly in front of it.
     */
    private static final String FSH_FRAGCOLOR_ANCHOR = "fragColor = _linearFog(";

    private static final String FSH_BLOCKTEX = "u_BlockTex";

    /**
     * Written at the top of both the vertex declarations and the fragment preamble, so patch can
     * tell that a source was already processed and return it untouched.
     */
    private static final String GUARD = "// OMEGA_VERITY_PATCHED";

    /**
     * Searches for the v_Color multiply from the most specific form to the bare name. It then
     * takes the whole line around the first hit as log context: from the preceding newline to the
     * next one, trimmed.
     */
    private static void logAlbedoCaptureOnce(boolean captured, String diffuseVar,
                                             String matchedForm, String src) {
        if (albedoCaptureLogged) return;
        albedoCaptureLogged = true;

        String around = "(v_Color multiply not found)";
        int vc = src.indexOf("*= v_Color");
        if (vc < 0) vc = src.indexOf("* v_Color");
        if (vc < 0) vc = src.indexOf("v_Color *");
        if (vc < 0) vc = src.indexOf("v_Color");
        if (vc >= 0) {
            int from = src.lastIndexOf('\n', vc);
            int to   = src.indexOf('\n', vc);
            if (from < 0) from = 0;
            if (to < 0)   to = src.length();
            around = src.substring(from, to).trim();
        }

        LOGGER.info("[OmegaFlashlight][debugTintAtlas] chunk-fsh albedo capture: "
                + "matched={} diffuseVar='{}' matchedForm='{}'. {}\n"
                + "  context around v_Color:\n  {}",
                captured, diffuseVar, matchedForm,
                captured
                        ? "Beam adds over the UNLIT block albedo (correct)."
                        : "FELL BACK to white albedo (vec3(1.0)) -> expect white glowing leaf edges in the cone.",
                around);
    }

    /**
     * Null or empty input is returned as is. A source that matches both the vertex and the
     * fragment tests is treated as vertex, because isFsh requires !isVsh.
     */
    public static String patch(String src) {
        if (src == null || src.isEmpty()) return src;
        if (src.contains(GUARD) ) return src;
        try {
            boolean isVsh = src.contains(VSH_MARKER) && src.contains(VSH_POSITION_ANCHOR);
            boolean isFsh = !isVsh && src.contains(FSH_FRAGCOLOR_ANCHOR)
                    && src.contains(FSH_BLOCKTEX);
            if (isVsh) return patchVertex(src);
            // The light cap is resolved each time a fragment shader is patched, so the uniform
            // array sizes follow its value at that moment.
            if (isFsh) return patchFragment(src, LightCaps.resolveForShaderLoad());
            return src;
        } catch (Throwable t) {
            LOGGER.error("[OmegaFlashlight] Sodium chunk-shader patch failed; "
                    + "using unmodified Sodium shader", t);
            return src;
        }
    }

    /**
     * Declares the three outputs before main. It writes the position outputs right after the
     * translated position line, and copies _vert_color right after the v_Color assignment.
     */
    private static String patchVertex(String src) {
        String decl =
                "// OMEGA_VERITY_PATCHED\n"
                + "out vec3 v_VerityWorldPosRelCam;\n"
                + "out vec3 v_VerityLocalPos;\n"
                + "out vec4 v_VerityVertColor;\n";
        src = insertBeforeMain(src, decl);

        String assign =
                "vec3 position = _vert_position + translation;\n"
                + "    v_VerityWorldPosRelCam = position; v_VerityLocalPos = _vert_position; // OMEGA_VERITY_PATCHED\n";
        // This only matches when the anchor is followed directly by '\n'. With "\r\n" line endings
        // the anchor ends in ";\r", so the fallback below appends the assignment itself.
        src = src.replace("vec3 position = _vert_position + translation;\n", assign);
        // Fallback when the anchor line is not followed by a plain newline
        if (!src.contains("v_VerityWorldPosRelCam = position;")) {
            src = src.replace(VSH_POSITION_ANCHOR,
                    VSH_POSITION_ANCHOR + "\n"
                    + "    v_VerityWorldPosRelCam = position; v_VerityLocalPos = _vert_position; // OMEGA_VERITY_PATCHED");
        }

        // The copy goes after the first ';' following the v_Color assignment, on the same line. If
        // that assignment text is absent, no copy is inserted.
        int vci = src.indexOf("v_Color = _vert_color");
        if (vci >= 0) {
            int semi = src.indexOf(';', vci);
            if (semi >= 0) {
                src = src.substring(0, semi + 1)
                        + " v_VerityVertColor = _vert_color; // OMEGA_VERITY_PATCHED"
                        + src.substring(semi + 1);
            }
        }
        return src;
    }

    /**
     * The preamble is inserted first. If the fog statement's diffuse argument can't be parsed, the
     * preamble is removed again and the source otherwise stays unchanged.
     */
    private static String patchFragment(String src, int cap) {
        String preamble = buildFragmentPreamble(cap);
        src = insertBeforeMain(src, preamble);

        String[] anchor = findFogStatement(src);
        if (anchor == null) {
            return stripGuardedPreamble(src, preamble);
        }
        String diffuseVar = anchor[1];

        // White is the albedo passed to the lighting function when no v_Color multiply is found.
        String albedoArg = "vec3(1.0)";
        String capturedForm = "(none)";
        // Matches "d *= v_Color;", "d = d * v_Color;" or "d = v_Color * d;"
        Matcher mm = Pattern.compile(
                "(" + Pattern.quote(diffuseVar) + "\\s*\\*=\\s*v_Color\\s*;|"
              + Pattern.quote(diffuseVar) + "\\s*=\\s*"
              + Pattern.quote(diffuseVar) + "\\s*\\*\\s*v_Color\\s*;|"
              + Pattern.quote(diffuseVar) + "\\s*=\\s*v_Color\\s*\\*\\s*"
              + Pattern.quote(diffuseVar) + "\\s*;)").matcher(src);
        if (mm.find()) {
            String matched = mm.group(1);
            capturedForm = matched;
            // Only the first match is rewritten. For example, "diffuseColor *= v_Color;" becomes
            // "omega_blockAlbedo = diffuseColor.rgb; diffuseColor *= v_Color; //
            // OMEGA_VERITY_PATCHED", which captures the color before the vertex tint is applied.
            src = new StringBuilder(src)
                    .replace(mm.start(1), mm.end(1),
                             "omega_blockAlbedo = " + diffuseVar + ".rgb; "
                                     + matched + " // OMEGA_VERITY_PATCHED")
                    .toString();
            albedoArg = "omega_blockAlbedo";
        }

        logAlbedoCaptureOnce(albedoArg.equals("omega_blockAlbedo"),
                diffuseVar, capturedForm, src);

        String glassRgb    = albedoArg + " * v_VerityVertColor.rgb";

        // In the tint pass, texels with alpha below 0.02 are discarded. The rest write white
        // blended toward glassRgb by alpha, with depth in the alpha channel, and return before
        // fog. For example, alpha 0.5 and glass (0.2,0.4,0.8) give (0.6,0.7,0.9). Otherwise the
        // diffuse color is replaced by the lit result.
        String insertion =
                "if (VerityShadowTintPass == 1) {"
              + " if (" + diffuseVar + ".a < 0.02) discard;"
              + " fragColor = vec4(mix(vec3(1.0), " + glassRgb + ", "
                        + diffuseVar + ".a), gl_FragCoord.z);"
              + " return;"
              + " } "
              + diffuseVar + " = omega_verityLight(" + diffuseVar + ", " + albedoArg
                        + "); // OMEGA_VERITY_PATCHED\n    ";
        // String.replace inserts the code before every occurrence of the fog anchor, not only the
        // first.
        return src.replace(FSH_FRAGCOLOR_ANCHOR, insertion + FSH_FRAGCOLOR_ANCHOR);
    }

    /**
     * The anchor ends with '(', so open points at that parenthesis. The text up to the next comma
     * must be a bare identifier. For example, "_linearFog(diffuseColor, ..." yields
     * "diffuseColor", while an expression such as "a * b" yields null. Callers read index 1.
     */
    private static String[] findFogStatement(String src) {
        int i = src.indexOf(FSH_FRAGCOLOR_ANCHOR);
        if (i < 0) return null;
        int open = i + FSH_FRAGCOLOR_ANCHOR.length() - 1;
        int comma = src.indexOf(',', open);
        if (comma < 0) return null;
        String arg = src.substring(open + 1, comma).trim();
        if (arg.isEmpty() || !arg.matches("[A-Za-z_][A-Za-z0-9_]*")) return null;
        return new String[]{ FSH_FRAGCOLOR_ANCHOR, arg };
    }

    /**
     * Reverses insertBeforeMain, including the newline it appended. If the preamble was never
     * inserted, for example because there is no main, the source is returned unchanged.
     */
    private static String stripGuardedPreamble(String src, String preamble) {
        int g = src.indexOf(preamble);
        if (g < 0) return src; 
        // +1 also removes the newline added by insertBeforeMain
        return src.substring(0, g) + src.substring(g + preamble.length() + 1);
    }

    /**
     * Text is placed before the first "void main(" followed by a newline. Without that marker the
     * source is returned unchanged.
     */
    private static String insertBeforeMain(String src, String text) {
        int m = src.indexOf("void main(");
        if (m < 0) return src;
        return src.substring(0, m) + text + "\n" + src.substring(m);
    }

    /**
     * cap sizes every per-light array: VeritySpotData gets cap*10 floats, the direction and color
     * arrays get cap*3, and the rest get cap. For example, cap 8 gives 80 spot floats. The 8192 is
     * only the initial builder capacity.
     */
    private static String buildFragmentPreamble(int cap) {
        StringBuilder b = new StringBuilder(8192);

        b.append(GUARD).append('\n');
        b.append("in vec3 v_VerityWorldPosRelCam;\n");
        b.append("in vec3 v_VerityLocalPos;\n");
        b.append("in vec4 v_VerityVertColor;\n");

        // A global that stays white unless the captured albedo statement in main assigns it before
        // the lighting call.
        b.append("vec3 omega_blockAlbedo = vec3(1.0);\n");

        // Each spot light uses 10 floats: position(3), direction(3), range, cutoff, inner, intensity
        b.append("uniform int VeritySpotCount;\n");
        b.append("uniform float VeritySpotData[").append(cap * 10).append("];\n");
        b.append("uniform sampler2D VerityShadowAtlas;\n");
        b.append("uniform sampler2D VerityShadowTintAtlas;\n");
        b.append("uniform int VerityShadowTintOn;\n");
        b.append("uniform int VerityShadowTintPass;\n");
        b.append("uniform int VerityDebugTint;\n");
        b.append("uniform int VerityDebugPlantShadowOff;\n");
        b.append("uniform int VerityShadowMapOn;\n");
        b.append("uniform int VerityShadowCount;\n");
        // Each matrix takes a camera-relative position to that light's clip space, as
        // omega_shadowMapFactor uses it.
        b.append("uniform mat4 VerityLightVP[").append(cap).append("];\n");
        b.append("uniform float VerityLightNear[").append(cap).append("];\n");
        b.append("uniform float VerityLightFar[").append(cap).append("];\n");
        b.append("uniform float VerityLightDir[").append(cap * 3).append("];\n");
        b.append("uniform float VerityShadowTexelWorldArr[").append(cap).append("];\n");
        b.append("uniform float VerityLightInWater[").append(cap).append("];\n");
        b.append("uniform int VerityShadowAtlasCols;\n");
        b.append("uniform int VerityShadowAtlasRows;\n");
        b.append("uniform float VerityShadowTexelU;\n");
        b.append("uniform float VerityShadowTexelV;\n");
        b.append("uniform int VerityShadowPcf;\n");
        b.append("uniform float VerityFlashColor[").append(cap * 3).append("];\n");
        b.append("uniform float VerityAmbientFloor;\n");

        // Inverts a perspective depth in [0,1] to a linear distance. d=0 gives near and d=1 gives
        // far; for example, with near 0.05 and far 32, d=1 returns 32.
        b.append("float verityLinearizeLightDepth(float d, float near, float far) {\n");
        b.append("    float zNdc = d * 2.0 - 1.0;\n");
        b.append("    return (2.0 * near * far) / (far + near - zNdc * (far - near));\n");
        b.append("}\n");
        b.append("vec3 verityLightDir(int s) {\n");
        b.append("    return vec3(VerityLightDir[s * 3], VerityLightDir[s * 3 + 1], VerityLightDir[s * 3 + 2]);\n");
        b.append("}\n");

        // Returns an RGB visibility multiplier where 1.0 means unshadowed. This is also the result
        // when shadow mapping is off, when s is at or past VerityShadowCount, or when the sample
        // lies behind or beyond the light.
        b.append("vec3 omega_shadowMapFactor(int s, vec3 fragRel, vec3 nrm) {\n");
        b.append("    if (VerityShadowMapOn != 1 || s >= VerityShadowCount) return vec3(1.0);\n");
        b.append("    vec3 lightDir = verityLightDir(s);\n");
        b.append("    float lnear = VerityLightNear[s];\n");
        b.append("    float lfar = VerityLightFar[s];\n");
        b.append("    float NdotL = clamp(dot(nrm, -lightDir), 0.0, 1.0);\n");
        b.append("    float VERITY_SOD_BIAS = 1.0;\n");
        // The normal offset grows from 1x the texel world size when facing the light to 3x at a
        // grazing angle (NdotL 0).
        b.append("    float offsetScale = VerityShadowTexelWorldArr[s] * (1.0 + 2.0 * (1.0 - NdotL)) * VERITY_SOD_BIAS;\n");
        b.append("    vec3 sampleRel = fragRel + nrm * offsetScale;\n");
        b.append("    vec4 clip = VerityLightVP[s] * vec4(sampleRel, 1.0);\n");
        b.append("    if (clip.w <= 0.0) return vec3(1.0);\n");
        b.append("    vec3 ndc = clip.xyz / clip.w;\n");
        b.append("    vec2 uv = ndc.xy * 0.5 + 0.5;\n");
        b.append("    float fragDepth = ndc.z * 0.5 + 0.5;\n");
        b.append("    if (fragDepth > 1.0) return vec3(1.0);\n");
        // m is the distance to the nearest tile edge in uv. The fade ramps over 0.08, so uv.x=0.04
        // gives m=0.04 and edgeFade=0.5; outside the tile the result is fully lit.
        b.append("    float m = min(min(uv.x, 1.0 - uv.x), min(uv.y, 1.0 - uv.y));\n");
        b.append("    float edgeFade = smoothstep(0.0, 0.08, m);\n");
        b.append("    if (edgeFade <= 0.0) return vec3(1.0);\n");
        b.append("    float fragDist = verityLinearizeLightDepth(fragDepth, lnear, lfar);\n");
        // The tangent of the incidence angle, with NdotL floored at 0.05 so the slope stays finite
        // (about 20 at most).
        b.append("    float slope = sqrt(max(0.0, 1.0 - NdotL * NdotL)) / max(NdotL, 0.05);\n");
        // The texel size is scaled by the fraction of the far distance, but never below 12% of it.
        b.append("    float localTexel = VerityShadowTexelWorldArr[s] * clamp(fragDist / lfar, 0.12, 1.0);\n");
        b.append("    float bias = localTexel * (1.0 + 2.0 * slope) * VERITY_SOD_BIAS + 0.006;\n");
        // The PCF footprint widens with distance and toward tile edges, capped at 4x.
        b.append("    float softScale = min(1.0 + fragDist * 0.05 + (1.0 - edgeFade) * 2.0, 4.0);\n");
        b.append("    vec2 texel = vec2(VerityShadowTexelU * float(VerityShadowAtlasCols),\n");
        b.append("                      VerityShadowTexelV * float(VerityShadowAtlasRows)) * softScale;\n");
        // Atlas tiles are laid out row-major: col is s mod cols and row is s / cols, so with 4
        // columns light 6 is at col 2, row 1.
        b.append("    float col = float(s - (s / VerityShadowAtlasCols) * VerityShadowAtlasCols);\n");
        b.append("    float row = float(s / VerityShadowAtlasCols);\n");
        b.append("    vec2 cr = vec2(col, row);\n");
        b.append("    vec2 invGrid = vec2(1.0 / float(VerityShadowAtlasCols), 1.0 / float(VerityShadowAtlasRows));\n");
        b.append("    vec2 guard = vec2(VerityShadowTexelU, VerityShadowTexelV);\n");
        // lo and hi inset the tile by one texel, so filtering and offsets never read a neighboring
        // light's tile.
        b.append("    vec2 lo = cr * invGrid + guard;\n");
        b.append("    vec2 hi = (cr + vec2(1.0)) * invGrid - guard;\n");
        b.append("    float lit;\n");
        // VerityShadowPcf 1 takes one sample, 4 takes a 2x2 pattern, and any other value takes a
        // 3x3 grid. lit is the fraction of samples that pass the depth test.
        b.append("    if (VerityShadowPcf == 1) {\n");
        b.append("        vec2 auv = clamp((cr + clamp(uv, 0.0, 1.0)) * invGrid, lo, hi);\n");
        b.append("        float smDist = verityLinearizeLightDepth(texture(VerityShadowAtlas, auv).r, lnear, lfar);\n");
        b.append("        lit = (fragDist - bias <= smDist) ? 1.0 : 0.0;\n");
        b.append("    } else if (VerityShadowPcf == 4) {\n");
        b.append("        const vec2 OFF4[4] = vec2[4](vec2(-0.5, -0.5), vec2(0.5, -0.5), vec2(-0.5, 0.5), vec2(0.5, 0.5));\n");
        b.append("        float sum = 0.0;\n");
        b.append("        for (int i = 0; i < 4; i++) {\n");
        b.append("            vec2 tuv = clamp(uv + texel * OFF4[i], 0.0, 1.0);\n");
        b.append("            vec2 auv = clamp((cr + tuv) * invGrid, lo, hi);\n");
        b.append("            float smDist = verityLinearizeLightDepth(texture(VerityShadowAtlas, auv).r, lnear, lfar);\n");
        b.append("            sum += (fragDist - bias <= smDist) ? 1.0 : 0.0;\n");
        b.append("        }\n");
        b.append("        lit = sum * (1.0 / 4.0);\n");
        b.append("    } else {\n");
        b.append("        float sum = 0.0;\n");
        b.append("        for (int dx = -1; dx <= 1; dx++) {\n");
        b.append("            for (int dy = -1; dy <= 1; dy++) {\n");
        b.append("                vec2 tuv = clamp(uv + texel * vec2(float(dx), float(dy)), 0.0, 1.0);\n");
        b.append("                vec2 auv = clamp((cr + tuv) * invGrid, lo, hi);\n");
        b.append("                float smDist = verityLinearizeLightDepth(texture(VerityShadowAtlas, auv).r, lnear, lfar);\n");
        b.append("                sum += (fragDist - bias <= smDist) ? 1.0 : 0.0;\n");
        b.append("            }\n");
        b.append("        }\n");
        b.append("        lit = sum * (1.0 / 9.0);\n");
        b.append("    }\n");
        b.append("    vec3 tint = vec3(1.0);\n");
        // Glass tint applies only when it is enabled and the light's in-water value is at most
        // 0.5.
        b.append("    if (VerityShadowTintOn == 1 && VerityLightInWater[s] <= 0.5) {\n");
        b.append("        vec2 cuv = clamp(uv, 0.0, 1.0);\n");
        b.append("        float glassDepth = texture(VerityShadowTintAtlas, clamp((cr + cuv) * invGrid, lo, hi)).a;\n");
        b.append("        float glassDist = verityLinearizeLightDepth(glassDepth, lnear, lfar);\n");
        // The tint fades in as the fragment lies behind the glass by between tintMargin and twice
        // that. For example, a margin of 0.25 and a slab of 0.375 give behind=0.5.
        b.append("        float tintMargin = max(localTexel * (1.0 + 2.0 * slope) + 0.006, 0.25);\n");
        b.append("        float slab = fragDist - glassDist;\n");
        b.append("        float behind = smoothstep(tintMargin, 2.0 * tintMargin, slab);\n");
        b.append("        if (behind > 0.0) {\n");
        b.append("            vec3 glassTint = vec3(0.0);\n");
        // The 3x3 glass samples are spread 2.5 tile texels apart and averaged.
        b.append("            vec2 k = vec2(VerityShadowTexelU * float(VerityShadowAtlasCols),\n");
        b.append("                          VerityShadowTexelV * float(VerityShadowAtlasRows)) * 2.5;\n");
        b.append("            for (int i = -1; i <= 1; i++) {\n");
        b.append("                for (int j = -1; j <= 1; j++) {\n");
        b.append("                    vec2 tuv = clamp(uv + vec2(float(i), float(j)) * k, 0.0, 1.0);\n");
        b.append("                    glassTint += texture(VerityShadowTintAtlas, clamp((cr + tuv) * invGrid, lo, hi)).rgb;\n");
        b.append("                }\n");
        b.append("            }\n");
        b.append("            glassTint /= 9.0;\n");
        b.append("            tint = mix(vec3(1.0), glassTint, behind * edgeFade);\n");
        b.append("        }\n");
        b.append("    }\n");
        b.append("    if (VerityDebugTint == 1) { tint = mix(vec3(1.0), vec3(1.0, 0.0, 1.0), edgeFade); }\n");
        // Shadow and tint both fade back to 1.0 toward the tile edges through edgeFade.
        b.append("    return tint * mix(vec3(1.0), vec3(lit), edgeFade);\n");
        b.append("}\n");

        // Leaves the color unchanged when there are no spots. Otherwise it derives a normal, sums
        // each spot's colored contribution and adds it scaled by albedo and vertex color.
        b.append("vec4 omega_verityLight(vec4 c, vec3 albedo) {\n");
        b.append("    if (VeritySpotCount <= 0) return c;\n");
        b.append("    vec3 fragRel = v_VerityWorldPosRelCam;\n");
        // The face normal comes from screen-space derivatives of the local position. A length at
        // or below 1e-8 counts as unusable.
        b.append("    vec3 nDerivRaw = cross(dFdx(v_VerityLocalPos), dFdy(v_VerityLocalPos));\n");
        b.append("    float nDerivLen = length(nDerivRaw);\n");
        b.append("    bool nDerivOk = nDerivLen > 1e-8;\n");
        b.append("    vec3 nDerivAbs = abs(nDerivRaw);\n");
        // The fallback axis is the one whose coordinate lies closest to a multiple of 1/16.
        b.append("    vec3 g = fract(v_VerityLocalPos * 16.0);\n");
        b.append("    vec3 planeDist = min(g, 1.0 - g);\n");
        b.append("    int faceAxis;\n");
        b.append("    if (nDerivOk) {\n");
        b.append("        if (nDerivAbs.x >= nDerivAbs.y && nDerivAbs.x >= nDerivAbs.z) faceAxis = 0;\n");
        b.append("        else if (nDerivAbs.y >= nDerivAbs.z) faceAxis = 1;\n");
        b.append("        else faceAxis = 2;\n");
        b.append("    } else {\n");
        b.append("        if (planeDist.x <= planeDist.y && planeDist.x <= planeDist.z) faceAxis = 0;\n");
        b.append("        else if (planeDist.y <= planeDist.z) faceAxis = 1;\n");
        b.append("        else faceAxis = 2;\n");
        b.append("    }\n");
        b.append("    float faceOff = fragRel[faceAxis];\n");
        // The axis normal points against the fragment's camera-relative offset on that axis, so it
        // faces the camera; a zero offset defaults to +1.
        b.append("    float faceSign = (abs(faceOff) < 1e-4) ? 1.0 : -sign(faceOff);\n");
        b.append("    vec3 nUnit = vec3(0.0);\n");
        b.append("    nUnit[faceAxis] = faceSign;\n");
        b.append("    vec3 nDiag = nDerivOk ? nDerivRaw / nDerivLen : nUnit;\n");
        // The derivative normal is flipped to face the camera as well.
        b.append("    nDiag = (dot(nDiag, fragRel) > 0.0) ? -nDiag : nDiag;\n");
        b.append("    vec3 nAbs = abs(nDiag);\n");
        b.append("    float axisAlign = max(nAbs.x, max(nAbs.y, nAbs.z));\n");
        // axisW is 1 when the normal is within a dominant-component 0.96 of an axis, 0 below 0.80,
        // and blended in between. It selects between the axis and the diagonal shading paths.
        b.append("    float axisW = smoothstep(0.80, 0.96, axisAlign);\n");
        b.append("    vec3 spotAccum = vec3(0.0);\n");
        b.append("    float omegaDbgCone = 0.0;\n");
        b.append("    for (int s = 0; s < VeritySpotCount; s++) {\n");
        // Ten floats per spot, matching the layout declared for VeritySpotData.
        b.append("        int o = s * 10;\n");
        b.append("        vec3 spPos = vec3(VeritySpotData[o], VeritySpotData[o + 1], VeritySpotData[o + 2]);\n");
        b.append("        vec3 spDir = vec3(VeritySpotData[o + 3], VeritySpotData[o + 4], VeritySpotData[o + 5]);\n");
        b.append("        float spRange = VeritySpotData[o + 6];\n");
        b.append("        float spCut = VeritySpotData[o + 7];\n");
        b.append("        float spInner = VeritySpotData[o + 8];\n");
        b.append("        float spInt = VeritySpotData[o + 9];\n");
        b.append("        vec3 toLight = spPos - fragRel;\n");
        b.append("        float dist = length(toLight);\n");
        b.append("        if (dist > 0.0001 && dist < spRange) {\n");
        b.append("            vec3 toLightN = toLight / dist;\n");
        b.append("            vec3 beamDir = -toLightN;\n");
        b.append("            float cosA = dot(beamDir, spDir);\n");
        b.append("            if (cosA > spCut) {\n");
        // The cone weight ramps from 0 at the cutoff cosine to 1 at the inner cosine.
        b.append("                float cone = smoothstep(spCut, spInner, cosA);\n");
        b.append("                if (cone <= 0.0) continue;\n");
        // Quadratic falloff: at half the range, datten is 0.25.
        b.append("                float datten = 1.0 - dist / spRange;\n");
        b.append("                datten = datten * datten;\n");
        b.append("                omegaDbgCone = max(omegaDbgCone, cone * datten);\n");
        b.append("                float rawNdotL = dot(nUnit, toLightN);\n");
        b.append("                float faceFront = smoothstep(0.0, 0.02, rawNdotL);\n");
        // Axis-aligned faces get an ambient floor raised toward 1 by N·L. faceFront zeroes faces
        // that point away from the light.
        b.append("                float ndotlA = mix(VerityAmbientFloor, 1.0, clamp(rawNdotL, 0.0, 1.0)) * faceFront;\n");
        // Diagonal surfaces use |N·L|, so both sides of thin geometry are lit.
        b.append("                float ndotlD = mix(VerityAmbientFloor, 1.0, abs(dot(nDiag, toLightN)));\n");
        b.append("                float ndotl = mix(ndotlD, ndotlA, axisW);\n");
        b.append("                if (ndotl <= 0.0) continue;\n");
        b.append("                vec3 nShadow = (axisW > 0.5) ? nUnit : nDiag;\n");
        b.append("                vec3 sf = (VerityDebugPlantShadowOff == 1 && axisW < 0.5)\n");
        b.append("                    ? vec3(1.0) : omega_shadowMapFactor(s, fragRel, nShadow);\n");
        // Splits the shadow factor into brightness (the brightest channel) and a hue. For example,
        // sf=(0.5,0.25,0) gives vis 0.5 and a tint of (1,0.5,0).
        b.append("                float vis = max(sf.r, max(sf.g, sf.b));\n");
        b.append("                float contrib = spInt * cone * datten * ndotl * vis;\n");
        b.append("                vec3 spotTint = (vis > 1e-4) ? sf / vis : vec3(1.0);\n");
        b.append("                int co = s * 3;\n");
        b.append("                vec3 srcColor = vec3(VerityFlashColor[co], VerityFlashColor[co + 1], VerityFlashColor[co + 2]);\n");
        b.append("                spotAccum += contrib * srcColor * spotTint;\n");
        b.append("            }\n");
        b.append("        }\n");
        b.append("    }\n");
        b.append("    if (spotAccum != vec3(0.0)) {\n");
        b.append("        const float VERITY_BEAM_GAIN = 4.0;\n");
        b.append("        const float VERITY_BEAM_TONE = 0.6;\n");
        b.append("        vec3 add = (albedo * v_VerityVertColor.rgb) * (spotAccum * VERITY_BEAM_GAIN);\n");
        // Luminance uses Rec. 709 weights and is compressed by L/(1+0.6L). For example, L=1
        // becomes 0.625 and the whole add is scaled to match, so the added light stays below about
        // 1.67.
        b.append("        float L = dot(add, vec3(0.2126, 0.7152, 0.0722));\n");
        b.append("        float Lt = L / (1.0 + VERITY_BEAM_TONE * L);\n");
        b.append("        add *= Lt / max(L, 1e-4);\n");
        b.append("        c.rgb += add;\n");
        b.append("    }\n");
        // Debug mode paints the lit cone magenta, with strength up to 0.9 set by the strongest
        // cone times attenuation.
        b.append("    if (VerityDebugTint == 1 && omegaDbgCone > 0.0) {\n");
        b.append("        c.rgb = mix(c.rgb, vec3(1.0, 0.0, 1.0), clamp(omegaDbgCone, 0.0, 1.0) * 0.9);\n");
        b.append("    }\n");
        b.append("    return c;\n");
        b.append("}\n");

        return b.toString();
    }
}
