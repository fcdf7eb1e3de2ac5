// Stand-in shader pack for Iris: the gbuffers_entities fragment program, in the plainest GLSL.
#version 330 core

in vec4 glcolor;

out vec4 fragColor;

void main() {
    vec4 sceneColor = glcolor;
    vec3 directLight = vec3(0.1);
    vec3 indirectLight = vec3(0.05);
    vec3 blockLight = vec3(0.05);
    sceneColor.rgb *= directLight + indirectLight + blockLight;
    fragColor = sceneColor;
}
