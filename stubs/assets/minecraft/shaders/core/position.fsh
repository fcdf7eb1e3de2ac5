// Stand-in for Minecraft's position core shader: the shader colour.
#version 150

uniform vec4 ColorModulator;

out vec4 fragColor;

void main() {
    fragColor = ColorModulator;
}
