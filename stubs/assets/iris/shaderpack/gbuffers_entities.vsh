// Stand-in shader pack for Iris: the gbuffers_entities vertex program, in the plainest GLSL.
#version 330 core

in vec3 Position;
in vec4 Color;

out vec4 glcolor;

void main() {
    gl_Position = gl_ProjectionMatrix * gl_ModelViewMatrix * vec4(Position, 1.0);
    glcolor = Color;
}
