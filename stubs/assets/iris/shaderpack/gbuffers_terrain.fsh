// Stand-in shader pack for Iris: the gbuffers_terrain fragment program, in the plainest GLSL.
#version 330 core

in vec4 glcolor;

out vec4 fragColor;

void main() {
    vec4 color = glcolor;
    vec3 finalDiffuse = vec3(0.2);
    color.rgb *= finalDiffuse;
    fragColor = color;
}
