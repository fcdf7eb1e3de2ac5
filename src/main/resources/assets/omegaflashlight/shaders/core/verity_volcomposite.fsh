#version 150

// Upsamples the low-resolution beam (linear filtering) onto the screen; the additive blend left
// by the beam pass adds it to the frame.
uniform sampler2D SamplerBeam;
uniform ivec2 VerityScreenSize;

out vec4 fragColor;

void main() {
    fragColor = vec4(texture(SamplerBeam, gl_FragCoord.xy / vec2(VerityScreenSize)).rgb, 0.0);
}
