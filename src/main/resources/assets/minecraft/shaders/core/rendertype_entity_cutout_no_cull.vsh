#version 150

in vec3 Position;
in vec4 Color;
in vec2 UV0;
in ivec2 UV1;
in ivec2 UV2;
in vec3 Normal;

uniform sampler2D Sampler1;
uniform sampler2D Sampler2;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;
uniform vec3 Light0_Direction;
uniform vec3 Light1_Direction;
uniform mat3 VerityInvViewRot;

out float vertexDistance;
out vec4 vertexColor;
out vec4 overlayColor;
out vec4 lightMapColor;
out vec2 texCoord0;
out vec3 v_VerityWorldPosRelCam;
out vec3 v_VerityLocalPos;
out vec4 v_VerityVertColor;

void main() {
    vec4 viewPos = ModelViewMat * vec4(Position, 1.0);
    gl_Position = ProjMat * viewPos;

    vertexDistance = length(viewPos.xyz);
    // Two directional lights over an ambient floor.
    float diffuse = max(0.0, dot(normalize(Light0_Direction), Normal))
            + max(0.0, dot(normalize(Light1_Direction), Normal));
    vertexColor = vec4(Color.rgb * min(1.0, diffuse * 0.6 + 0.4), Color.a);
    overlayColor = texelFetch(Sampler1, UV1, 0);
    lightMapColor = texelFetch(Sampler2, UV2 / 16, 0);
    texCoord0 = UV0;
    // The view rotation is undone so the light maths run in camera-relative world space.
    v_VerityWorldPosRelCam = VerityInvViewRot * viewPos.xyz;
    v_VerityLocalPos = v_VerityWorldPosRelCam;
    v_VerityVertColor = Color;
}
