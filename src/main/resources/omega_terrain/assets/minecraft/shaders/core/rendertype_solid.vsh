#version 150

in vec3 Position;
in vec4 Color;
in vec2 UV0;
in ivec2 UV2;
in vec3 Normal;

uniform sampler2D Sampler2;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;
uniform vec3 ChunkOffset;

out float vertexDistance;
out vec4 vertexColor;
out vec2 texCoord0;
out vec3 v_VerityWorldPosRelCam;
out vec3 v_VerityLocalPos;
out vec4 v_VerityVertColor;

void main() {
    vec3 pos = Position + ChunkOffset;
    gl_Position = ProjMat * ModelViewMat * vec4(pos, 1.0);

    vertexDistance = length(pos);
    vertexColor = Color * texelFetch(Sampler2, UV2 / 16, 0);
    texCoord0 = UV0;
    // Camera-relative and section-local positions and the raw vertex colour for verity_light.glsl.
    v_VerityWorldPosRelCam = pos;
    v_VerityLocalPos = Position;
    v_VerityVertColor = Color;
}
