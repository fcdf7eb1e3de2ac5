/*
 * Rewrites an Iris fragment shader source so that its lighting sum also adds flashlight radiance.
 * injectFragment first recognises a known lighting line and checks that the matrix uniforms, the
 * #version line and main are present. It then inserts uniform declarations after #version and a
 * GLSL radiance function before main, and extends the lighting line. A failed check returns the
 * source unchanged, and IrisUniformUpload fills the uniforms declared here.
 */
package com.zenvovan.flashlight.compat.iris;

import com.zenvovan.flashlight.client.LightCaps;

public final class IrisShaderInjector {

    private IrisShaderInjector() {
    }

    /**
     * Each pair holds an exact lighting statement and its replacement; the first pair whose
     * original appears in the source is used, and every occurrence of that original is replaced.
     */
    private static final String[][] LIGHT_SUM_PROFILES = {
            {"sceneColor.rgb *= directLight + indirectLight + blockLight;",
                    "sceneColor.rgb *= directLight + indirectLight + blockLight + verityFlashlightRadiance();"},
            {"color.rgb *= finalDiffuse;",
                    "color.rgb *= finalDiffuse + verityFlashlightRadiance();"}
    };

    /**
     * Rebuilds the fragment position by inverting projection times modelview on its NDC coordinate
     * and takes a face normal from screen-space derivatives, falling back to straight up when the
     * normal is degenerate. Each spot reads 10 floats (position, direction, range, cutoff and
     * inner cosines, intensity) and 3 colour floats. A fragment 5 units into a range of 10 gets
     * atten (1 - 0.5)^2 = 0.25.
     */
    private static final String GBUFFER_FUNCTION_BLOCK = """
            const float VERITY_INJECT_GAIN = 3.0;
            vec3 verityFragRel() {
                vec2 vndc = (gl_FragCoord.xy / VerityScreenSize) * 2.0 - 1.0;
                float vndcZ = gl_FragCoord.z * 2.0 - 1.0;
                vec4 vWorld = inverse(__PROJFWD__ * __MVFWD__) * vec4(vndc, vndcZ, 1.0);
                return vWorld.xyz / vWorld.w;
            }
            vec3 verityFlashlightRadiance() {
                if (VeritySpotCount <= 0) return vec3(0.0);
                vec3 fragRel = verityFragRel();
                vec3 gn = cross(dFdx(fragRel), dFdy(fragRel));
                float glen = length(gn);
                vec3 nUnit = glen > 1e-8 ? gn / glen : vec3(0.0, 1.0, 0.0);
                vec3 acc = vec3(0.0);
                for (int s = 0; s < VeritySpotCount; s++) {
                    int o = s * 10;
                    vec3 spPos = vec3(VeritySpotData[o], VeritySpotData[o+1], VeritySpotData[o+2]);
                    vec3 spDir = vec3(VeritySpotData[o+3], VeritySpotData[o+4], VeritySpotData[o+5]);
                    float spRange = VeritySpotData[o+6];
                    float spCut = VeritySpotData[o+7];
                    float spInner = VeritySpotData[o+8];
                    float spInt = VeritySpotData[o+9];
                    vec3 toLight = spPos - fragRel;
                    float dist = length(toLight);
                    if (dist <= 0.0001 || dist >= spRange) continue;
                    vec3 L = toLight / dist;
                    float cosA = dot(-L, spDir);
                    if (cosA <= spCut) continue;
                    float cone = smoothstep(spCut, spInner, cosA);
                    if (cone <= 0.0) continue;
                    float atten = 1.0 - dist / spRange;
                    atten *= atten;
                    float ndl = max(dot(nUnit, L), 0.0);
                    ndl = mix(0.15, 1.0, ndl);
                    int co = s * 3;
                    vec3 col = vec3(VerityFlashColor[co], VerityFlashColor[co+1], VerityFlashColor[co+2]);
                    acc += spInt * cone * atten * ndl * col;
                }
                return acc * VERITY_INJECT_GAIN;
            }
            """;

    public static String injectFragment(String src, String tag) {
        if (src == null) return null;

        String[] profile = null;
        for (String[] p : LIGHT_SUM_PROFILES) {
            if (src.contains(p[0])) {
                profile = p;
                break;
            }
        }
        if (profile == null) return src;

        String projFwd = src.contains("iris_ProjectionMatrix") ? "iris_ProjectionMatrix"
                : src.contains("iris_ProjMat") ? "iris_ProjMat" : null;
        // The longer name is tested first because iris_ModelViewMat is a prefix of
        // iris_ModelViewMatrix, so the full name is substituted whenever the source uses it.
        String mvFwd = src.contains("iris_ModelViewMatrix") ? "iris_ModelViewMatrix"
                : src.contains("iris_ModelViewMat") ? "iris_ModelViewMat" : null;
        if (projFwd == null || mvFwd == null) return src;
        if (!src.contains("void main")) return src;

        int versionIdx = src.indexOf("#version");
        int versionEol = versionIdx >= 0 ? src.indexOf('\n', versionIdx) : -1;
        int voidMainIdx = src.indexOf("void main");
        int open = src.indexOf('{', voidMainIdx);
        // Find the brace that closes main() by tracking nesting depth
        int close = -1;
        if (open >= 0) {
            int depth = 0;
            // Counting starts at main's opening brace; for main(){ if(a){} } the depth runs 1, 2,
            // 1, 0 and stops at the last brace.
            for (int k = open; k < src.length(); k++) {
                char c = src.charAt(k);
                if (c == '{') depth++;
                else if (c == '}') if (--depth == 0) {
                    close = k;
                    break;
                }
            }
        }
        // The declarations must land after #version, which GLSL requires to come first, and main
        // must follow that line and have a closing brace.
        if (versionEol < 0 || voidMainIdx <= versionEol || close <= voidMainIdx) return src;

        // The array sizes follow the light cap: with a cap of 4, VeritySpotData gets 40 floats and
        // VerityFlashColor gets 12, matching the shader's s*10 and s*3 indexing. Names the source
        // already contains are not declared again.
        int cap = LightCaps.resolveForShaderLoad();
        StringBuilder head = new StringBuilder();
        if (!src.contains("VeritySpotCount")) head.append("uniform int VeritySpotCount;\n");
        if (!src.contains("VeritySpotData")) head.append("uniform float VeritySpotData[").append(cap * 10).append("];\n");
        if (!src.contains("VerityFlashColor")) head.append("uniform float VerityFlashColor[").append(cap * 3).append("];\n");
        if (!src.contains("VerityScreenSize")) head.append("uniform vec2 VerityScreenSize;\n");
        // The forward declaration lets the rewritten lighting line call the function even when
        // that line sits in a function above the inserted block.
        head.append("vec3 verityFlashlightRadiance();\n");

        String functionBlock = GBUFFER_FUNCTION_BLOCK
                .replace("__PROJFWD__", projFwd)
                .replace("__MVFWD__", mvFwd);

        int uniformInsert = versionEol + 1;
        String result = src.substring(0, uniformInsert)
                + head
                + src.substring(uniformInsert, voidMainIdx)
                + functionBlock
                + src.substring(voidMainIdx, close)
                + src.substring(close);
        return result.replace(profile[0], profile[1]);
    }
}
