#version 150

// Glass colour for the tint atlas, as Sodium's patched chunk shader writes it in its tint pass:
// rgb is the glass colour blended toward white by its alpha (multiplied into the white atlas),
// alpha carries the glass depth (kept at the nearest by the GL_MIN alpha blend).
uniform sampler2D Sampler0;

in vec4 vertexColor;
in vec2 texCoord0;

out vec4 fragColor;

void main() {
    vec4 albedo = texture(Sampler0, texCoord0);
    vec4 glass = albedo * vertexColor;
    if (glass.a < 0.02) discard;
    fragColor = vec4(mix(vec3(1.0), albedo.rgb * vertexColor.rgb, glass.a), gl_FragCoord.z);
}
