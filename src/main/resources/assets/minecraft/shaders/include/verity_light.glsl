// Flashlight spot lights and shadow atlas for the terrain and entity core shaders.
// The maths are those SodiumShaderPatcher inserts into Sodium's chunk shaders; here the atlases
// are Sampler5 (depth) and Sampler6 (glass tint), as ShadowMapRenderer binds them.
// The including shader defines VERITY_MAX_LIGHTS first and its vertex shader writes the three
// v_Verity* outputs.

in vec3 v_VerityWorldPosRelCam;
in vec3 v_VerityLocalPos;
in vec4 v_VerityVertColor;

uniform int VerityFlashEntitiesOn;
// Each spot light uses 10 floats: position(3), direction(3), range, cutoff, inner, intensity
uniform int VeritySpotCount;
uniform float VeritySpotData[VERITY_MAX_LIGHTS * 10];
uniform sampler2D Sampler5;
uniform sampler2D Sampler6;
uniform int VerityShadowTintOn;
uniform int VerityShadowMapOn;
uniform int VerityShadowCount;
uniform mat4 VerityLightVP[VERITY_MAX_LIGHTS];
uniform float VerityLightNear[VERITY_MAX_LIGHTS];
uniform float VerityLightFar[VERITY_MAX_LIGHTS];
uniform float VerityLightDir[VERITY_MAX_LIGHTS * 3];
uniform float VerityShadowTexelWorldArr[VERITY_MAX_LIGHTS];
uniform float VerityLightInWater[VERITY_MAX_LIGHTS];
uniform int VerityShadowAtlasCols;
uniform int VerityShadowAtlasRows;
uniform float VerityShadowTexelU;
uniform float VerityShadowTexelV;
uniform int VerityShadowPcf;
uniform float VerityFlashColor[VERITY_MAX_LIGHTS * 3];
uniform float VerityAmbientFloor;

float verityLinearizeLightDepth(float d, float near, float far) {
    float zNdc = d * 2.0 - 1.0;
    return (2.0 * near * far) / (far + near - zNdc * (far - near));
}
vec3 verityLightDir(int s) {
    return vec3(VerityLightDir[s * 3], VerityLightDir[s * 3 + 1], VerityLightDir[s * 3 + 2]);
}

