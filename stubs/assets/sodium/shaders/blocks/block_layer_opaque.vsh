// Stand-in for Sodium's chunk vertex shader: the plainest form holding the lines the mod's patcher anchors on.
#version 330 core

in vec3 a_Position;
in vec4 a_Color;
in vec2 a_TexCoord;
in vec2 a_LightCoord;

uniform mat4 u_ProjectionMatrix;
uniform mat4 u_ModelViewMatrix;
uniform vec3 u_RegionOffset;
uniform sampler2D u_LightTex;

out vec4 v_Color;
out vec2 v_TexCoord;
out float v_FragDistance;

vec3 _vert_position;
vec4 _vert_color;

// Vertex positions are relative to their region; the region's origin is relative to the camera.
vec3 _get_draw_translation() {
    return u_RegionOffset;
}

void main() {
    _vert_position = a_Position;
    _vert_color = a_Color;
    vec3 translation = _get_draw_translation();
    vec3 position = _vert_position + translation;
    v_FragDistance = length(position);
    gl_Position = u_ProjectionMatrix * u_ModelViewMatrix * vec4(position, 1.0);
    // The lightmap texel of the vertex's block and sky light (0..240 each, 16 per level).
    v_Color = _vert_color * texture(u_LightTex, (a_LightCoord + 8.0) / 256.0);
    v_TexCoord = a_TexCoord;
}
