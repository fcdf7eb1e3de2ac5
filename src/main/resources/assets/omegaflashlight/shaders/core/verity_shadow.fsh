#version 150

// Depth only: the light's shadow tile keeps the depth; cut-out texels cast no shadow.
uniform sampler2D Sampler0;

in vec4 vertexColor;
in vec2 texCoord0;

out vec4 fragColor;

void main() {
    if (texture(Sampler0, texCoord0).a < 0.5) discard;
    fragColor = vec4(1.0);
}
