// Stand-in for Sodium's ShaderParser (net.caffeinemc.mods.sodium.client.gl.shader): only ParsedShader, the class the
// mod probes for to tell the current chunk pipeline from 0.6 (the host hides it for --sodium06).
package net.caffeinemc.mods.sodium.client.gl.shader;

public final class ShaderParser {
    private ShaderParser() {
    }

    public record ParsedShader(String src) {
    }
}
