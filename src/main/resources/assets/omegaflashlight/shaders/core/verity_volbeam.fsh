#version 150

#define VERITY_MAX_LIGHTS 8

// Volumetric beam: marches the view ray to the scene depth through each visible spot's cone and
// adds the light scattered toward the eye (drawn with an additive blend).
uniform sampler2D SamplerSceneDepth;
uniform sampler2D Sampler5;
uniform sampler2D Sampler6;

uniform mat4 VerityInvViewProj;
uniform ivec2 VerityScreenSize;
uniform float VerityBeamDensity;
uniform int VerityBeamSteps;
uniform float VerityBeamStrength;
uniform float VerityBeamSaturation;
uniform float VerityBeamSpotIndex[VERITY_MAX_LIGHTS];

// Each spot light uses 10 floats: position(3), direction(3), range, cutoff, inner, intensity
uniform int VeritySpotCount;
uniform float VeritySpotData[VERITY_MAX_LIGHTS * 10];
uniform float VerityFlashColor[VERITY_MAX_LIGHTS * 3];

uniform int VerityShadowMapOn;
uniform int VerityShadowCount;
uniform mat4 VerityLightVP[VERITY_MAX_LIGHTS];
uniform float VerityLightNear[VERITY_MAX_LIGHTS];
uniform float VerityLightFar[VERITY_MAX_LIGHTS];
uniform float VerityLightInWater[VERITY_MAX_LIGHTS];
uniform int VerityShadowAtlasCols;
uniform int VerityShadowAtlasRows;
uniform float VerityShadowTexelU;
uniform float VerityShadowTexelV;
uniform int VerityShadowTintOn;

out vec4 fragColor;

float verityLinearizeLightDepth(float d, float near, float far) {
    float zNdc = d * 2.0 - 1.0;
    return (2.0 * near * far) / (far + near - zNdc * (far - near));
}

// Light reaching point p from spot s: 0 in its shadow, the glass colour behind tinted glass.
vec3 verityBeamShadow(int s, vec3 p) {
    if (VerityShadowMapOn != 1 || s >= VerityShadowCount) return vec3(1.0);
    vec4 clip = VerityLightVP[s] * vec4(p, 1.0);
    if (clip.w <= 0.0) return vec3(1.0);
    vec3 ndc = clip.xyz / clip.w;
    vec2 uv = ndc.xy * 0.5 + 0.5;
    float depth = ndc.z * 0.5 + 0.5;
    if (depth > 1.0 || uv != clamp(uv, 0.0, 1.0)) return vec3(1.0);
    float lnear = VerityLightNear[s];
    float lfar = VerityLightFar[s];
    // Tile s sits at column s mod cols, row s / cols, inset by one texel.
    vec2 cr = vec2(float(s - (s / VerityShadowAtlasCols) * VerityShadowAtlasCols),
                   float(s / VerityShadowAtlasCols));
    vec2 invGrid = vec2(1.0 / float(VerityShadowAtlasCols), 1.0 / float(VerityShadowAtlasRows));
    vec2 guard = vec2(VerityShadowTexelU, VerityShadowTexelV);
    vec2 auv = clamp((cr + uv) * invGrid, cr * invGrid + guard, (cr + vec2(1.0)) * invGrid - guard);
    float dist = verityLinearizeLightDepth(depth, lnear, lfar);
    float occluder = verityLinearizeLightDepth(texture(Sampler5, auv).r, lnear, lfar);
    if (dist - 0.05 > occluder) return vec3(0.0);
    if (VerityShadowTintOn == 1 && VerityLightInWater[s] <= 0.5) {
        vec4 glass = texture(Sampler6, auv);
        if (dist - 0.25 > verityLinearizeLightDepth(glass.a, lnear, lfar)) return glass.rgb;
    }
    return vec3(1.0);
}

void main() {
    vec2 uv = gl_FragCoord.xy / vec2(VerityScreenSize);
    vec2 ndcXY = uv * 2.0 - 1.0;
    float sceneZ = texture(SamplerSceneDepth, uv).r * 2.0 - 1.0;
    // Camera-relative positions of the near-plane point and the visible surface.
    vec4 nearH = VerityInvViewProj * vec4(ndcXY, -1.0, 1.0);
    vec4 sceneH = VerityInvViewProj * vec4(ndcXY, sceneZ, 1.0);
    vec3 ro = nearH.xyz / nearH.w;
    vec3 ray = sceneH.xyz / sceneH.w - ro;
    float rayLen = length(ray);
    if (rayLen <= 1e-4) discard;
    vec3 rd = ray / rayLen;
    int steps = max(VerityBeamSteps, 1);
    // Per-pixel step offset so the steps do not band.
    float jitter = fract(52.9829189 * fract(dot(gl_FragCoord.xy, vec2(0.06711056, 0.00583715))));

    vec3 light = vec3(0.0);
    for (int k = 0; k < VeritySpotCount; k++) {
        int s = clamp(int(VerityBeamSpotIndex[k] + 0.5), 0, VERITY_MAX_LIGHTS - 1);
        int o = s * 10;
        vec3 spPos = vec3(VeritySpotData[o], VeritySpotData[o + 1], VeritySpotData[o + 2]);
        vec3 spDir = vec3(VeritySpotData[o + 3], VeritySpotData[o + 4], VeritySpotData[o + 5]);
        float spRange = VeritySpotData[o + 6];
        float spCut = VeritySpotData[o + 7];
        float spInner = VeritySpotData[o + 8];
        float spInt = VeritySpotData[o + 9];
        if (spRange <= 0.0 || spInt <= 0.0) continue;
        // March only the part of the ray inside the light's range sphere.
        vec3 oc = ro - spPos;
        float b = dot(oc, rd);
        float h = b * b - (dot(oc, oc) - spRange * spRange);
        if (h <= 0.0) continue;
        h = sqrt(h);
        float t0 = max(-b - h, 0.0);
        float t1 = min(-b + h, rayLen);
        if (t1 <= t0) continue;
        float dt = (t1 - t0) / float(steps);
        vec3 sum = vec3(0.0);
        for (int i = 0; i < steps; i++) {
            vec3 toP = ro + rd * (t0 + (float(i) + jitter) * dt) - spPos;
            float dist = length(toP);
            if (dist < 0.0001 || dist >= spRange) continue;
            float cosA = dot(toP / dist, spDir);
            if (cosA <= spCut) continue;
            float cone = smoothstep(spCut, spInner, cosA);
            float atten = 1.0 - dist / spRange;
            sum += verityBeamShadow(s, toP + spPos) * (cone * atten * atten);
        }
        int co = s * 3;
        vec3 srcColor = vec3(VerityFlashColor[co], VerityFlashColor[co + 1], VerityFlashColor[co + 2]);
        light += srcColor * sum * (spInt * dt);
    }
    vec3 scatter = light * (VerityBeamDensity * VerityBeamStrength);
    // Soft clamp: a higher saturation factor gives a dimmer shaft.
    fragColor = vec4(scatter / (1.0 + VerityBeamSaturation * scatter), 0.0);
}