vec3 omega_shadowMapFactor(int s, vec3 fragRel, vec3 nrm) {
    if (VerityShadowMapOn != 1 || s >= VerityShadowCount) return vec3(1.0);
    vec3 lightDir = verityLightDir(s);
    float lnear = VerityLightNear[s];
    float lfar = VerityLightFar[s];
    float NdotL = clamp(dot(nrm, -lightDir), 0.0, 1.0);
    float VERITY_SOD_BIAS = 1.0;
    float offsetScale = VerityShadowTexelWorldArr[s] * (1.0 + 2.0 * (1.0 - NdotL)) * VERITY_SOD_BIAS;
    vec3 sampleRel = fragRel + nrm * offsetScale;
    vec4 clip = VerityLightVP[s] * vec4(sampleRel, 1.0);
    if (clip.w <= 0.0) return vec3(1.0);
    vec3 ndc = clip.xyz / clip.w;
    vec2 uv = ndc.xy * 0.5 + 0.5;
    float fragDepth = ndc.z * 0.5 + 0.5;
    if (fragDepth > 1.0) return vec3(1.0);
    float m = min(min(uv.x, 1.0 - uv.x), min(uv.y, 1.0 - uv.y));
    float edgeFade = smoothstep(0.0, 0.08, m);
    if (edgeFade <= 0.0) return vec3(1.0);
    float fragDist = verityLinearizeLightDepth(fragDepth, lnear, lfar);
    float slope = sqrt(max(0.0, 1.0 - NdotL * NdotL)) / max(NdotL, 0.05);
    float localTexel = VerityShadowTexelWorldArr[s] * clamp(fragDist / lfar, 0.12, 1.0);
    float bias = localTexel * (1.0 + 2.0 * slope) * VERITY_SOD_BIAS + 0.006;
    float softScale = min(1.0 + fragDist * 0.05 + (1.0 - edgeFade) * 2.0, 4.0);
    vec2 texel = vec2(VerityShadowTexelU * float(VerityShadowAtlasCols),
                      VerityShadowTexelV * float(VerityShadowAtlasRows)) * softScale;
    float col = float(s - (s / VerityShadowAtlasCols) * VerityShadowAtlasCols);
    float row = float(s / VerityShadowAtlasCols);
    vec2 cr = vec2(col, row);
    vec2 invGrid = vec2(1.0 / float(VerityShadowAtlasCols), 1.0 / float(VerityShadowAtlasRows));
    vec2 guard = vec2(VerityShadowTexelU, VerityShadowTexelV);
    vec2 lo = cr * invGrid + guard;
    vec2 hi = (cr + vec2(1.0)) * invGrid - guard;
    float lit;
    if (VerityShadowPcf == 1) {
        vec2 auv = clamp((cr + clamp(uv, 0.0, 1.0)) * invGrid, lo, hi);
        float smDist = verityLinearizeLightDepth(texture(Sampler5, auv).r, lnear, lfar);
        lit = (fragDist - bias <= smDist) ? 1.0 : 0.0;
    } else if (VerityShadowPcf == 4) {
        const vec2 OFF4[4] = vec2[4](vec2(-0.5, -0.5), vec2(0.5, -0.5), vec2(-0.5, 0.5), vec2(0.5, 0.5));
        float sum = 0.0;
        for (int i = 0; i < 4; i++) {
            vec2 tuv = clamp(uv + texel * OFF4[i], 0.0, 1.0);
            vec2 auv = clamp((cr + tuv) * invGrid, lo, hi);
            float smDist = verityLinearizeLightDepth(texture(Sampler5, auv).r, lnear, lfar);
            sum += (fragDist - bias <= smDist) ? 1.0 : 0.0;
        }
        lit = sum * (1.0 / 4.0);
    } else {
        float sum = 0.0;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                vec2 tuv = clamp(uv + texel * vec2(float(dx), float(dy)), 0.0, 1.0);
                vec2 auv = clamp((cr + tuv) * invGrid, lo, hi);
                float smDist = verityLinearizeLightDepth(texture(Sampler5, auv).r, lnear, lfar);
                sum += (fragDist - bias <= smDist) ? 1.0 : 0.0;
            }
        }
        lit = sum * (1.0 / 9.0);
    }
    vec3 tint = vec3(1.0);
    if (VerityShadowTintOn == 1 && VerityLightInWater[s] <= 0.5) {
        vec2 cuv = clamp(uv, 0.0, 1.0);
        float glassDepth = texture(Sampler6, clamp((cr + cuv) * invGrid, lo, hi)).a;
        float glassDist = verityLinearizeLightDepth(glassDepth, lnear, lfar);
        float tintMargin = max(localTexel * (1.0 + 2.0 * slope) + 0.006, 0.25);
        float slab = fragDist - glassDist;
        float behind = smoothstep(tintMargin, 2.0 * tintMargin, slab);
        if (behind > 0.0) {
            vec3 glassTint = vec3(0.0);
            vec2 k = vec2(VerityShadowTexelU * float(VerityShadowAtlasCols),
                          VerityShadowTexelV * float(VerityShadowAtlasRows)) * 2.5;
            for (int i = -1; i <= 1; i++) {
                for (int j = -1; j <= 1; j++) {
                    vec2 tuv = clamp(uv + vec2(float(i), float(j)) * k, 0.0, 1.0);
                    glassTint += texture(Sampler6, clamp((cr + tuv) * invGrid, lo, hi)).rgb;
                }
            }
            glassTint /= 9.0;
            tint = mix(vec3(1.0), glassTint, behind * edgeFade);
        }
    }
    return tint * mix(vec3(1.0), vec3(lit), edgeFade);
}

