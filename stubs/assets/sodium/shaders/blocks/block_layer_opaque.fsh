// Stand-in for Sodium's chunk fragment shader: the plainest form holding the lines the mod's patcher anchors on.
#version 330 core

in vec4 v_Color;
in vec2 v_TexCoord;
in float v_FragDistance;

uniform sampler2D u_BlockTex;
uniform float u_FogStart;
uniform float u_FogEnd;

out vec4 fragColor;

// Fades to black (the night sky) between fogStart and fogEnd.
vec4 _linearFog(vec4 color, float distance, float fogStart, float fogEnd) {
    float f = clamp((distance - fogStart) / max(fogEnd - fogStart, 1e-4), 0.0, 1.0);
    return vec4(color.rgb * (1.0 - f), color.a);
}

void main() {
    vec4 diffuseColor = texture(u_BlockTex, v_TexCoord);
    diffuseColor *= v_Color;
    fragColor = _linearFog(diffuseColor, v_FragDistance, u_FogStart, u_FogEnd);
}