// c: the lit fragment colour; albedo: the texture colour before the vertex colour.
vec4 omega_verityLight(vec4 c, vec3 albedo) {
    if (VeritySpotCount <= 0) return c;
    vec3 fragRel = v_VerityWorldPosRelCam;
    vec3 nDerivRaw = cross(dFdx(v_VerityLocalPos), dFdy(v_VerityLocalPos));
    float nDerivLen = length(nDerivRaw);
    bool nDerivOk = nDerivLen > 1e-8;
    vec3 nDerivAbs = abs(nDerivRaw);
    vec3 g = fract(v_VerityLocalPos * 16.0);
    vec3 planeDist = min(g, 1.0 - g);
    int faceAxis;
    if (nDerivOk) {
        if (nDerivAbs.x >= nDerivAbs.y && nDerivAbs.x >= nDerivAbs.z) faceAxis = 0;
        else if (nDerivAbs.y >= nDerivAbs.z) faceAxis = 1;
        else faceAxis = 2;
    } else {
        if (planeDist.x <= planeDist.y && planeDist.x <= planeDist.z) faceAxis = 0;
        else if (planeDist.y <= planeDist.z) faceAxis = 1;
        else faceAxis = 2;
    }
    float faceOff = fragRel[faceAxis];
    float faceSign = (abs(faceOff) < 1e-4) ? 1.0 : -sign(faceOff);
    vec3 nUnit = vec3(0.0);
    nUnit[faceAxis] = faceSign;
    vec3 nDiag = nDerivOk ? nDerivRaw / nDerivLen : nUnit;
    nDiag = (dot(nDiag, fragRel) > 0.0) ? -nDiag : nDiag;
    vec3 nAbs = abs(nDiag);
    float axisAlign = max(nAbs.x, max(nAbs.y, nAbs.z));
    float axisW = smoothstep(0.80, 0.96, axisAlign);
    vec3 spotAccum = vec3(0.0);
    for (int s = 0; s < VeritySpotCount; s++) {
        int o = s * 10;
        vec3 spPos = vec3(VeritySpotData[o], VeritySpotData[o + 1], VeritySpotData[o + 2]);
        vec3 spDir = vec3(VeritySpotData[o + 3], VeritySpotData[o + 4], VeritySpotData[o + 5]);
        float spRange = VeritySpotData[o + 6];
        float spCut = VeritySpotData[o + 7];
        float spInner = VeritySpotData[o + 8];
        float spInt = VeritySpotData[o + 9];
        vec3 toLight = spPos - fragRel;
        float dist = length(toLight);
        if (dist > 0.0001 && dist < spRange) {
            vec3 toLightN = toLight / dist;
            vec3 beamDir = -toLightN;
            float cosA = dot(beamDir, spDir);
            if (cosA > spCut) {
                float cone = smoothstep(spCut, spInner, cosA);
                if (cone <= 0.0) continue;
                float datten = 1.0 - dist / spRange;
                datten = datten * datten;
                float rawNdotL = dot(nUnit, toLightN);
                float faceFront = smoothstep(0.0, 0.02, rawNdotL);
                float ndotlA = mix(VerityAmbientFloor, 1.0, clamp(rawNdotL, 0.0, 1.0)) * faceFront;
                float ndotlD = mix(VerityAmbientFloor, 1.0, abs(dot(nDiag, toLightN)));
                float ndotl = mix(ndotlD, ndotlA, axisW);
                if (ndotl <= 0.0) continue;
                vec3 nShadow = (axisW > 0.5) ? nUnit : nDiag;
                vec3 sf = omega_shadowMapFactor(s, fragRel, nShadow);
                float vis = max(sf.r, max(sf.g, sf.b));
                float contrib = spInt * cone * datten * ndotl * vis;
                vec3 spotTint = (vis > 1e-4) ? sf / vis : vec3(1.0);
                int co = s * 3;
                vec3 srcColor = vec3(VerityFlashColor[co], VerityFlashColor[co + 1], VerityFlashColor[co + 2]);
                spotAccum += contrib * srcColor * spotTint;
            }
        }
    }
    if (spotAccum != vec3(0.0)) {
        const float VERITY_BEAM_GAIN = 4.0;
        const float VERITY_BEAM_TONE = 0.6;
        vec3 add = (albedo * v_VerityVertColor.rgb) * (spotAccum * VERITY_BEAM_GAIN);
        float L = dot(add, vec3(0.2126, 0.7152, 0.0722));
        float Lt = L / (1.0 + VERITY_BEAM_TONE * L);
        add *= Lt / max(L, 1e-4);
        c.rgb += add;
    }
    return c;
}
